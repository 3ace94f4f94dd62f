/*
 * Wraps the shared TTSManager so that speech uses settings kept in preferences and engine
 * callbacks reach up to two PlaybackCallback listeners. speak and speakItem both stop the current
 * speech, reapply speed, voice, local flag and web role, and pass this object as the ITtsListener.
 * The engine callbacks become Handler messages 1 to 4, which are replayed on the handler's thread
 * to the primary listener and then to the secondary one. TtsQueueHelper registers itself as the
 * primary listener when it starts playback.
 */
package com.evlato.app.speech;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.evlato.app.SpeechApplication;
import com.evlato.info.SpeechItem;
import com.evlato.util.Logger;
import com.evlato.util.PrefsUtils;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.client.api.TTSManager;

/**
 * 语音合成管理类
 */
public class TtsEngine implements ITtsListener {
    private static TtsEngine instance;

    public static TtsEngine getInstance() {
        if (instance == null) {
            instance = new TtsEngine();
        }
        return instance;
    }

    /**
     * Either listener may be null. Each event goes to the primary listener first and then to the
     * secondary one, and each setter replaces the previous listener.
     */
    private PlaybackCallback primaryListener;

    private PlaybackCallback secondaryListener;

    public void setPrimaryListener(PlaybackCallback listener) {
        this.primaryListener = listener;
    }

    public void setSecondaryListener(PlaybackCallback listener) {
        this.secondaryListener = listener;
    }

    /**
     * Field initializers, including handler, run before this body. The no-argument Handler binds
     * to the current thread's Looper, so the first getInstance call must come from a thread that
     * has one, such as the main thread.
     */
    private TtsEngine() {
        TTSManager.getInstance().initTTS(SpeechApplication.getContext());
        TTSManager.getInstance().setTTSIsLocal(isLocalTts());
    }

    /**
     * Null or empty content is ignored. Settings are read from preferences on every call, so a
     * changed speed or voice applies to the next utterance. The voice here comes from
     * getPersonIndex.
     */
    public void speak(String content) {
        // 设置参数
        if (!TextUtils.isEmpty(content)) {
            stop();
            TTSManager.getInstance().setSpeed(getSpeed());
            TTSManager.getInstance().setTTSType(getPersonIndex());
            TTSManager.getInstance().setTTSIsLocal(isLocalTts());
            TTSManager.getInstance().setMscRole(getWebPerson());
            TTSManager.getInstance().speek(content, this);
        }
    }

    /**
     * 朗读文字
     */
    public void speakItem(SpeechItem info) {
        Logger.debug("SpeechManager", "add info= " + info.message);
        // 设置参数
        TTSManager.getInstance().stopSpeak(this);
        TTSManager.getInstance().setSpeed(getSpeed());
        TTSManager.getInstance().setTTSType(info.voice);
        TTSManager.getInstance().setTTSIsLocal(isLocalTts());
        TTSManager.getInstance().setMscRole(getWebPerson());
        TTSManager.getInstance().speek(info.message, this);
    }

    public boolean isSpeaking() {
        // Asks TTSManager whether it is speaking for this listener.
        return TTSManager.getInstance().isSpeaking(this);
    }

    public void stop() {
        TTSManager.getInstance().stopSpeak(this);
    }

    public boolean isLocalTts() {
        return PrefsUtils.getBoolean("is_tts_local_type", true);
    }

    public void setLocalTts(boolean local) {
        PrefsUtils.putBoolean("is_tts_local_type", local);
    }

    public int getSpeed() {
        // Defaults to 50 when no speed has been stored.
        return PrefsUtils.getInt("tts_person_speed", 50);
    }

    public void setSpeed(int speed) {
        PrefsUtils.putInt("tts_person_speed", speed);
    }

    public void setPersonIndex(int index) {
        PrefsUtils.putInt("tts_person_index", index);
    }

    public int getPersonIndex() {
        return PrefsUtils.getInt("tts_person_index", 0);
    }

    public void setWebPerson(String name) {
        PrefsUtils.putString("tts_person_web", name);
    }

    public String getWebPerson() {
        return PrefsUtils.getString("tts_person_web", "vixy");
    }

    // Relays engine callbacks to the listeners on the handler's thread
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The codes are 1 for progress, 2 for begin, 3 for completed with the error code in
            // arg1, and 4 for interrupted. They must match the values sent by the callback methods
            // below.
            switch (msg.what) {
                case 1:
                    if (primaryListener != null) {
                        // The second argument is always the constant 1; only arg1 carries the
                        // engine's progress value.
                        primaryListener.onProgress(msg.arg1, 1);
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onProgress(msg.arg1, 1);
                    }
                    break;
                case 2:
                    if (primaryListener != null) {
                        primaryListener.onPlayBegin();
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onPlayBegin();
                    }
                    break;
                case 3:
                    if (primaryListener != null) {
                        primaryListener.onPlayCompleted(msg.arg1);
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onPlayCompleted(msg.arg1);
                    }
                    break;
                case 4:
                    if (primaryListener != null) {
                        primaryListener.onInterrupted();
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onInterrupted();
                    }
                    break;
            }
        }
    };

    @Override
    public void onProgressCallBack(int progress) {
        // obtainMessage takes a message from the handler's pool, and the progress value travels in
        // arg1.
        android.os.Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onPlayBeginCallBack() {
        handler.sendEmptyMessage(2);
        Logger.debug("SpeechManager", "onPlayBeginCallBack() mSpeechManagerListener=" + primaryListener);
    }

    @Override
    public void onPlayCompletedCallBack(int errorCode) {
        Logger.debug("SpeechManager", "onPlayCompletedCallBack( ) mSpeechManagerListener=" + primaryListener);
        android.os.Message msg = handler.obtainMessage();
        msg.what = 3;
        // The error code travels in arg1 so that the case 3 branch can pass it to onPlayCompleted.
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    @Override
    public void onInterruptedCallback() {
        handler.sendEmptyMessage(4);
        Logger.debug("SpeechManager", "onInterruptedCallback( ) mSpeechManagerListener=" + primaryListener);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
