/*
 * Recognizer API in which each session call takes the IRecognitionListener that receives its
 * events, and isRecognizing checks by that same listener. Besides start, stop and abort, it offers
 * custom data upload, text search, grammar building, and two addLexicon forms, one of which takes
 * a start id.
 */
package com.iflytek.client.speech.interfaces;

import android.content.Intent;

import com.iflytek.business.speech.IRecognitionListener;

/**
 * 语音识别器接口
 */
public interface ISpeechRecognizer {

    int getMscErrorCode();

    void startRecognize(Intent intent, IRecognitionListener listener);

    void stopRecognize(IRecognitionListener listener);

    void abortRecognize(IRecognitionListener listener);

    void uploadCustomData(String[] data, String type, String encode, IRecognitionListener listener);

    void mspSearchText(String type, String text, IRecognitionListener listener);

    boolean isRecognizing(IRecognitionListener listener);

    boolean buildGrammar(byte[] data);

    int addLexicon(String lexiconName, String[] lexicon);

    int addLexicon(String lexiconName, String[] lexicon, int startId);
}
