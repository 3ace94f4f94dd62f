package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnHttpDownloadListener;

/** A download to a file, resuming a partial one. */
public interface HttpDownload {
    void cancel();

    long getId();

    int getType();

    void setOnHttpDownloadListener(OnHttpDownloadListener listener);

    void start(String url, String filePath, String referer);
}
