/*
 * Receives a download's events: its start with total length, MIME type, file path and ETag,
 * progress as bytes and percent, its finish, or an error code.
 */
package com.iflytek.http.listener;

import com.iflytek.http.interfaces.HttpDownload;

public interface OnHttpDownloadListener {
    void onStart(long totalLength, String mimeType, String filePath, String eTag, HttpDownload download);

    void onProgress(long bytesDownloaded, int progress, HttpDownload download);

    void onFinish(HttpDownload download);

    void onError(int errorCode, HttpDownload download);
}
