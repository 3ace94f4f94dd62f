/*
 * Drives the native MSC speech API for recognition sessions, online search and contact uploads,
 * keeping the init, login and session state between calls. A recognition run calls initialize,
 * then sessionBegin, repeated putAudioData, endPutData, polling of getResultStatus with getResult,
 * and finally sessionEnd. Every native call writes into one shared MSCSessionInfo, and its error
 * code is copied to mErrorCode after most calls. sessionBegin, mspSearch and both contact uploads
 * re-run initialize with the last app ID and timeout when the SDK is not initialized. Contact
 * uploads store the returned grammar ID for later sessions.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 语音识别引擎类
 */
public class MscEngine {

	private static final String TAG = "SPEECH_MscEngine";
	/**
	 * Holds the grammar ID from the last successful contact upload with a NUL appended; the
	 * initial single NUL means no ID, which is why uploadContact checks for a length above 1.
	 */
	private String ContactGrammar = "\0";

	private static final String ContactGrammarID = "\0";
	private static final String ContactParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\0";
	private static final String ContactParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000\0";

	/**
	 * Status flags for QISRAudioWrite: putAudioData sends the continue flag and endPutData sends
	 * the last flag.
	 */
	private static final int ISR_AUDIO_SAMPLE_CONTINUE = 2;

	private static final int ISR_AUDIO_SAMPLE_LAST = 4;

	/**
	 * Reused as the out-parameter for every native call, so its error code and statuses reflect
	 * only the most recent call and must be read right after it.
	 */
	private MSCSessionInfo mOutParams = new MSCSessionInfo(); // 参数
	private MscConfig mMscConfig = null; // 配置
	private String mAppId = null; // 初始化appid
	/**
	 * Used only when a method re-runs initialize before initialize was ever called; initialize
	 * replaces it with the caller's timeout.
	 */
	private int mTimeout = 20 * 1000;
	private boolean mInitOK = false; // sdk 初始化结果
	/**
	 * User ID of the last login attempt; uploadMspContact compares it with the configured user to
	 * decide whether to log in again.
	 */
	private String mLastLoginUserId = "";

	private boolean mIsLoginOk = false;

	/**
	 * Null means no open recognition session: putData then returns false and sessionEnd does
	 * nothing.
	 */
	private char[] mSessionID = null; // 会话ID
	private int mErrorCode = 0; // 错误码
	/**
	 * Once true, getResultStatus fetches results directly instead of checking the recognition
	 * status first.
	 */
	private boolean mIsPutDataDone = false; // 是否结束录音
	private byte[] mResult = null; // 识别结果串



	public MscEngine(Context context) {
		mMscConfig = new MscConfig(context);
	}

	public String GetContactGrammarID() {
		return ContactGrammar;
	}

	/**
	 * Turns a nonzero error code into error; otherwise status 0 gives hasResult only if the
	 * fetched result is non-null, status 2 gives noResult, status 5 gives resultOver, and any
	 * other status stays noResult.
	 */
	private MscResultStatus getResultAndStatus() {
		mResult = MSC.QISRGetResult(mSessionID, mOutParams);

		mErrorCode = mOutParams.getQisrErrCode();
		if (mErrorCode == 0) {
			int nStatus = mOutParams.getQisrRsltStatus();
			MscResultStatus nResultStatus = MscResultStatus.noResult;

			Logging.i(TAG, "getResultAndStatus = " + mResult + ", RsltStatus is " + nStatus);
			switch (nStatus) {
			case 0: {
				if (mResult != null) {
					nResultStatus = MscResultStatus.hasResult;
				} else {
					nResultStatus = MscResultStatus.noResult;
				}
				break;
			}
			case 2:
				nResultStatus = MscResultStatus.noResult;
				break;
			case 5:
				nResultStatus = MscResultStatus.resultOver;
				break;
			default:
				break;
			}

			return nResultStatus;
		} else {
			Logging.i(TAG, "getResultAndStatus: error errorcode is " + mErrorCode);
			return MscResultStatus.error;
		}
	}

