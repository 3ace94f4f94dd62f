/*
 * Runs a speech recognition session by checking a shared status, updating it, and queuing
 * RecognizeMessage objects onto one MscMessageThread, which initialize creates and starts on its
 * first call. Each public control call is synchronized on this object, so the status check, the
 * status change and the queue add happen as one step. Failures go to the IMscListener as numeric
 * codes, and the matching text goes into mErrDetail. Begin, search and contact upload need the
 * status to be INITED, a value this class itself sets only when it rolls back a failed queue add.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.util.log.Logging;

public class MscRecognizer {
	static private final String TAG = "SPEECH_MscRecognizer";
	
	/**
	 * isIdle treats only INITED as idle, and isRuning treats SESSBEGIN and AUDIOEND as running.
	 */
	enum AsrStatus {
		UNINIT, INITED, SESSBEGIN, AUDIOEND, TEXT_SEARCH, UPLOADCONTACT, 
		ABORT, INVALID,
	};

	private static final int INIT_ENGINE_TIMEOUT = 10000;
	static final int GET_RESULT_TIMEOUT = 20000;
	
	MscEngine 		mAsrEngine;
	IMscListener 	mAsrListener = null;
	/**
	 * Replaced by the timeout passed to initialize.
	 */
	int				mInitTimeout = INIT_ENGINE_TIMEOUT;
	
	MscMessageThread mMessageProcess = null;
	
	MscRecognizer.AsrStatus	mStatus = AsrStatus.UNINIT;
	boolean			mResultDone = false;
	String			mAppId = null;
	String			mErrDetail = null;

	/**
	 * Keeps 16000 until a beginRecognize call passes its checks.
	 */
	int				mSampleRate = 16000;
	
	public MscRecognizer(Context context, IMscListener listener) {
		mAsrEngine = new MscEngine(context);
		mAsrListener = listener;
	}
	
	/**
	 * Java locks are reentrant, so the synchronized methods here can call this without
	 * deadlocking.
	 */
	final synchronized MscRecognizer.AsrStatus getStatus() {
		return mStatus;
	}
	
	final synchronized void setStatus(AsrStatus status) {
		mStatus = status;
	}
	
	/**
	 * Returns at once when the status is INITED or ABORT, so repeated aborts queue nothing.
	 */
	synchronized public void abortRecognize() {
		boolean ret = (getStatus() == AsrStatus.INITED)
				|| (getStatus() == AsrStatus.ABORT);
		if (ret) {
			return;
		}
		if (mMessageProcess == null) {
			mErrDetail = "abortRecognize-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801008);
			}
			return;
		}

		MscMessageThread msgThread = mMessageProcess;
		// Drops pending messages, such as queued audio or AUDIOEND, so that ABORT is the next
		// message the thread sees.
		while (!msgThread.messageQueue.isEmpty()) {
			msgThread.messageQueue.remove();
		}

		// The status is set before the add, and it is rolled back to INITED if the add fails.
		setStatus(AsrStatus.ABORT);

		RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.ABORT;
		if (!mMessageProcess.messageQueue.add(message)) {
			mErrDetail = "abortRecognize-AddMessage failure";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801006);
			}
			setStatus(AsrStatus.INITED);
		}
	}

	synchronized public void beginRecognize(String type, String grammar, int sampleRate) {
		if (getStatus() != AsrStatus.INITED) {
			mErrDetail = "beginRecognize-mStatus=" + mStatus;
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801007);
			}
			return;
		}
		
		// A null grammar is sent as a one-character string holding only NUL.
		if (grammar == null) {
			grammar = "\0";
		}

		if (mMessageProcess == null) {
			mErrDetail = "beginRecognize-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801008);
			}
			return;
		}

		// These fields are written only after both checks pass, so a rejected call leaves the
		// previous session's values in place.
		mSampleRate = sampleRate;
		mResultDone = false;
		mErrDetail = null;
		// The status changes before the message is queued, so putRecordData accepts audio straight
		// away.
		setStatus(AsrStatus.SESSBEGIN);

		RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.SESSBEGIN;
		// The recognition type goes in data and the grammar in extra.
		message.data = type;
		message.extra = grammar;
		if (!mMessageProcess.messageQueue.add(message)) {
			mErrDetail = "beginRecognize-AddMessage failure";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801006);
			}
			setStatus(AsrStatus.INITED);
		}
	}
	
	/**
	 * Returns 0 only when there is no engine; the constructor always creates one.
	 */
	synchronized public int getErrCode() {
		if (null != mAsrEngine)
		{
			return mAsrEngine.getErrorCode();
		}
		
		return 0;
	}
	
	/**
	 * Not synchronized, so it returns whatever text was set last.
	 */
	public String getErrDetail() {
		return mErrDetail;
	}
	
	/**
	 * Can be called more than once: it reuses the existing thread and queues another INIT each
	 * time, and it does not change the status itself.
	 */
	synchronized public void initialize(String appid, int timeout) {
		mAppId = appid;
		mInitTimeout = timeout;
		if (mMessageProcess == null) {
			mMessageProcess = new MscMessageThread(this);
			mMessageProcess.start();
			mMessageProcess.setName("MessageProcessThread");
		}

		RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.INIT;
		mMessageProcess.messageQueue.add(message);
	}

	public boolean isIdle() {
		return getStatus() == AsrStatus.INITED;
	}

	public boolean isRuning() {
		return getStatus() == AsrStatus.SESSBEGIN || getStatus() == AsrStatus.AUDIOEND;
	}

    /**
     * Reports every failure through onSearchResult with a null result. On success the status
     * becomes TEXT_SEARCH, so a later begin, search or upload is rejected until the status returns
     * to INITED.
     */
    public synchronized void mspSearchText(String type, String text) {
    	if (getStatus() != AsrStatus.INITED) {
    		mErrDetail = "mspSearch-mStatus=" + mStatus;
    		Logging.d(TAG, mErrDetail);
    		if (mAsrListener != null) {
    			mAsrListener.onSearchResult(null, 801007);
    		}
    		return;
    	}
    	if (mMessageProcess == null) {
    		mErrDetail = "mspSearch-mMessageProcess=null";
    		Logging.d(TAG, mErrDetail);
    		if (mAsrListener != null) {
    			mAsrListener.onSearchResult(null, 801008);
    		}
    		return;
    	}
    	RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.TEXT_SEARCH;
		message.data = type;
		message.extra = text;
		mMessageProcess.messageQueue.add(message);
		setStatus(AsrStatus.TEXT_SEARCH);
    }

    /**
     * Silently ignores audio unless the status is SESSBEGIN, so data sent after stopRecognize
     * (AUDIOEND) or after an abort is dropped. The array itself is queued, so the caller should
     * not overwrite it before the thread has used it.
     */
    synchronized public void putRecordData(byte[] data, int size) {
    	if (getStatus() != AsrStatus.SESSBEGIN) {
    		return;
    	}
    	if (mMessageProcess == null) {
    		return;
    	}
    	
    	RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.AUDIOWRITE;
		message.data = data;
		message.extra = size;
		mMessageProcess.messageQueue.add(message);
    }
	
	public void setAppConfig(AppConfig config) {
		if (null != mAsrEngine) {
			mAsrEngine.setAppConfig(config);
		}
	}
	
	public void setMscConfig(MscConfig config) {
		if (null != mAsrEngine) {
			mAsrEngine.setMscConfig(config);
		}
	}

	/**
	 * Does nothing unless the status is SESSBEGIN. A successful stop moves to AUDIOEND, after
	 * which putRecordData ignores further audio.
	 */
	synchronized public void stopRecognize() {
    	Logging.d(TAG, "stopRecognize-mStatus=" + mStatus);
		if (getStatus() != AsrStatus.SESSBEGIN) {
			return;
		}
		if (mMessageProcess == null) {
			mErrDetail = "stopRecognize-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801008);
			}
			return;
		}

		setStatus(AsrStatus.AUDIOEND);

		RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.AUDIOEND;
		if (!mMessageProcess.messageQueue.add(message)) {
			mErrDetail = "stopRecognize-AddMessage failure";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801006);
			}
			setStatus(AsrStatus.INITED);
		}
	}
	
	/**
	 * abortRecognize returns early when the status is INITED, so an idle recognizer only queues
	 * UNINIT. mMessageProcess is kept, so a later initialize reuses the same thread.
	 */
	synchronized public void uninitialize() {
		if (mMessageProcess == null
				|| AsrStatus.UNINIT == getStatus()) {
			return;
		}

		abortRecognize();

		setStatus(AsrStatus.UNINIT);

		RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.UNINIT;
		mMessageProcess.messageQueue.add(message);
	}

	/**
	 * Same as the three-argument form with no "of" value and no grammar ID.
	 */
	synchronized public boolean uploadContact(String[] contacts) {
		return uploadContact(contacts, null, null);
	}
	
	/**
	 * A wrong status reports 800005 through onContactGrammarID instead of the 801007 that the
	 * other calls use.
	 */
	synchronized public boolean uploadContact(String[] contacts, String of, String grammarID) {
		if (getStatus() != AsrStatus.INITED) {
			mErrDetail = "uploadContact-mStatus=" + mStatus;
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onContactGrammarID(null, 800005);
			}
			return false;
		}

		if (mMessageProcess == null) {
			mErrDetail = "uploadContact-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onContactGrammarID(null, 801008);
			}
			return false;
		}
		
		// The grammar ID goes to the engine directly, before the message is queued.
		if (grammarID != null) {
			mAsrEngine.setContactGrammarID(grammarID);
		}

		RecognizeMessage message = new RecognizeMessage(this);
		message.type = MessageType.UPLOADCONTACT;
		message.data = contacts;
		message.extra = of;
		mMessageProcess.messageQueue.add(message);
		setStatus(AsrStatus.UPLOADCONTACT);
		
		return true;
	}
}
