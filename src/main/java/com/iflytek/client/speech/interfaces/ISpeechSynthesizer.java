/*
 * Synthesis calls keyed by ITtsListener: speak starts with params, and isSpeaking and stopSpeak
 * check or stop by that listener.
 */
package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.ITtsListener;

/**
 * 语音合成接口
 */
public interface ISpeechSynthesizer {

	void speak(String text, String[] params, ITtsListener listener);

	boolean isSpeaking(ITtsListener listener);

	int stopSpeak(ITtsListener listener);
}
