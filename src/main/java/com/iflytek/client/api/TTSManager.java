/*
 * Offers one shared entry point to speech synthesis: a lazily created instance wraps one
 * SpeechSynthesizer and passes it a local-voice parameter array on each speak call. initTTS must
 * be called first, because every other method except setMscRole uses mTts without a null check. A
 * role chosen through setTTSType(int) or setTTSTypeDefault takes effect from the next speek call.
 */
package com.iflytek.client.api;

import android.content.Context;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.iflytek.client.test.LocalSpeechCnEn;

public class TTSManager {
	private static TTSManager mManager;
	private SpeechSynthesizer mTts;
	/**
	 * A flat array of alternating keys and values; the default holds only type 0 with no role
	 * entries. It is replaced by a new array each time, never edited in place.
	 */
	private String strsLocal[] = new String[]{
			"type", Integer.toString(0)
			};

	 private TTSManager()
	{
		
	}
	 
	public static TTSManager getInstance()
	{
		if(mManager == null)
			mManager = new TTSManager();
		return mManager;
	}
	
	public void initTTS(Context context)
	{
		mTts = SpeechSynthesizer.getInstance(context);
		mTts.initMscTts("YOUR_MSC_APP_ID", 10 * 1000);
		mTts.initAisound();
	}
	
	public void setSpeed(int speed)
	{
		mTts.setSpeed(speed);
	}
	
	public void speek(String text, ITtsListener listener)
	{
		
		// The array current at call time is passed, so a role change applies from the next call
		// onward.
		mTts.speak(text, strsLocal, listener);
		
	}
	
	public void setTTSIsLocal(boolean isLocal)
	{
		
		// Unlike setTTSType(int), which only rebuilds strsLocal, this passes the isLocal flag
		// straight to the synthesizer.
		mTts.setTTSType(isLocal);
	}
	
	public void stopSpeak(ITtsListener listener)
	{
		mTts.stopSpeak(listener);
	}
	
	public void setMscRole(String strRole)
	{
		// The only method that tolerates a call before initTTS; it does nothing in that case.
		if(mTts != null)
			mTts.setMscRole(strRole);
	}
	
	public boolean isSpeaking(ITtsListener listener)
	{
		return mTts.isSpeaking(listener);
	}
	
	public void setTTSTypeDefault()
	{
		// Restores the type-only array, dropping any role chosen earlier.
		strsLocal = new String[]{
				"type", Integer.toString(0)
				};
	}
	
	// 按角色编号选择本地发音人参数
	public void setTTSType(int nRole)
	{
		// Every case sets type 0 plus a role_cn and a role_en entry, except cases 5 and 6, which
		// give only role_en. For example, nRole 1 yields type 0, role_cn CN_XIAOFENG and role_en
		// EN_JOHN. A value outside 0 to 14 matches no case and leaves the previous array in place.
		switch(nRole)
		{
		case 0:
			strsLocal = new String[]{
                    "type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOYAN),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_CATHERINE)
					};
			break;
		case 1:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOFENG),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 2:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_NANNAN),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_CATHERINE)
					};
			break;
		case 3:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOQIAN),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_CATHERINE)
					};
			break;
		case 4:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAORONG),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_CATHERINE)
					};
			break;
		case 5:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 6:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_CATHERINE)
					};
			break;
		case 7:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOLIN),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_CATHERINE)
					};
			break;
		case 8:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOQIANG),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 9:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOKUN),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 10:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_JIUXU),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 11:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_DUOXU),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 12:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_DONALDDUCK),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 13:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_DALONG),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		case 14:
			strsLocal = new String[]{
					"type",Integer.toString(0),
					"role_cn",Integer.toString(LocalSpeechCnEn.CN_XIAOYAN),
					"role_en",Integer.toString(LocalSpeechCnEn.EN_JOHN)
					};
			break;
		}
		
	}
}
