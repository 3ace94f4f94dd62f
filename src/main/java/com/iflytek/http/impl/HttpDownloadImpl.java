/*
 * Saves an HTTP response body to a file, driven by an HttpWorker that calls back through the
 * HttpResponseSink methods. start checks storage and either resumes an existing file from its
 * length or takes a directory, then asks the worker to GET from that offset. onHeaders picks a
 * unique file name when none is set, checks free space and opens the file for appending. writeData
 * appends each chunk and reports throttled progress, and notifyComplete or notifyError closes the
 * stream. cancel and each failure path close the stream and clear filePath, and once cancelled the
 * listener no longer gets onFinish or onError.
 */
package com.iflytek.http.impl;

import android.net.Uri;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.listener.OnHttpDownloadListener;
import com.iflytek.util.system.SDCardHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP 文件下载实现
 */
public final class HttpDownloadImpl
        implements HttpResponseSink, HttpDownload {
    /**
     * Captures only a double-quoted name after "attachment;", e.g. attachment; filename="a.zip"
     * gives a.zip; an unquoted name or an inline disposition does not match.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Shared by all instances and seeded from uptime; used only to spread the numeric suffixes
     * tried in findAvailableFile.
     */
    private static Random sRandom =
            new Random(SystemClock.uptimeMillis());


    private long id = 0;
    private int type = 0;
    /**
     * Only cancel sets this, so after a cancel onHeaders does nothing and the listener gets no
     * onFinish or onError from this instance.
     */
    private boolean cancelled = false;
    private int connectTimeout = 0;
    private int readTimeout = 0;
    private HttpWorker worker = null;

    /**
     * Set in onHeaders and used as the divisor for progress; bytesDownloaded starts at the length
     * of a resumed file, so progress counts bytes already on disk.
     */
    private long totalLength = 0;
    private long lastProgressTime = 0;
    private long bytesDownloaded = 0;

    /**
     * Null until start resumes an existing file or onHeaders picks a name; every ending path
     * resets it so a later onHeaders chooses again.
     */
    private String filePath;
    /**
     * Directory that new names are placed in; only start sets it, so onHeaders needs start to have
     * run first.
     */
    private String saveDir;

    private OnHttpDownloadListener listener = null;
    private FileOutputStream outputStream = null;

    /**
     * Uses the current wall-clock millis as id, type 0, zero timeouts and no HttpContext.
     */
    public HttpDownloadImpl() {
        this(System.currentTimeMillis(), 0, 0, 0, null);
    }

    public HttpDownloadImpl(int connectTimeout,
                                 int readTimeout, HttpContext httpContext) {
        this(System.currentTimeMillis(), 0, connectTimeout, readTimeout, httpContext);
    }

    /**
     * With an HttpContext the worker also takes its host and credentials; without one it gets a
     * null context.
     */
    public HttpDownloadImpl(long id, int type, int connectTimeout,
                                 int readTimeout, HttpContext httpContext) {
        this.id = id;
        this.type = type;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;

        if (httpContext != null) {
            this.worker = new HttpWorker(httpContext.getContext(), this);
            this.worker.setHttpHost(httpContext.getHttpHost());
            this.worker.setCredentials(httpContext.getUserPasswordCred());
        } else {
            this.worker = new HttpWorker(null, this);
        }
    }

    /**
     * Returns the captured name, or null when the header does not match.
     */
    private static String extractFileName(String contentDisposition) {
        String fileName = null;
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                fileName = m.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
        }
        return fileName;
    }

    /**
     * Returns baseName+extension if that file does not exist, else tries baseName-N+extension. N
     * grows by 1 for the first nine tries (-1 to -9), then by a random 1–10, then 1–100, and so on
     * up to 1–100000000. This gives 81 candidates in all, and null is returned if every one
     * already exists.
     */
    private static String findAvailableFile(String baseName, String extension) {
        String expectedName = baseName + extension;
        if (!new File(expectedName).exists()) {
            return expectedName;
        }

        String expectedNamePattern = baseName + "-";
        int i = 1;
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                expectedName = expectedNamePattern + i + extension;
                if (!new File(expectedName).exists()) {
                    return expectedName;
                }
                i += sRandom.nextInt(magnitude) + 1;
            }
        }
        return null;
    }

    private static String guessExtension(String mimeType, boolean isTextMime) {
        String dotExtension = null;

        if (mimeType != null) {
            // Looking for a mime extension
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                dotExtension = "." + extension;
            }
        }

        if (dotExtension == null) {
            if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    dotExtension = ".html";
                } else if (isTextMime) {
                    dotExtension = ".txt";
                }
            } else if (isTextMime) {
                dotExtension = ".bin";
            }
        }

        return dotExtension;
    }

    /**
     * Flushes after every chunk, so bytes on disk track bytesDownloaded. Progress is reported at
     * most once per second, e.g. 250 of 1000 bytes gives 25. Returns 0 on success; on an
     * IOException it returns one of two codes, chosen by SDCardHelper.checkSDCardStatus().
     */
    @Override
    public final int writeData(byte[] data, int length) {
        long now;
        int error = 0;
        try {
            outputStream.write(data, 0, length);
            outputStream.flush();

            bytesDownloaded += length;
            now = SystemClock.elapsedRealtime();

            if (now - lastProgressTime > 1000) {
                lastProgressTime = now;
                if (listener != null) {
                    int progress = (int) (bytesDownloaded * 100 / totalLength);
                    listener.onProgress(bytesDownloaded, progress, this);
                }
            }
        } catch (IOException e) {
            if (SDCardHelper.checkSDCardStatus()) {
                error = 707;
            } else {
                error = 751;
            }
        }
        return error;
    }

    /**
     * The listener is told before the stream is closed; the stream and filePath are then cleared
     * whether or not the download was cancelled.
     */
    @Override
    public final void notifyComplete() {
        if (!cancelled && listener != null) {
            listener.onFinish(this);
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // Ignore
            }
            outputStream = null;
        }
        filePath = null;
    }

    /**
     * Same cleanup as notifyComplete, but reports the worker's error code instead of finishing.
     */
    @Override
    public final void notifyError(int errorCode) {
        if (!cancelled && listener != null) {
            listener.onError(errorCode, this);
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // Ignore
            }
            outputStream = null;
        }
        filePath = null;
    }

    @Override
    public final void onHeaders(long totalLength, String mimeType, 
                  String url, String eTag, String contentDisposition, String location) {
        // A cancelled download creates and opens no file even if headers still arrive.
        if (cancelled) {
            return;
        }

        // When start resumed an existing file, filePath is already set, so naming is skipped and
        // the new bytes are appended to that file.
        if (filePath == null) {
            // The final filename
            String targetFileName;

            // Guess a filename
            // 1. At first, try to get name from Content-Disposition
            String fileName = (contentDisposition != null) ?
                    extractFileName(contentDisposition) : null;

            // Drops any directory part the server sent, e.g. "dir/a.zip" becomes "a.zip".
            if (fileName != null) {
                // Remove the path
                int pos = fileName.lastIndexOf('/') + 1;
                if (pos > 0) {
                    fileName = fileName.substring(pos);
                }
            }
            
            // 2. Second, try to get name from Location Header
            if (fileName == null && location != null) {
                // The decoded Location is used only if it does not end in "/" and has no '?'; a
                // value without any '/' is taken whole.
                String currentName = Uri.decode(location);
                if (currentName != null &&
                        !currentName.endsWith("/") &&
                        currentName.indexOf('?') < 0 ) {
                    // Remove the path
                    int pos = currentName.lastIndexOf('/') + 1;
                    if (pos > 0) {
                        fileName = currentName.substring(pos);
                    } else {
                        fileName = currentName;
                    }
                }
            }
            
            // 3. Third, try to get name from Url if url is not end with "/"
            if (fileName == null) {
                // Unlike Location, a decoded URL containing no '/' is not used here, so the
                // default name applies.
                String currentName = Uri.decode(url);
                if (currentName != null &&
                        !currentName.endsWith("/") &&
                        currentName.indexOf('?') < 0 ) {
                    // Remove the path
                    int pos = currentName.lastIndexOf('/') + 1;
                    if (pos > 0) {
                        fileName = currentName.substring(pos);
                    }
                }
            }

            // 4. Final, use default filename
            if (fileName == null) {
                fileName = "downloadfile";
            }
            // Each run of characters other than letters, digits, '.', '-' and '_' becomes one '_',
            // e.g. "my file (1).zip" becomes "my_file_1_.zip".
            fileName = fileName.replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");

            // Remove extension
            String extensionName = null;
            // The split is at the first dot, so "a.tar.gz" has base "a" and extension ".tar.gz"
            // unless that extension is replaced below.
            int dotIndex = fileName.indexOf('.');
            if (dotIndex < 0) {
                // Guess a extension
                extensionName = guessExtension(mimeType, true);
            } else {
                // Only the last segment is compared with the server's type. If they differ and the
                // MIME map knows an extension for that type, it replaces the name's own extension;
                // otherwise the name's own extension is kept. No server type keeps it too.
                if (mimeType != null) {
                    int lastDotIndex = fileName.lastIndexOf('.');
                    String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(lastDotIndex + 1));
                    if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType)) {
                        extensionName = guessExtension(mimeType, false);
                    }
                }
                if (extensionName == null) {
                    extensionName = fileName.substring(dotIndex);
                }
                // The base name is kept without its extension so that findAvailableFile can put
                // "-N" before the extension.
                fileName = fileName.substring(0, dotIndex);
            }

            String dir = saveDir;
            if (!dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }

            fileName = dir + fileName;
            // A null result means every candidate name is taken, which is handled as an error
            // below.
            targetFileName = findAvailableFile(fileName, extensionName);

            if (targetFileName == null) {
                // Reports the failure, then cancel marks the download cancelled and stops the
                // worker, so no later callback reaches the listener.
                if (!cancelled && listener != null) {
                    listener.onError(705, this);
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
                outputStream = null;
                filePath = null;
                cancel();
                return;
            }

            // The directory is made only after a name is chosen; if it still cannot be made,
            // opening the file below fails and is reported as 701.
            File saveDir = new File(this.saveDir);

            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            filePath = targetFileName;
        }

        // Compares free space on external storage with only the bytes still to come, e.g. a 10 MB
        // total with 4 MB already on disk needs 6 MB free.
        if (SDCardHelper.getAvailableSpace(SDCardHelper.getExternalStorageDirectory())
                >= totalLength - bytesDownloaded) {
            try {
                this.totalLength = totalLength;
                // Resetting the timer here makes the first progress report wait a full second
                // after the file opens.
                lastProgressTime = SystemClock.elapsedRealtime();
                // Append mode puts resumed data after the existing bytes; a new name creates the
                // file.
                outputStream = new FileOutputStream(filePath, true);

                if (listener != null) {
                    listener.onStart(totalLength, mimeType, filePath, eTag, this);
                }
            } catch (FileNotFoundException e) {
                // An open failure is reported, then the download is cancelled just like the naming
                // failure above.
                if (!cancelled && listener != null) {
                    listener.onError(701, this);
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        // Ignore
                    }
                    outputStream = null;
                }
                filePath = null;
                cancel();
                return;
            }

        } else {
            // Insufficient space.
            if (!cancelled && listener != null) {
                listener.onError(707, this);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
                outputStream = null;
            }
            filePath = null;
            cancel();
            return;
        }
    }

    @Override
    public final void cancel() {
        // The flag is set before stopping the worker, so any notifyComplete or notifyError that
        // follows skips the listener.
        cancelled = true;
        worker.cancel();

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // Ignore
            }
            outputStream = null;
        }
        filePath = null;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final void setOnHttpDownloadListener(OnHttpDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void start(String url,String filePath,String referer) {
        // When the storage check fails, 751 is reported and the worker is never started.
        if (SDCardHelper.checkSDCardStatus()) {
            long initialBytes = 0;
            // Check for target file
            File partialFile = new File(filePath);
            this.filePath = null;
            // An existing regular file is resumed: its length becomes the start offset, its path
            // is kept and its parent becomes saveDir. An existing directory is used as saveDir
            // with no preset name.
            if (partialFile.exists()) {
                if (!partialFile.isDirectory()) {
                    // Resume an existing partial file
                    initialBytes = partialFile.length();
                    this.filePath = filePath;
                    filePath = partialFile.getParentFile().getAbsolutePath();
                }
            } else {
                // A missing path without a trailing separator is treated as a file path and cut to
                // its directory, e.g. "/sdcard/dl/a.apk" gives "/sdcard/dl"; the name itself is
                // dropped and chosen later from the headers.
                if (!filePath.endsWith(File.separator)) {
                    filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                }
            }

            this.saveDir = filePath;
            this.bytesDownloaded = initialBytes;
            // The resume offset goes to the worker so the response continues after the bytes
            // already on disk.
            worker.get(url, initialBytes, referer, connectTimeout, readTimeout);
        } else {
            if (!cancelled && listener != null) {
                listener.onError(751, this);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
                outputStream = null;
            }
            this.filePath = null;
        }
    }
}