	/***
	 * 向引擎写入音频数据
	 * 
	 * @param data
	 *            音频数据
	 * @param audioLen
	 *            音频数据长度
	 * @param audioStatus
	 *            音频状态
	 * @return 是否成功
	 */
	private boolean putData(byte[] data, int audioLen, int audioStatus) {

		if (mSessionID == null) {
			return false;
		}

		int ret = MSC.QISRAudioWrite(mSessionID, data, audioLen, audioStatus, mOutParams);
		// The error code is stored even on success, overwriting any earlier failure.
		mErrorCode = mOutParams.getQisrErrCode();

		return (ret == 0);
	}

	/**
	 * 结束音频数据写入，通知引擎音频数据写入完毕
	 * 
	 * @return 是否成功
	 */
	public boolean endPutData() {
		byte[] data = new byte[0];
		// The flag is set before the write, so result polling switches to direct fetching even if
		// this final write fails.
		mIsPutDataDone = true;

		return putData(data, 0, ISR_AUDIO_SAMPLE_LAST);
	}

	/**
	 * @category 获取下行流量
	 * @return 发生任何错误均返回 0.
	 */
	public int getDownTrafficFlow() {
		// The 256-char buffer is handed to MSCSessionInfo to receive the value; a nonzero return
		// or a value that does not parse as an integer yields 0.
		char[] szBuffer = new char[256];
		int ret = 0;
		mOutParams.setQisrParamValue(szBuffer);
		ret = MSC.QISRGetParam(mSessionID, "downflow\0".getBytes(),
		                       mOutParams);
		if (ret == 0 && mOutParams.getQisrParamValue() != null) {
			try {
				return Integer.parseInt(new String(mOutParams.getQisrParamValue()));
			} catch (Exception e) {
			}
		}

		return 0;
	}

	/**
	 * 获取错误码
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/***
	 * 获取识别结果串
	 * 
	 * @return 识别结果
	 */
	public byte[] getResult() {
		return mResult;
	}

	/***
	 * 获取引擎识别结果及状态
	 * 
	 * @return 识别结果状态
	 * 
	 * @see MscResultStatus
	 */
	public MscResultStatus getResultStatus() {

		// While audio is still being written, the recognition status comes from the last audio
		// write stored in mOutParams: 0 triggers a fetch, and 1 or any other value returns
		// noResult without calling the engine.
		MscResultStatus nResultStatus = MscResultStatus.noResult;

		// 已经停止写数据，触发获取结果
		if (mIsPutDataDone) {
			nResultStatus = getResultAndStatus();
		} else {
			// 未停止写数据，需要检查识别状态
			int nStatus = mOutParams.getQisrRecogStatus();
			switch (nStatus) {
			case 0: {
				Logging.i(TAG, "putData getResult");
				nResultStatus = getResultAndStatus();
				break;
			}
			case 1:
				nResultStatus = MscResultStatus.noResult;
				break;
			default:
				break;
			}
		}

		return nResultStatus;
	}

	/**
	 * @category 获取上行流量
	 * 
	 * @return 发生任何错误均返回 0.
	 */
	public int getUpTrafficFlow() {
		char[] szBuffer = new char[256];
		int ret = 0;
		mOutParams.setQisrParamValue(szBuffer);
		ret = MSC.QISRGetParam(mSessionID, "upflow\0".getBytes(), mOutParams);
		if (ret == 0 && mOutParams.getQisrParamValue() != null) {
			try {
				return Integer.parseInt(new String(mOutParams.getQisrParamValue()));
			} catch (Exception e) {
			}
		}

		return 0;
	}

