/*
 * A single callback that receives each output audio block with an int pos.
 */
package com.iflytek.business.speech.tts.interfaces;

/**
 * Aisound 合成音频输出回调
 */
public interface IAisoundListener {

	void onOutPutCallBack(byte[] data, int pos);
}
