/*
 * Converts between bitmaps and byte arrays and writes bitmaps into app storage. compressToBytes
 * starts with a lossless PNG and switches to JPEG at ever lower quality while the data is still
 * over the size limit.
 */
package com.evlato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlato.app.SpeechApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    public static Bitmap decodeBytes(byte[] photoBytes) {
        Bitmap bitmap = null;
        // A null or empty array gives null without decoding, and bytes BitmapFactory cannot decode
        // also give null.
        if (photoBytes != null && photoBytes.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        }

        return bitmap;
    }

    public static byte[] compressToBytes(Bitmap response) {
        byte[] byteImage = null;
        if (null == response) {
            return byteImage;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        response.compress(Bitmap.CompressFormat.PNG, quality, baos);// 把压缩后的数据存放到baos中
        // Integer division by 1024 means the loop runs while the data is at least 1,049,600 bytes;
        // 1,049,599 bytes gives 1024 and stops it.
        while (baos.toByteArray().length / 1024 > 1024) {// 循环判断如果压缩后图片是否大于1M,大于继续压缩
            // 重置baos即清空baos
            baos.reset();
            // Retries use quality 90, then 80 and so on, each replacing the previous output.
            quality -= 10; // 这里压缩options%，把压缩后的数据存放到baos中
            // PNG ignores quality, so the smaller copies are JPEG.
            response.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byteImage = baos.toByteArray();

        return byteImage;
    }

    /**
     * Writes the bitmap as a JPEG into the app's files folder; gives its path, or "" on failure.
     */
    public static String save(Bitmap bitmap, String fileName) {
        File file = new File(SpeechApplication.getContext().getFilesDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // FileOutputStream replaces any existing file of the same name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Logger.error("BitmapUtils", e.toString());
            return "";
        }
        return file.getAbsolutePath();
    }
}
