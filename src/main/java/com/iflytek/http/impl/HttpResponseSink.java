package com.iflytek.http.impl;

/** Receives what an HttpWorker transfers. */
interface HttpResponseSink {
    void onHeaders(long totalLength, String mimeType, String url, String eTag, String contentDisposition,
            String location);

    /** Returns 0, or an error code that stops the transfer. */
    int writeData(byte[] data, int length);

    void notifyComplete();

    void notifyError(int errorCode);
}
