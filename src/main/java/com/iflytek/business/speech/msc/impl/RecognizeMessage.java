package com.iflytek.business.speech.msc.impl;

/**
 * One request queued by MscRecognizer for MscMessageThread: data is the main argument, extra the
 * second one.
 */
final class RecognizeMessage {
    final MscRecognizer recognizer;
    MessageType type;
    Object data;
    Object extra;

    RecognizeMessage(MscRecognizer recognizer) {
        this.recognizer = recognizer;
    }
}
