package com.iflytek.http.impl;

/** Callbacks of HttpDownloadThread, on its own thread. */
interface OnHttpTransListener {
    void onStart(long totalLength, String mimeType, String url, String eTag, String contentDisposition,
            String location);

    /** Returns 0 to go on, otherwise the error code that stops the transfer. */
    int onReceive(byte[] data, int length);

    void onComplete();

    void onError(int errorCode);
}
