/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.evlato.util;

import android.widget.Toast;

import com.evlato.app.SpeechApplication;

/**
 * Toast 工具
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(SpeechApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
