/*
 * Thin wrappers over android.util.Log: log writes at info level, d and debug both at debug level,
 * and error at error level.
 */
package com.evlato.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
