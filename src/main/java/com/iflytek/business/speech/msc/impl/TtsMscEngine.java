/*
 * Synthesizes speech through the MSC QTTS native calls in one blocking flow. speak initializes the
 * engine from MscConfig if that has not been done yet, begins a session with speed, volume and
 * mode parameters, and puts the text encoded as GB2312. It then pulls audio chunks for the
 * listener until synth status 2, an engine error, an abort, or the listener returning false, and
 * always ends the session. One MSCSessionInfo carries the output of every native call. stop only
 * sets a flag that speak checks, so it can be called from another thread while speak holds the
 * lock. setMscConfig must come before the first speak.
 */
package com.iflytek.business.speech.msc.impl;

import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;

public class TtsMscEngine {
	static private final String TAG = "SPEECH_TtsMscEngine";
	
	/**
	 * MODE_SYN gives "ssm=0"; any other value gives "ssm=1".
	 */
	public static final int MODE_SYN = 0;
	public static final int MODE_ASYN = 1;

	private static final int DEF_VOLUME = 50;
	private static final int DEF_SPEED = 50;

	private static final String DEF_CHARACTER_SET = "GB2312";

	private MSCSessionInfo 	mQttsQisrOut = new MSCSessionInfo();
	private boolean 		mAbortTTS = false;

	/**
	 * Kept after the session ends, so the traffic getters query the most recent session.
	 */
	private char 			mSessionId[];
	private boolean			mInitOk;
	private String 			mAppid = "";
	private int				mTimeout = 10000;
	private MscConfig		mMscConfig;

