/*
 * Static helpers that copy an asset out, read or write UTF-8 text, and zip or unzip a directory.
 * Every method catches IOException and reports it as false or null; all of them except readString
 * log the failure under TAG. All byte copying goes through copyTo, which streams in 8 KB chunks,
 * and the streams around each copy are closed in finally blocks.
 */
package com.iflytek.util.system;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具: 拷贝assets, 读写文本, 打包与解包目录. Failures are logged and returned as
 * false or null.
 */
public class FileManager {

    private static final String TAG = "SPEECH_FileManager";

    /**
     * Copies the asset to destFile; the destination directory must already exist.
     */
    public static boolean copyAssetFile(Context context, String destFile, String assetFile) {
        try {
            InputStream in = context.getAssets().open(assetFile);
            OutputStream out = new FileOutputStream(destFile);
            try {
                copyTo(in, out);
            } finally {
                // Both streams are closed even when copyTo throws; the exception then reaches the
                // catch, and the method returns false.
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            Logging.e(TAG, "copyAssetFile " + assetFile + " error " + e);
            return false;
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String readString(String file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file's length, so a zero-length file skips the loop
                // and yields an empty string.
                byte[] data = new byte[(int) new File(file).length()];
                int len = 0;
                // read may return fewer bytes than asked, so the loop keeps filling from offset
                // len; if end of stream comes first, only the len bytes read are decoded.
                while (len < data.length) {
                    int n = in.read(data, len, data.length - len);
                    if (n < 0) {
                        break;
                    }
                    len += n;
                }
                return new String(data, 0, len, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // ends here as null.
            return null;
        }
    }

    /**
     * Replaces the file's content when isOverwrite is true, otherwise appends to it.
     */
    public static boolean writeString(String file, String content, boolean isOverwrite) {
        try {
            // The second argument is append mode, hence the negation: isOverwrite false appends to
            // an existing file, and true truncates it first.
            OutputStream out = new FileOutputStream(file, !isOverwrite);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Logging.e(TAG, "writeString " + file + " error " + e);
            return false;
        }
    }

    /**
     * Packs the files directly inside srcDir into zipFile, creating its directory if needed.
     */
    public static boolean zip(String srcDir, String zipFile) {
        // listFiles gives null when srcDir does not exist or is not a directory, and the method
        // then returns before any zip file is created.
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return false;
        }
        new File(zipFile).getParentFile().mkdirs();
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                for (File file : files) {
                    // Only regular files directly inside srcDir are packed, each under its bare
                    // name; subdirectories and their contents are left out.
                    if (file.isFile()) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        InputStream in = new FileInputStream(file);
                        try {
                            copyTo(in, out);
                        } finally {
                            in.close();
                        }
                        out.closeEntry();
                    }
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Logging.e(TAG, "zip " + srcDir + " error " + e);
            return false;
        }
    }

    /**
     * Unpacks zipFile into destDir.
     */
    public static boolean unZip(String zipFile, String destDir) {
        File dir = new File(destDir);
        dir.mkdirs();
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // Entry names are resolved under destDir, so an entry named a/b.txt lands in
                    // destDir/a/b.txt.
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Parent directories are made here as well, because an archive may list a
                        // file without first listing its folder.
                        file.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            // ZipInputStream reports end of stream at the end of the current
                            // entry, so copyTo writes only this entry's bytes.
                            copyTo(in, out);
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Logging.e(TAG, "unZip " + zipFile + " error " + e);
            return false;
        }
    }

    private static void copyTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // The loop copies until read returns -1; a 20000-byte stream read in full chunks is
        // written as 8192, 8192 and 3616 bytes.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
