/*
 * Builds the parameter and grammar strings that the recognition engine passes to its native calls,
 * chosen by a session type name and a sample rate. Init and session parameters take network,
 * device and user details from an AppConfig, which is created from the Context on first need if
 * none was set. For the sms and other types, SmsGrammar and SmsParams lines in a config file on
 * external storage can override the grammar and parameters; the file is read lazily and each value
 * is cached once found. The server URL is a fixed default, and the user ID and password getters
 * return null.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MscConfig {

	protected Context mContext;
	protected AppConfig mAppConfig;

	/**
	 * Default server address returned by getServerUrl and embedded in the login and init parameter
	 * strings.
	 */
	private static final String DEF_ADDR = "http://dev.voicecloud.cn:1028/index.htm";

	/**
	 * Each grammar and parameter constant ends in a NUL character; getSessionParam appends the
	 * chosen one last, so the NUL stays at the end of the built string.
	 */
	private static final String VoiceSearchGrammar = "\0";
	private static final String VoiceSearchParams16K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=16000,lang=vsearch,acous=vsearch,rate=16k\0";
	private static final String VoiceSearchParams8K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=8000,lang=vsearch,acous=vsearch,rate=8k\0";

	private static final String UrlGrammar = "file:///c:/url.abnf\0";
	private static final String UrlParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\0";
	private static final String UrlParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000\0";

	private static final String ContactGrammarID = "\0";
	private static final String ContactParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\0";
	private static final String ContactParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000\0";

	private static final String SmsGrammar = "\0";
	private static final String SmsParams16K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=16000,lang=sms,acous=anhui,rate=16k\0";
	private static final String SmsParams8K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=8000,lang=sms,acous=anhui,rate=8k\0";
	/**
	 * Only a rate of exactly 16000 selects the 16K parameter sets; any other value, such as 8000
	 * or 44100, gets the 8K set.
	 */
	private static final int SampleRate16K = 16000;

	/**
	 * Both stay null until a matching line is found in the config file, and once set they are
	 * returned without rereading the file.
	 */
	private String mSmsGrammar = null;
	private String mSmsParams = null;


	/**
	 * Takes the text after the first '=' on a matching line, trimmed and with a NUL appended, so
	 * the line "SmsParams = abc" yields "abc\0". A later matching line overwrites an earlier one.
	 */
	private void GetServerCfg() {
		File cfg_file = new File("/sdcard/iFlytekIME.cfg");
		if (!cfg_file.exists()) {
			return;
		}
		String Line = null;
		byte[] cfg_data = new byte[1024]; // 只读取配置文件的前 1024 字节

		try {
			FileInputStream stream = new FileInputStream(cfg_file);
			stream.read(cfg_data);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Bytes the read did not fill stay zero, and trim strips those trailing NULs from the last
		// line. If the read fails, the buffer stays all zero and no line matches.
		Line = new String(cfg_data);
		String[] line_data = Line.split("\r\n");
		for (int i = 0; i < line_data.length; i++) {
			// Matching is by substring, so a line containing both keys only sets the grammar.
			if (-1 != line_data[i].indexOf("SmsGrammar")) {
				int index = line_data[i].indexOf("=");
				if (-1 != index) {
					mSmsGrammar = line_data[i].substring(index + 1);
					mSmsGrammar = mSmsGrammar.trim() + "\0";
				}
			} else if (-1 != line_data[i].indexOf("SmsParams")) {
				int index = line_data[i].indexOf("=");
				if (-1 != index) {
					mSmsParams = line_data[i].substring(index + 1);
					mSmsParams = mSmsParams.trim() + "\0";
				}
			}
		}
	}

	public MscConfig(Context context) {
		mContext = context;
	}

	public void setAppconfig(AppConfig appConfig) {
		this.mAppConfig = appConfig;
	}

	public String getUserId() {
		return null;
	}

	public String getUserPasswd() {
		return null;
	}

	public String getServerUrl() {
		return DEF_ADDR;
	}

	/**
	 * The keyword type maps to a grammar that is only a NUL, and url maps to the fixed URL
	 * grammar.
	 */
	public String getSessionGrammar(String type) {
		// 未知类型时原样返回传入的值
		String grammar = type;

		if (MscType.keyword.toString().equals(type)) {
			grammar = VoiceSearchGrammar;
		} else if (MscType.other.toString().equals(type)
				|| MscType.sms.toString().equals(type)) {
			grammar = getSmsGrammar(SmsGrammar);
		} else if (MscType.url.toString().equals(type)) {
			grammar = UrlGrammar;
		}

		return grammar;
	}

	public String getLoginParam(String appId) {
		return "appid=" + appId + ",server_url=" + getServerUrl();
	}

	/**
	 * Produces, for example,
	 * "wap_proxy=<apn>,vad_enable=false,auth=1,usr=<imei>|<uid>,appid=<appId>,server_url=<url>,timeout=<timeout>\0".
	 */
	public String getInitParam(String appId, int timeout) {
		if (this.mAppConfig == null) {
			mAppConfig = new AppConfig(mContext);
		}

		String params = "";

		String proxy = mAppConfig.getApnType().toString();
		params += ("wap_proxy=" + proxy + ",");

		boolean vadEnable = false;

		params += ("vad_enable=" + vadEnable + ",");
		params += ("auth=1,usr=" + mAppConfig.getIMEI() + "|"
				+ mAppConfig.getUid() + ",appid=" + appId + ",server_url="
				+ getServerUrl() + ",timeout=" + timeout + "\0");

		return params;
	}

	/**
	 * For type "sms" at 8000 this returns "wap_proxy=<apn>,extid=<sid>," followed by the file's
	 * SmsParams if present, otherwise by the 8K sms constant.
	 */
	public String getSessionParam(String type, int rate) {

		String params = "";
		if (this.mAppConfig == null) {
			mAppConfig = new AppConfig(mContext);
		}
		String proxy = mAppConfig.getApnType().toString();

		params += ("wap_proxy=" + proxy + ",");

		String sid = mAppConfig.getSid();
		// An empty sid is turned into null, so the string concatenation writes "extid=null".
		if (sid != null && sid.length() == 0)
			sid = null;
			
		params += ("extid=" + sid + ",");

		if (MscType.keyword.toString().equals(type)) {
			params += (rate == SampleRate16K) ? VoiceSearchParams16K
					: VoiceSearchParams8K;
		} else if (MscType.other.toString().equals(type)
				|| MscType.sms.toString().equals(type)) {
			String p = (rate == SampleRate16K) ? SmsParams16K : SmsParams8K;
			params += getSmsParams(p);
		} else if (MscType.url.toString().equals(type)) {
			params += (rate == SampleRate16K) ? UrlParams16K : UrlParams8K;
		} else if (MscType.contact.toString().equals(type)) {
			params += (rate == SampleRate16K) ? ContactParams16K : ContactParams8K;
			return params;
		} else {
			// 未知类型时原样返回传入的值
			return type;
		}

		return params;

	}

	/**
	 * Each call while the value is still null rereads the config file; the def argument is
	 * returned only when the file does not supply a value.
	 */
	public String getSmsGrammar(String def) {
		if (mSmsGrammar != null) {
			return mSmsGrammar;
		}
		GetServerCfg();
		if (mSmsGrammar != null) {
			return mSmsGrammar;
		}
		return def;
	}

	public String getSmsParams(String def) {
		if (mSmsParams != null) {
			return mSmsParams;
		}
		GetServerCfg();
		if (mSmsParams != null) {
			return mSmsParams;
		}
		return def;
	}

}
