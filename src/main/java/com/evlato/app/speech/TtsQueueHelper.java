/*
 * Keeps a first-in, first-out list of SpeechItem entries and chains their playback. add stores an
 * item and, when the engine is idle, registers this object as TtsEngine's primary listener and
 * plays the head. Each completion event plays the next head before it is forwarded. The voice
 * indexes for robot and user speech are kept in preferences.
 */
package com.evlato.app.speech;

import android.text.TextUtils;
import android.util.Log;

import com.evlato.info.SpeechItem;
import com.evlato.util.PrefsUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton queue that speaks SpeechItem items one at a time through TtsEngine and starts the next
 * one on each completion. Events go to the last non-null listener passed to add.
 */
public class TtsQueueHelper implements PlaybackCallback {
    private static TtsQueueHelper instance;

    /**
     * A concurrent queue: add offers at the tail, and playNext polls the head from the completion
     * callback.
     */
    private Queue<SpeechItem> queue = new ConcurrentLinkedQueue<>();

    private PlaybackCallback listener;

    public static TtsQueueHelper getInstance() {
        if (instance == null) {
            instance = new TtsQueueHelper();
        }
        return instance;
    }

    public void setRobotIndex(int index) {
        PrefsUtils.putInt("RobotTTS_index", index);
    }

    public void setMyIndex(int index) {
        PrefsUtils.putInt("MyTTS_index", index);
    }

    /**
     * Defaults to 0, while getMyIndex defaults to 1, so robot and user speech use different voices
     * until changed.
     */
    public int getRobotIndex() {
        return PrefsUtils.getInt("RobotTTS_index", 0);
    }

    public int getMyIndex() {
        return PrefsUtils.getInt("MyTTS_index", 1);
    }

    /**
     * Stops the current speech and drops every pending item; the listener stays registered.
     */
    public void stop() {
        TtsEngine.getInstance().stop();
        queue.clear();
    }

    public void add(SpeechItem info, PlaybackCallback listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (info != null && !TextUtils.isEmpty(info.message)) {
            // robotVoice picks the robot voice (default 0) and otherwise the user's voice (default
            // 1). speakItem uses info.voice as the voice type.
            if (info.robotVoice) {
                info.voice = getRobotIndex();
            } else {
                info.voice = getMyIndex();
            }
            queue.offer(info);
            Log.d("ReadTTSHelper", "add info= " + info.message);
            // If the engine is already speaking, the item only waits in the queue until a later
            // completion reaches onPlayCompleted.
            if (!TtsEngine.getInstance().isSpeaking()) {
                TtsEngine.getInstance().setPrimaryListener(this);
                playNext();
            }
        }
    }

    private void playNext() {
        // An empty queue does nothing, which ends the chain until add starts it again.
        if (queue != null && queue.size() > 0) {
            SpeechItem info = queue.poll();
            Log.d("ReadTTSHelper", "pop content= " + info.message);
            TtsEngine.getInstance().speakItem(info);
        }
    }

    @Override
    public void onInterrupted() {
        Log.d("ReadTTSHelper", "onInterruptedCallback() ");
        if (listener != null) {
            listener.onInterrupted();
        }
    }

    @Override
    public void onPlayBegin() {
        Log.d("ReadTTSHelper", "onPlayBeginCallBack() ");
        if (listener != null) {
            listener.onPlayBegin();
        }
    }

    @Override
    public void onPlayCompleted(int errorCode) {
        // The next item starts before the listener hears about the completion, so the listener
        // learns that item N finished after item N+1 has already been handed to the engine.
        playNext();
        Log.d("ReadTTSHelper", "onPlayCompletedCallBack() errorCode=" + errorCode + " theard ="
                + Thread.currentThread().getName());
        if (listener != null) {
            listener.onPlayCompleted(errorCode);
        }
    }

    @Override
    public void onProgress(int arg0, int arg1) {
        Log.d("ReadTTSHelper", "onProgressCallBack() arg0=" + arg0);
        if (listener != null) {
            listener.onProgress(arg0, arg1);
        }
    }
}
