/*
 * Bridges the native Aisound synthesizer to Java. It registers itself as the native callback,
 * serves the engine's resource reads from a TtsResource, and forwards audio output to the listener
 * given to speak. init must run before any resource read can be answered, because mResource is
 * null until then.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.aisound.Aisound;
import com.iflytek.aisound.AisoundListener;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;

public class AisoundEngine implements AisoundListener
{
	private IAisoundListener mAisoundListener;
	private TtsResource mResource;
	private int mWatchType;
	
	public AisoundEngine()
	{
		Aisound.setAisoundCallbak(this);
	}
	
	public void destory()
	{
		if(mResource != null) {
			mResource.close();
		}
		Aisound.JniDestory();
	}
	
	public int init(Context context, String filePath)
	{
		
		mResource = new TtsResource(context, filePath);
		
		return Aisound.JniCreate();
	}
	
	@Override
	public void onOutPutCallBack(int samples, byte[] data) 
	{
		if(mAisoundListener != null) {
			mAisoundListener.onOutPutCallBack(data, mWatchType);
		}
	}

	@Override
	public void onReadResCallBack(int offset, int length) 
	{
		if (mResource == null)
		{
			return;
		}
		
		// The requested bytes are copied back into the engine; a null read sends nothing.
		byte[] datas = mResource.readResource(offset, length);
		if (datas != null) {
			Aisound.JniReadResCopy(datas.length, datas);
		}	
	}

	@Override
	public void onWatchCallBack(int type) 
	{
		this.mWatchType = type;
	}
	
	public int speak(String text, int roleCn, int roleEn, int effect, int speed,
			int pitch, IAisoundListener listener) 
	{
		// The watch type resets to 0 for each utterance until onWatchCallBack reports a new one,
		// and that value is tagged onto each output chunk.
		mWatchType = 0;
		mAisoundListener = listener;
		return Aisound.JniSpeak(text, roleCn, roleEn, effect, speed, pitch);
	}
	
	public int stop()
	{
		return Aisound.JniStop();
	}
}
