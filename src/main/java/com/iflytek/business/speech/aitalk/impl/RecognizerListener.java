/*
 * Sits between the engine and the caller: AitalkRecognizer gives it to its accessor as the engine
 * listener. On each error or result it moves the recognizer back to Idle, stops the engine and
 * then passes the event on to the caller's listener.
 */
package com.iflytek.business.speech.aitalk.impl;

import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

import java.util.List;

final class RecognizerListener implements IAitalkListener {
    private AitalkRecognizer recognizer;

    RecognizerListener(AitalkRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public final void onError(int errorCode) {
        // The move to Idle fails only while the recognizer is Uninit, so an event is dropped only
        // then. The error path also ends the audio before stopping.
        if (this.recognizer.changeStatus(RecognizerStatus.Idle)) {
            this.recognizer.mAitalkAccessor.endData();
            this.recognizer.mAitalkAccessor.stopTalk();
            if (this.recognizer.mExtendListener != null) {
                this.recognizer.mExtendListener.onError(errorCode);
            } else {
                Logging.d("SPEECH_AitalkRecognizer", "onError mExtendListener = null");
            }
        }
    }

    @Override
    public final void onResults(List resultlist) {
        if (this.recognizer.changeStatus(RecognizerStatus.Idle)) {
            this.recognizer.mAitalkAccessor.stopTalk();
            if (this.recognizer.mExtendListener != null) {
                this.recognizer.mExtendListener.onResults(resultlist);
            } else {
                Logging.d("SPEECH_AitalkRecognizer", "onResults mExtendListener = null");
            }
        }
    }
}