	/***
	 * 初始化识别器
	 * 
	 * @param appId
	 *            应用id
	 * @param timeout
	 *            超时
	 * @return 是否成功
	 */
	public boolean initialize(String appId, int timeout) {

		boolean nRet = false;

		// The app ID and timeout are stored before QISRInit, so later automatic re-initialisation
		// reuses them even when this attempt fails.
		mAppId = appId;

		String initParam = mMscConfig.getInitParam(appId, timeout);

		Logging.i(TAG, "initParams = " + initParam);

		mTimeout = timeout;

		mErrorCode = MSC.QISRInit(initParam.getBytes());

		Logging.i(TAG, "init msc result : " + mErrorCode);

		if (mErrorCode == 0) {
			nRet = true;
		}

		mInitOK = nRet;

		return nRet;
	}

	/**
	 * 登录 MSP
	 * 
	 * @return 是否成功
	 */
	public boolean mspLogin() {
		boolean nRet = false;
		// Logging out first and clearing the flag means that any failed or skipped login leaves
		// mIsLoginOk false.
		MSC.QMSPLogOut();
		mIsLoginOk = false;

		String msg = "";

		if (mInitOK) {
			// Login goes ahead only when the config returns a user ID; a null password is passed
			// to QMSPLogin as null.
			if (mMscConfig.getUserId() != null) {

				mLastLoginUserId = new String(mMscConfig.getUserId());
				String param = mMscConfig.getLoginParam(mAppId);
				Logging.d(TAG, "mspLogin params=" + param
						+ " user=" + mLastLoginUserId);
				byte[] pwd = null;
				if (mMscConfig.getUserPasswd() != null) {
					pwd = mMscConfig.getUserPasswd().getBytes();
				}

				mErrorCode = MSC.QMSPLogin(mMscConfig.getUserId().getBytes(), pwd,
						param.getBytes());

				nRet = mErrorCode == 0;
				msg = "mspLogin status=" + nRet + " ret=" + mErrorCode;
			} else {
				msg = "mspLogin not init or passwd user null.";
			}
		} else {
			msg = "mspLogin not init or passwd user null.";
		}

		mIsLoginOk = nRet;
		Logging.d(TAG, msg);

		return nRet;

	}

	/**
	 * msp联网运算
	 * 
	 * @param type
	 *            参数类型
	 * @param text
	 *            文本
	 * @param rate
	 *            采样率
	 * @return 运算结果
	 */
	public byte[] mspSearch(String type, String text, int rate) {
		if (!mInitOK) {
			Logging.d(TAG, "unInitialze");
			this.unInitialize();
			Logging.d(TAG, "initialize again");
			if (!this.initialize(mAppId, mTimeout)) {
				return null;
			}
		}

		// 是否登陆成功
		if (!mIsLoginOk) {
			// One login attempt is made if not already logged in; if it fails, the search returns
			// null without contacting the server.
			mspLogin();
		}
		if (!mIsLoginOk) {
			Logging.i(TAG,
					"mspSearch  mIsLoginOk flase.");
			return null;
		}

		byte[] result = null;

		String params = mMscConfig.getSessionParam(type, rate);
		Logging.i(TAG, "mspSearch  enter param=" + params + " text="
				+ text);
		try {
			// The text is NUL-terminated and UTF-8 encoded; the session parameters come from
			// MscConfig for the given type and rate.
			result = MSC.QMSPSearch(params.getBytes(),
					(text + "\0").getBytes("utf-8"), mOutParams);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;
		}

		// Search errors are read from the QMSP error field, not the QISR one.
		mErrorCode = mOutParams.getQmspErrCode();
		if (result == null || mErrorCode != 0) {
			Logging.e(TAG,
					"mspSearch " + " QMSPSearch error code=" + mErrorCode);
		}

		return result;
	}

	/***
	 * 向引擎写入音频数据
	 * 
	 * @param data
	 *            音频数据
	 * @param audioLength
	 *            音频数据长度
	 * @return 是否成功
	 */
	public boolean putAudioData(byte[] data, int audioLength) {
		return putData(data, audioLength, ISR_AUDIO_SAMPLE_CONTINUE);
	}

