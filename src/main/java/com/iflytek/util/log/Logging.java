package com.iflytek.util.log;

import android.util.Log;

/**
 * 日志功能类，用户关闭或打开日志打印
 */
public class Logging {
	/**
	 * 日志开关标志
	 */
	protected static boolean mLoggingEnabled;

	/**
	 * 打印DEBUG级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int d(String tag, String msg) {
		if (mLoggingEnabled) {
			return Log.d(tag, msg);
		}
		return 0;
	}

	/**
	 * 打印DEBUG级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int d(String tag, String msg, Throwable th) {
		if (mLoggingEnabled) {
			return Log.d(tag, msg, th);
		}
		return 0;
	}

	/**
	 * 打印ERROR级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int e(String tag, String msg) {
		if (mLoggingEnabled) {
			return Log.e(tag, msg);
		}
		return 0;
	}

	/**
	 * 打印ERROR级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int e(String tag, String msg, Throwable th) {
		if (mLoggingEnabled) {
			return Log.e(tag, msg, th);
		}
		return 0;
	}

	/**
	 * 打印INFO级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int i(String tag, String msg) {
		if (mLoggingEnabled) {
			return Log.i(tag, msg);
		}
		return 0;
	}

	/**
	 * 打印INFO级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int i(String tag, String msg, Throwable th) {
		if (mLoggingEnabled) {
			return Log.i(tag, msg, th);
		}
		return 0;
	}

	/**
	 * 打开或关闭DEBUG模式
	 * 
	 * @param isDebug
	 *            标志
	 * @return void
	 */
	public static void setDebugLogging(boolean isDebug) {
		mLoggingEnabled = isDebug;
	}

	/**
	 * 打印VERBOSE级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int v(String tag, String msg) {
		if (mLoggingEnabled) {
			return Log.v(tag, msg);
		}
		return 0;
	}

	/**
	 * 打印VERBOSE级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int v(String tag, String msg, Throwable th) {
		if (mLoggingEnabled) {
			return Log.v(tag, msg, th);
		}
		return 0;
	}

	/**
	 * 打印WARN级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int w(String tag, String msg) {
		if (mLoggingEnabled) {
			return Log.w(tag, msg);
		}
		return 0;
	}

	/**
	 * 打印WARN级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return 无意义整数
	 */
	public static int w(String tag, String msg, Throwable th) {
		if (mLoggingEnabled) {
			return Log.w(tag, msg, th);
		}
		return 0;
	}
	
	/**
	 * 打印Throwable
	 * 
	 * @param tag
	 *            TAG
	 * @param th
	 *            异常
	 * @return 无意义整数
	 */
	public static int w(String tag, Throwable th) {
		if (mLoggingEnabled) {
			return Log.w(tag, th);
		}
		return 0;
	}
}
