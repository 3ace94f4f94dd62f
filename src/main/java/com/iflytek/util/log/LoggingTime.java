package com.iflytek.util.log;

import android.os.SystemClock;
import android.util.Log;

/**
 * 日志功能类，用户关闭或打开日志打印，能够显示当前时间距离初始时间的差值
 */
public class LoggingTime {
	/**
	 * 初始时间
	 */
	private static long mLogTime;

	/**
	 * 重置初始时间
	 * 
	 * @return void
	 */
	public static void resetTime() {
		mLogTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 打印DEBUG级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return void
	 */
	public static void d(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.d(tag, addTimeMsg(msg));
		}
	}

	/**
	 * 打印DEBUG级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @param th
	 *            异常
	 * @return 无意义
	 */
	public static int d(String tag, String msg, Throwable th) {
		if (Logging.mLoggingEnabled) {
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
	 * @return void
	 */
	public static void e(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.e(tag, addTimeMsg(msg));
		}
	}

	/**
	 * 打印ERROR级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @param th
	 *            异常
	 * @return 无意义
	 */
	public static int e(String tag, String msg, Throwable th) {
		if (Logging.mLoggingEnabled) {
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
	 * @return void
	 */
	public static void i(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.i(tag, addTimeMsg(msg));
		}
	}

	/**
	 * 打印INFO级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @param th
	 *            异常
	 * @return 无意义
	 */
	public static int i(String tag, String msg, Throwable th) {
		if (Logging.mLoggingEnabled) {
			return Log.i(tag, msg, th);
		}
		return 0;
	}

	/**
	 * 增加时间信息
	 * 
	 * @param msg
	 *            消息内容
	 * @return 增加时间后的消息内容
	 */
	private static String addTimeMsg(String msg) {
		return msg + " T:" + (SystemClock.elapsedRealtime() - mLogTime);
	}

	/**
	 * 打印VERBOSE级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @return void
	 */
	public static void v(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.v(tag, addTimeMsg(msg));
		}
	}

	/**
	 * 打印VERBOSE级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @param th
	 *            异常
	 * @return 无意义
	 */
	public static int v(String tag, String msg, Throwable th) {
		if (Logging.mLoggingEnabled) {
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
	 * @return void
	 */
	public static void w(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.w(tag, addTimeMsg(msg));
		}
	}

	/**
	 * 打印WARN级日志
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            消息内容
	 * @param th
	 *            异常
	 * @return 无意义
	 */
	public static int w(String tag, String msg, Throwable th) {
		if (Logging.mLoggingEnabled) {
			return Log.w(tag, msg, th);
		}
		return 0;
	}
}
