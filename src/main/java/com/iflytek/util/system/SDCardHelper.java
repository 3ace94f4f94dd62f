/*
 * Thin static wrappers over Environment and File: whether external storage is mounted, its root
 * path, and the usable free bytes under a path.
 */
package com.iflytek.util.system;

import android.os.Environment;

import java.io.File;

public class SDCardHelper {

    /**
     * Returns true only for MEDIA_MOUNTED, so a read-only mount gives false.
     */
    public static boolean checkSDCardStatus() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Bytes the app may still write under the path. */
    public static long getAvailableSpace(String path) {
        return new File(path).getUsableSpace();
    }
}