	/**
	 * Casts each GB2312 byte to a char. It returns null for null or empty input, and also when the
	 * charset is not supported.
	 */
	private char[] getByteByString(String str) {
		if (str == null || str.length() == 0) {
			Logging.d(TAG, "getByteByString null or size is 0.");
			return null;
		}
		char charBuf[] = null;
		try {
			byte btBuf[] = str.getBytes(DEF_CHARACTER_SET);
			charBuf = new char[btBuf.length];
			for (int i = 0; i < btBuf.length; i++) {
				charBuf[i] = (char) btBuf[i];
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return charBuf;
	}

	private String getModeParams(int mode) {
		String param = null;
		if (mode == MODE_SYN) {
			param = "ssm=0";
		} else {
			param = "ssm=1";
		}
		return param;
	}

	/**
	 * Parses the text after the first '=', so a reply like "x=120" gives 120. With no '=', indexOf
	 * returns -1 and the whole string is parsed. Any failure returns 0.
	 */
	private int getAudioPos() {
		try {
			char[] audio = MSC.QTTSAudioInfo(mSessionId);
			String audioProgress = new String(audio);
			audioProgress = audioProgress.substring(audioProgress.indexOf('=') + 1);
			return Integer.parseInt(audioProgress);
		} catch (Exception e) {
			Logging.e(TAG, "getProgress", e);
			return 0;
		}
	}

	/**
	 * The first branch includes 20, so 20 maps to x-slow. Values outside 0..100, such as -5 or
	 * 150, fall back to medium, and DEF_SPEED 50 gives medium.
	 */
	private String getSpeedParams(int speed) {
		String param = null;
		if (speed >= 0 && speed <= 20) {
			param = "spd=x-slow";
		} else if (speed >= 20 && speed < 40) {
			param = "spd=slow";
		} else if (speed >= 40 && speed < 60) {
			param = "spd=medium";
		} else if (speed >= 60 && speed < 80) {
			param = "spd=fast";
		} else if (speed >= 80 && speed <= 100) {
			param = "spd=x-fast";
		} else {
			param = "spd=medium";
		}

		return param;
	}

	/**
	 * 0 is silent, 1-19 is x-soft and 100 is x-loud. Values outside 0..100 fall back to medium.
	 */
	private String getVolumeParams(int volume) {
		String param = null;
		if (volume == 0) {
			param = "vol=silent";
		} else if (volume > 0 && volume < 20) {
			param = "vol=x-soft";
		} else if (volume >= 20 && volume < 40) {
			param = "vol=soft";
		} else if (volume >= 40 && volume < 60) {
			param = "vol=medium";
		} else if (volume >= 60 && volume < 80) {
			param = "vol=loud";
		} else if (volume >= 80 && volume <= 100) {
			param = "vol=x-loud";
		} else {
			param = "vol=medium";
		}

		return param;

	}

	private boolean qttsAudioGet(ITtsMscListener listener) {
		byte audioData[] = null;
		int dwAudioLen = 0;
		int dwSynthStatus = 0;
		int ret = 0;
		// The synth status is reset so that the loop runs even when the previous session ended
		// with status 2.
		mQttsQisrOut.setQttsSynthStatus(0);
		// synth status 2 marks the end of the audio data
		while (mQttsQisrOut.getQttsSynthStatus() != 2 && !mAbortTTS && 0 == mQttsQisrOut.getQttsErrCode()) {
			audioData = MSC.QTTSAudioGet(mSessionId, mQttsQisrOut);
			Logging.d(TAG, "AudioGet staus="+ mQttsQisrOut.getQttsSynthStatus()
					+ ",QttsErrCode=" + mQttsQisrOut.getQttsErrCode());
			
			if(audioData != null){
				dwAudioLen = audioData.length;
				Logging.d(TAG, "AudioGet buf_length=" + dwAudioLen);
			}
			// Null chunks are skipped, and so are chunks that arrive after stop.
			if (audioData != null && listener != null && !mAbortTTS) {
				if (!listener.onAudioGet(audioData, getAudioPos())) {
					Logging.d(TAG, "AudioGet onAudioGet false");
					break;
				}
			}
		}
		
		dwSynthStatus = mQttsQisrOut.getQttsSynthStatus();
		ret = mQttsQisrOut.getQttsErrCode();
		// Returns true only when status 2 was reached with no abort and no error. A listener that
		// returns false before the last chunk therefore gives false.
		if(dwSynthStatus != 2 || mAbortTTS || 0 != ret){
			Logging.d(TAG, "AudioGet Error=" + mQttsQisrOut.getQttsErrCode());
			return false;
		}
		
		return true;
	}

	private boolean qttsFini() {
		int ret = -1;
		Logging.d(TAG, "QTTSFini begin");
		ret = MSC.QTTSFini();
		if (ret != 0) {
			Logging.d(TAG, "QTTSFini Error Code = " + ret);
		} else {
			Logging.d(TAG, "QTTSFini end");
		}

		return (ret == 0);
	}

	private void qttsInit() {
		// Returns without touching mInitOk, so qttsSessBegin then fails.
		if (mMscConfig == null) {
			Logging.e(TAG, "QTTSInit config null");
			return;
		}
		String params = mMscConfig.getInitParam(mAppid, mTimeout);
		Logging.d(TAG, "QTTSInit params = " + params);
		int ret = MSC.QTTSInit(params.getBytes());
		if (ret != 0) {
			Logging.e(TAG, "QTTSInit error=" + ret);
			mInitOk = false;
		} else {
			Logging.d(TAG, "QTTSInit end ");
			mInitOk = true;
		}
	}

	private boolean qttsSessBegin(int mode) {
		// The engine is initialized on every session begin until one initialization succeeds.
		if(!mInitOk)
			qttsInit();
		if(!mInitOk)
			return false;
		
		String params = mMscConfig.getSessionParam(mAppid, mTimeout);
		// With MODE_SYN the suffix is ",spd=medium,vol=medium,ssm=0".
		params += "," + getSpeedParams(DEF_SPEED) + "," + getVolumeParams(DEF_VOLUME) + "," + getModeParams(mode);
		Logging.d(TAG, "QTTSSessionBegin params=" + params);
		// 开始合成
		mSessionId = MSC.QTTSSessionBegin(params.getBytes(), mQttsQisrOut);
		if (mSessionId == null
				|| mQttsQisrOut.getQttsErrCode() != 0) {
			Logging.e(TAG, "QTTSSessionBegin Error =" + mQttsQisrOut.getQttsErrCode());
			return false;
		} else {
			Logging.d(TAG, "QTTSSessionBegin end");
			return true;
		}
	}

	private boolean qttsSessEnd() {
		// Having no session counts as a successful end.
		if(mSessionId == null)
			return true;
		
		Logging.d(TAG, "QTTSSessionEnd into");
		int ret = MSC.QTTSSessionEnd(mSessionId, null);
		if (ret != 0) {
			Logging.d(TAG, "QTTSSessionEnd Error Code = " + ret);
		} else {
			Logging.d(TAG, "QTTSSessionEnd end");
		}
		
		return (ret == 0);

	}

	/*
	 * @return : whether the QTTSTextPut is OK.
	 */
	private boolean qttsTextPut(String text) {
		if(text == null || text.length() == 0)
			return false;
		
		int ret = 0;
		try {
			byte textData[] = text.getBytes(DEF_CHARACTER_SET);
			ret = MSC.QTTSTextPut(mSessionId, textData);
			Logging.d(TAG, "QTTSTextPut Error Code = " + ret);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return (ret == 0);
	}

	/**
	 * Clears the flag before calling QTTSFini, so the next speak initializes again even if
	 * QTTSFini fails.
	 */
	public void destory() {
		if(mInitOk){
			mInitOk = false;
			qttsFini();
		}
	}

	public int getDownTrafficFlow() {
		// The command is NUL-terminated for the native call, and the 256-char buffer is placed in
		// the shared info for the native call to fill.
		byte[] cmdBuf = "downflow\0".getBytes();
		char[] valueBuf = new char[256];
		mQttsQisrOut.setQttsParamValue(valueBuf);
		int ret = MSC.QTTSGetParam(mSessionId, cmdBuf, mQttsQisrOut);
		if (ret == 0) {
			if (mQttsQisrOut.getQttsParamValue() == null) {
				return 0;
			}

			// A non-zero return, a null value or text that does not parse as a number all give 0.
			try {
				int downflow = Integer.parseInt(new String(
						mQttsQisrOut.getQttsParamValue()));
				return downflow;
			} catch (Exception e) {

			}
		}

		return 0;
	}

	/**
	 * Works like getDownTrafficFlow, but with the "upflow" parameter.
	 */
	public int getUpTrafficFlow() {
		byte[] cmdBuf = "upflow\0".getBytes();
		char[] valueBuf = new char[256];
		mQttsQisrOut.setQttsParamValue(valueBuf);
		int ret = MSC.QTTSGetParam(mSessionId, cmdBuf, mQttsQisrOut);
		if (ret == 0) {
			if (mQttsQisrOut.getQttsParamValue() == null) {
				return 0;
			}

			try {
				int upflow = Integer.parseInt(new String(
						mQttsQisrOut.getQttsParamValue()));
				return upflow;
			} catch (Exception e) {

			}
		}

		return 0;
	}

	/**
	 * Only stores the values. They are used by the next qttsInit and by every session begin.
	 */
	public void initTts(String appid, int timeout) {
		mAppid = appid;
		mTimeout = timeout;
	}

	public void setMscConfig(MscConfig config) {
		mMscConfig = config;
	}
	
	/**
	 * Synchronized, so only one synthesis runs at a time. The abort flag is cleared first, so a
	 * stop that came before this call has no effect. The do-while(false) serves as a block to
	 * break out of, so qttsSessEnd always runs.
	 */
	public synchronized int speak(String str, ITtsMscListener listener, int mode) {
		mAbortTTS = false;
		
		int errCode = 0;
		do {
			if (!qttsSessBegin(mode)) {
				errCode = -1;
				break;
			}
			if (mAbortTTS)
				break;

			if (!qttsTextPut(str)) {
				errCode = -1;
				break;
			}
			if (mAbortTTS)
				break;

			if (!qttsAudioGet(listener))
				break;
			
		} while (false);
		
		// An abort or listener cancel with no engine error returns 0. A failed begin or text put
		// with no engine error code (no init, empty text, a failed put) returns -1.
		if (mQttsQisrOut.getQttsErrCode() != 0)
			errCode = mQttsQisrOut.getQttsErrCode();
		qttsSessEnd();
		return errCode;
	}
	
	/**
	 * speak checks the flag after the session begins, after the text is put, and on each pass of
	 * the audio loop.
	 */
	public void stop(){
		Logging.e(TAG, "stop");
		mAbortTTS = true;
	}
}
