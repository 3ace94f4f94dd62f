/*
 * Binds to a native text-to-speech library loaded when the class initializes. Static native
 * methods create, configure, feed and stop the engine, and the onJni static methods receive its
 * callbacks. The resource-read, watch and output callbacks go on to the one listener set through
 * setAisoundCallbak. That listener lives in a single static field, so each registration replaces
 * the previous one, and while it is null those callbacks are dropped.
 */
package com.iflytek.aisound;

public class Aisound {

	private static final String LIB_NAME = "Aisound5";
	private static final String TAG = "SPEECH_Aisound";
	private static AisoundListener mAisoundListener =null;
	static {
		// A missing or unloadable library makes this throw UnsatisfiedLinkError, which fails class
		// initialization, so no member of the class can be used.
		System.loadLibrary(LIB_NAME);
	}

	/**
	 * Passing null stops forwarding without error, since each forwarding callback checks for null
	 * first.
	 */
	public static void setAisoundCallbak(AisoundListener callbak){
		mAisoundListener = callbak;
	}
	
	/**
	 * JniSetParam 设置系统参数
	 * 
	 * @param iParam
	 *            参数ID
	 * @param value
	 *            要设置的参数值
	 */
	public static native int JniSetParam(int iParam, int value);

	/**
	 * JniGetParam 获取系统参数
	 * 
	 * @param iParam
	 *            参数ID
	 * @return 参数值
	 */
	public static native int JniGetParam(int iParam);

	/**
	 * JniCreate 语音引擎初始化
	 **/
	public static native int JniCreate();

	/**
	 * JniDestory 语音引擎销毁
	 **/
	public static native int JniDestory();

	/**
	 * JniStop 语音引擎停止合成
	 **/
	public static native int JniStop();

	/**
	 * JniSpeak 语音引擎合成文本
	 **/
	public static native int JniSpeak(String text,
			int roleCn, int roleEn, int effect, int speed, int pitch);

	/**
	 * JniInputTextCopy 语音引擎输入文本到引擎内核
	 * 
	 * @param Text
	 *            合成文本
	 **/
	private native static int JniInputTextCopy(String Text);

	/**
	 * JniStreamSpeak 语音引擎开始合成
	 **/
	public native static int JniStreamSpeak();

	/**
	 * JniReadResCopy 语音引擎读资源文件
	 * 
	 * @param length
	 *            数据长度
	 * @param lpData
	 *            读出数据存放内存
	 **/
	public native static void JniReadResCopy(int length, byte[] lpData);

	/**
	 * JniGetVersion 语音引擎版本信息
	 **/
	public native static int JniGetVersion();

	public static int setParam(int iParam, int value) {
		return JniSetParam(iParam, value);
	}

	public static int getParam(int iParam) {
		return JniGetParam(iParam);
	}

	/**
	 * Progress and input callbacks are accepted and ignored; nothing reaches the listener from
	 * them.
	 */
	public static void onJniProgressCB(int lProgress) {
	}

	public static void onJniReadResCB(int offset, int length) {
		if (mAisoundListener != null) {
			mAisoundListener.onReadResCallBack(offset, length);
		}
	}

	public static void onJniWatchCB(int lType) {
		if (mAisoundListener != null) {
			mAisoundListener.onWatchCallBack(lType);
		}
	}

	public static void onJniOutputCB(int lLength, byte[] lReferData) {
		if (mAisoundListener != null) {
			mAisoundListener.onOutPutCallBack(lLength, lReferData);
		}
	}
	
	public static void onJniInputCB(int lType,int iLenth){
	}

}
