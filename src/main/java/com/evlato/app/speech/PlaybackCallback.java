/*
 * Listener for speech playback progress, start, completion with an error code, and interruption.
 */
package com.evlato.app.speech;

/**
 * 语音播放接口
 */
public interface PlaybackCallback {

    void onProgress(int arg0, int arg1);

    void onPlayBegin();

    void onPlayCompleted(int errorCode);

    void onInterrupted();

}