	/***
	 * 开始引擎会话
	 * 
	 * @param type
	 *            参数类型
	 * @param grammar
	 *            语法类型
	 * @param sampleRate
	 *            采样率
	 * @return 是否成功
	 * @see MscType
	 */
	public boolean sessionBegin(String type, String grammar, int sampleRate) {

		if (!mInitOK) {
			Logging.d(TAG, "unInitialze");
			this.unInitialize();
			Logging.d(TAG, "initialize again");
			if (!this.initialize(mAppId, mTimeout)) {
				return false;
			}
		}

		// With null turned into "", MscConfig returns "" for both parameters and grammar, because
		// an unknown type or grammar comes back unchanged.
		if (type == null) {
			type = "";
		}

		if (grammar == null) {
			grammar = "";
		}

		// type selects the session parameters and grammar selects the session grammar. An unknown
		// grammar value is used as the session grammar unchanged.
		String sessionParams = mMscConfig.getSessionParam(type, sampleRate);
		String sessionGrammar = mMscConfig.getSessionGrammar(grammar);

		// Reset so that result polling for the new session first checks the recognition status.
		mIsPutDataDone = false;

		Logging.d(TAG, "sessionBegin enter grammar= " + sessionGrammar
				+ ", params= " + sessionParams);

		// mSessionID takes whatever QISRSessionBegin returns, and the result of this method
		// depends only on the error code.
		mSessionID = MSC.QISRSessionBegin(sessionGrammar.getBytes(),
		                                  sessionParams.getBytes(), mOutParams);

		Logging.d(TAG, "sessionBegin end: ret = "
				+ mOutParams.getQisrErrCode());

		mErrorCode = mOutParams.getQisrErrCode();

		boolean nResult = false;
		if (mErrorCode == 0) {

			nResult = true;
		}

		return nResult;
	}

	/***
	 * 结束引擎会话
	 * 
	 * @param hints
	 *            结束提示
	 */
	public void sessionEnd(String hints) {
		if (mSessionID == null) {
			return;
		}

		Logging.i(TAG, "sessionEnd enter ");
		Date start = new Date();

		// 会话结束
		MSC.QISRSessionEnd(mSessionID, hints.getBytes());
		Logging.i(TAG, "sessionEnd time:" + (new Date().getTime() - start.getTime()));

		// Clearing the ID makes a repeated sessionEnd call do nothing and makes later putData
		// calls return false.
		mSessionID = null;
	}

	/**
	 * 设置应用配置
	 */
	public void setAppConfig(AppConfig config) {
		if (mMscConfig != null) {
			mMscConfig.setAppconfig(config);
		}
	}

	public void setContactGrammarID(String newID) {
		ContactGrammar = newID;
	}

	public void setMscConfig(MscConfig mscConfig) {
		this.mMscConfig = mscConfig;
	}

	/***
	 *  卸载识别器.
	 */
	public void unInitialize() {
		// QISRFini runs on every call, while logout happens only if a login had succeeded.
		mInitOK = false;
		if (mIsLoginOk) {
			MSC.QMSPLogOut();
			mIsLoginOk = false;
		}

		MSC.QISRFini();
	}

