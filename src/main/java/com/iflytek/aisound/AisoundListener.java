/*
 * Receives the resource-read, watch and audio-output events that Aisound forwards from its native
 * engine.
 */
package com.iflytek.aisound;

public interface AisoundListener {

	public void onReadResCallBack(int offset,int length);
	
	public void onWatchCallBack(int lType);
	
	public void onOutPutCallBack(int lLength,byte[] abData);
}
