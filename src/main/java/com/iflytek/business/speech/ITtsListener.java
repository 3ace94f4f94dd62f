/*
 * Synthesis playback callbacks: progress, start, completion with an error code, and interruption.
 * Each one can throw RemoteException, since this is an IInterface.
 */
package com.iflytek.business.speech;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 语音合成回调
 */
public interface ITtsListener extends IInterface {

	void onProgressCallBack(int progress) throws RemoteException;

	void onPlayBeginCallBack() throws RemoteException;

	void onPlayCompletedCallBack(int errorCode) throws RemoteException;

	void onInterruptedCallback() throws RemoteException;
}