	/**
	 * 上传联系人
	 * 
	 * @param contacts
	 *            联系人
	 */
	public boolean uploadContact(String contacts) {

		Logging.i(TAG, "uploadContact sessionBegin enter");
		if (!mInitOK) {
			Logging.d(TAG, "unInitialze");
			this.unInitialize();
			Logging.d(TAG, "initialize again");
			if (!this.initialize(mAppId, mTimeout)) {
				return false;
			}
		}

		// Uses its own local session with the fixed 16K contact parameters, so an open recognition
		// session in mSessionID is not touched.
		char[] sessionId = MSC.QISRSessionBegin(ContactGrammarID.getBytes(),
				ContactParams16K.getBytes(), mOutParams);
		Logging.i(TAG, "uploadContact sessionBegin leavel:"
				+ mOutParams.getQisrErrCode());
		if (mOutParams.getQisrErrCode() == 0) // 会话开始成功
		{
			if (sessionId == null) {
				return false;
			}

			String dataType = "dtt=xml";

			// The eid entry is added only when a grammar ID from an earlier upload is present.
			if (ContactGrammar != null && ContactGrammar.length() > 1) {
				dataType += ",eid=" + ContactGrammar;
			}

			Logging.d(TAG, "uploadContact dataType = " + dataType);

			byte[] newID = null;
			// If UTF-8 encoding throws, newID stays null and the failure branch below still ends
			// the session.
			try {
				byte[] content = (contacts + "\0").getBytes("utf-8");

				Logging.i(TAG, "uploadContact QISRUploadData enter。contact:" + contacts);

				newID = MSC.QISRUploadData(sessionId, "contact".getBytes(),
						content, content.length, dataType.getBytes(),
						mOutParams);
				Logging.i(
						TAG,
						"uploadContact QISRUploadData leavel:"
								+ mOutParams.getQisrErrCode());
			} catch (UnsupportedEncodingException e) {
			}

			if (newID != null && mOutParams.getQisrErrCode() == 0) {
				// Both branches end the local session; only success replaces ContactGrammar, which
				// gets a NUL appended.
				ContactGrammar = new String(newID) + "\0";
				Logging.i(TAG,
						"uploadContact QISRSessionEnd enterContactGrammar new="
								+ ContactGrammar);
				MSC.QISRSessionEnd(sessionId, "".getBytes());

				Logging.i(
						TAG,
						"uploadContact QISRSessionEnd leavel:"
								+ mOutParams.getQisrErrCode());

				return true;
			} else {
				Logging.i(TAG, "uploadContact QISRSessionEnd enter");
				MSC.QISRSessionEnd(sessionId, "".getBytes());

				Logging.i(
						TAG,
						"uploadContact QISRSessionEnd leavel:"
								+ mOutParams.getQisrErrCode());
			}
		}

		return false;
	}
	
	public boolean uploadMspContact(String contacts) {

		Logging.i(TAG, "uploadMspContact  enter \n");
		if (!mInitOK) {
			Logging.d(TAG, "unInitialze");
			this.unInitialize();
			Logging.d(TAG, "initialize again");
			if (!this.initialize(mAppId, mTimeout)) {
				return false;
			}
		}

		String login = null;

		// A configured user that differs from the last login user forces a new login before
		// uploading.
		if ((login = mMscConfig.getUserId()) != null
				&& !login.equals(mLastLoginUserId)) {
			Logging.d(TAG, "uploadMspContact need Login:" + mLastLoginUserId
					+ " != " + login);
			mIsLoginOk = false;
		}
		if (!mIsLoginOk) {
			mspLogin();
		}
		if (!mIsLoginOk) {
			Logging.i(TAG,
					"uploadMspContact  mIsLoginOk flase.");
			return false;
		}

		byte[] newID = null;
		byte[] content = null;
		try {
			content = (contacts + "\0").getBytes("utf-8");

			// Embedded NUL bytes would cut the data short, so they become spaces. The last byte
			// stays as the terminator.
			for (int i = 0; i < (content.length - 1); i++) {
				if (content[i] == 0) {
					content[i] = ' ';
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// content is null only when UTF-8 encoding failed.
		if (content == null) {
			Logging.e(TAG, "uploadMspContact contacts null");
			return false;
		}

		// The MSP upload needs no recognition session, only a successful login.
		newID = MSC.QMSPUploadData("contacts".getBytes(), content,
				content.length, "sub=iat,dtt=contact".getBytes(), mOutParams);

		mErrorCode = mOutParams.getQmspErrCode();
		if (newID == null || mErrorCode != 0) {
			Logging.e(TAG,
					"uploadMspContact QMSPUploadData error code=" + mErrorCode);
		}

		if (newID != null && mErrorCode == 0) {
			ContactGrammar = new String(newID) + "\0";
			Logging.i(
					TAG,
					"uploadMspContact QMSPUploadData OK grammar="
							+ ContactGrammar);
			return true;
		}

		return false;
	}

}
