/*
 * Called once for each audio block, with the block and an int pos.
 */
package com.iflytek.business.speech.msc.interfaces;

/**
 * 网络合成音频回调，返回 false 时停止取音频
 */
public interface ITtsMscListener {

	boolean onAudioGet(byte[] audio, int pos);
}
