/*
 * Callbacks of one recognition session: speech start and end, volume, errors, partial and final
 * results, and replies to custom data upload and text search. Because it extends IInterface and
 * each method throws RemoteException, it can be called across processes.
 */
package com.iflytek.business.speech;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * 语音识别回调接口
 */
public interface IRecognitionListener extends IInterface {

    void onBeginningOfSpeech() throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onVolumeChanged(int volume) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onResults(List<RecognizerResult> results) throws RemoteException;

    void onPartialResults(List<RecognizerResult> results) throws RemoteException;

    void onUploadCustomData(String grammarId, int error) throws RemoteException;

    void onSearchResults(List<RecognizerResult> results, int error) throws RemoteException;
}
