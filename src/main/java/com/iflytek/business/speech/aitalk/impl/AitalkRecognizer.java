/*
 * Holds a single process-wide recognizer that picks an Aitalk3 or Aitalk4 accessor and guards
 * every engine call with a small state machine. createAitalkEngine must run first; on success it
 * moves the status from Uninit to Idle. Lexicon and grammar edits claim the Initiating state and
 * return to Idle when done, startTalk claims Runing, and appendData and endData work only while
 * Runing. The engine reports back to RecognizerListener, which returns the status to Idle and
 * passes results or errors on to the caller's listener kept in mExtendListener.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

public class AitalkRecognizer {
    private static final int AITALK3 = 3;
    private static final int AITALK4 = 4;
    private static final String TAG = "SPEECH_AitalkRecognizer";
    /**
     * Stays null until createAitalkEngine is given a known engine type; every public operation
     * checks it first.
     */
    AitalkAccessor mAitalkAccessor;
    private Context mContext;
    private RecognizerStatus mStatus = RecognizerStatus.Uninit;
    private String mSceneName = "";
    /**
     * The caller's listener for the current session; RecognizerListener forwards events to it and
     * tolerates it being null.
     */
    IAitalkListener mExtendListener;
    /**
     * This listener, not the caller's, is what the engine gets, so the status is updated before
     * the caller hears of a result or error.
     */
    private IAitalkListener mSelfAitalklistener = new RecognizerListener(this);
    private static AitalkRecognizer mInstance;

    private AitalkRecognizer(Context context) {
        this.mContext = context;
        this.mStatus = RecognizerStatus.Uninit;
    }

    /**
     * Initiating and Runing can be entered only from Idle, and Idle cannot be entered from Uninit;
     * any other move is accepted. For example, while Runing, addLexicon asks for Initiating, gets
     * false and returns -1. The method is synchronized so two threads cannot both claim Idle.
     */
    final synchronized boolean changeStatus(RecognizerStatus newStatus) {
        Logging.d("SPEECH_AitalkRecognizer", "changeStatus " + this.mStatus + " ==>" + newStatus);
        if (newStatus == RecognizerStatus.Initiating) {
            if (this.mStatus != RecognizerStatus.Idle) {
                Logging.d("SPEECH_AitalkRecognizer", " changeStatus error " + this.mStatus);
                return false;
            }
        } else if (newStatus == RecognizerStatus.Runing) {
            if (this.mStatus != RecognizerStatus.Idle) {
                Logging.d("SPEECH_AitalkRecognizer", " changeStatus error " + this.mStatus);
                return false;
            }
        } else if (newStatus == RecognizerStatus.Idle && this.mStatus == RecognizerStatus.Uninit) {
            Logging.d("SPEECH_AitalkRecognizer", " changeStatus error " + this.mStatus);
            return false;
        }
        this.mStatus = newStatus;
        return true;
    }

    /**
     * Later calls ignore their context and return the instance built by the first call, until
     * destroy clears it.
     */
    public static AitalkRecognizer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AitalkRecognizer(context);
        }
        return mInstance;
    }

    public int addLexicon(String lexiconName, String[] lexiconItems) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  mAitalkAccessor null.");
            return -1;
        } else if (changeStatus(RecognizerStatus.Initiating)) {
            // IDs start at 0; use the three-argument overload for a different start.
            int ret = this.mAitalkAccessor.addLexicon(lexiconName, lexiconItems, 0);
            // Idle is restored after the engine call whatever its outcome, so a failed edit does
            // not block later work.
            changeStatus(RecognizerStatus.Idle);
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  OK ret=" + ret);
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  error.");
            return -1;
        }
    }

    public int addLexicon(String lexiconName, String[] lexiconItems, int startId) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  mAitalkAccessor null.");
            return -1;
        } else if (changeStatus(RecognizerStatus.Initiating)) {
            int ret = this.mAitalkAccessor.addLexicon(lexiconName, lexiconItems, startId);
            changeStatus(RecognizerStatus.Idle);
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  OK ret=" + ret);
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  error.");
            return -1;
        }
    }

    public int appendData(byte[] buf, int length) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "appendData  mAitalkAccessor null.");
            return -1;
        } else if (RecognizerStatus.Runing == this.mStatus) {
            int ret = this.mAitalkAccessor.appendData(buf, length);
            if (ret != 0) {
                Logging.e("SPEECH_AitalkRecognizer", "appendData  ret" + ret);
            }
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "appendData  mStatus error." + this.mStatus);
            return -1;
        }
    }

    public boolean bulidGrammar(byte[] grammarbuf) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "bulidGrammar  mAitalkAccessor null.");
            return false;
        } else if (changeStatus(RecognizerStatus.Initiating)) {
            boolean ret = this.mAitalkAccessor.buildGrammar(grammarbuf);
            changeStatus(RecognizerStatus.Idle);
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "bulidGrammar  error.");
            return false;
        }
    }

    public void createAitalkEngine(int engineType) {
        // Any earlier engine is destroyed before a new one is chosen, so at most one accessor is
        // live.
        if (this.mAitalkAccessor != null) {
            this.mAitalkAccessor.destroy();
            this.mAitalkAccessor = null;
        }
        // 3 picks Aitalk3 and 4 picks Aitalk4; any other value leaves no accessor, so the status
        // ends at Uninit below.
        switch (engineType) {
            case AITALK3:
                this.mAitalkAccessor = new Aitalk3Accessor();
                break;
            case AITALK4:
                this.mAitalkAccessor = new Aitalk4Accessor();
                break;
            default:
                Logging.e("SPEECH_AitalkRecognizer", "Error engine type.");
                break;
        }
        // The status is set directly rather than through changeStatus, because changeStatus
        // refuses the move from Uninit to Idle.
        if (this.mAitalkAccessor != null && this.mAitalkAccessor.creatAitalkEngine(this.mContext)) {
            this.mStatus = RecognizerStatus.Idle;
            return;
        }
        Logging.e("SPEECH_AitalkRecognizer", "createAitalkEngine type:" + engineType + " error.");
        this.mStatus = RecognizerStatus.Uninit;
    }

    public int deleteLexicon(String lexiconName, String[] lexiconItems) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  mAitalkAccessor null.");
            return -1;
        } else if (changeStatus(RecognizerStatus.Initiating)) {
            int ret = this.mAitalkAccessor.deleteLexicon(lexiconName, lexiconItems);
            changeStatus(RecognizerStatus.Idle);
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  OK ret=" + ret);
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  error.");
            return -1;
        }
    }

    public void destroy() {
        if (this.mAitalkAccessor != null) {
            this.mAitalkAccessor.destroy();
        }
        // Dropping the instance makes the next getInstance call build a new one; this object's
        // accessor field is left as it was.
        mInstance = null;
    }

    public int endData() {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "endData  mAitalkAccessor null.");
            return -1;
        } else if (RecognizerStatus.Runing == this.mStatus) {
            int ret = this.mAitalkAccessor.endData();
            Logging.e("SPEECH_AitalkRecognizer", "endData ret=" + ret);
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "endData  mStatus error." + this.mStatus);
            return -1;
        }
    }

    public int insertLexicon(String lexiconName, String[] lexiconItems) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  mAitalkAccessor null.");
            return -1;
        } else if (changeStatus(RecognizerStatus.Initiating)) {
            int ret = this.mAitalkAccessor.insertLexicon(lexiconName, lexiconItems, 0);
            changeStatus(RecognizerStatus.Idle);
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  OK ret=" + ret);
            return ret;
        } else {
            Logging.e("SPEECH_AitalkRecognizer", "addLexicon  error.");
            return -1;
        }
    }

    public boolean isIdle() {
        Logging.i("SPEECH_AitalkRecognizer", "isIdle " + this.mStatus);
        return RecognizerStatus.Idle == this.mStatus;
    }

    public boolean isRuning() {
        Logging.i("SPEECH_AitalkRecognizer", "isRuning " + this.mStatus);
        return RecognizerStatus.Runing == this.mStatus;
    }

    public void startTalk(IAitalkListener listener, String sceneName) {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "startTalk  mAitalkAccessor null.");
            return;
        }
        // The scene name is stored even when the start is refused.
        this.mSceneName = sceneName;
        // Only an Idle recognizer starts. The caller's listener is set before the engine starts so
        // that early callbacks can reach it.
        if (changeStatus(RecognizerStatus.Runing)) {
            this.mExtendListener = listener;
            this.mAitalkAccessor.startTalk(this.mSceneName, this.mSelfAitalklistener);
            return;
        }
        // On refusal, the caller's listener receives an error code directly, and any earlier
        // listener is dropped.
        if (listener != null) {
            listener.onError(800011);
        }
        this.mExtendListener = null;
    }

    /**
     * The status does not change here; it returns to Idle only when the engine calls back into
     * RecognizerListener.
     */
    public void stopTalk() {
        if (this.mAitalkAccessor == null) {
            Logging.e("SPEECH_AitalkRecognizer", "stopTalk  mAitalkAccessor null.");
        } else {
            this.mAitalkAccessor.stopTalk();
        }
    }
}
