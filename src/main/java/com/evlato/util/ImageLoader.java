/*
 * Loads an image file from a path as a drawable, shrunk by a power-of-two sample size. When the
 * file is missing or unreadable it falls back to a resource drawable. loadDrawableOrDefault tries
 * loadDrawableFromPath first and calls getResourceDrawable only on null, and both return null
 * instead of throwing.
 */
package com.evlato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import com.support.runtime.error.trace.crash.report.CrashReporter;

public class ImageLoader {

    public static Drawable loadDrawableOrDefault(String uri,
            Context context,
            int defaultResId) {
        Drawable drawable = loadDrawableFromPath(uri);
        if (drawable == null) {
            drawable = getResourceDrawable(context, defaultResId);
        }

        return drawable;
    }
    
    public static Drawable loadDrawableFromPath(String uri) {
        // 执行读取数据操作
        Drawable drawable = null;

        // An empty path or a missing file skips decoding and returns null.
        if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
            try {
                drawable = decodeSampledDrawable(new File(uri));
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }
        return drawable;
    }

    private static Drawable getResourceDrawable(Context context, int resId) {
        // 执行读取数据操作
        Drawable drawable = null;
        try {
            // A bad resource id throws inside getDrawable; the exception is reported and null is
            // returned.
            drawable = context.getResources().getDrawable(resId);
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        return drawable;
    }

    /**
     * 根据图片的实际大小计算图片的缩放比例，并根据缩放比例获取图片的压缩图片
     */
    private static Drawable decodeSampledDrawable(File f) {
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // 设置该属性为 true, 表示解析Bitmap对象，该属性会将图片的长度和宽度储存在options里，而不会将图片加载到内存
            option.inJustDecodeBounds = true;

            // 解析图片
            FileInputStream in = new FileInputStream(f);
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns
            // no bitmap.
            BitmapFactory.decodeStream(in, null, option);
            in.close();

            // 压缩值的计算
            int i = 1;
            while (true) {
                // The sample doubles while half the next scaled size stays at least 400 on both
                // sides. For 3000x2000, i=1 gives 1500x1000 and i=2 gives 750x500, so i becomes 4.
                // Then 375 is below 400, the loop stops, and decoding gives 750x500. A 600x600
                // image stays at i=1.
                if ((option.outWidth / i / 2 < 400) || ((option.outHeight / i / 2 < 400)))
                    break;
                i *= 2;
            }

            // 根据计算的压缩值重新计算
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // A fresh Options object is used so inJustDecodeBounds is off for the real decode.
            decodeOptions.inSampleSize = i;

            Bitmap bm = null;

            // 重新读取图片
            in = new FileInputStream(f);
            bm = BitmapFactory.decodeStream(in, null, decodeOptions);
            in.close();

            // A file that doesn't decode gives null, so the caller can fall back.
            return bm == null ? null : new BitmapDrawable(bm);
        } catch (IOException e) {
            // IO errors give null; other exceptions reach the catch in loadDrawableFromPath.
            return null;
        }
    }
}
