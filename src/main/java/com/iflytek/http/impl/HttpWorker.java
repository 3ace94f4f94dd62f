/*
 * Each get or post builds a fresh thread, applies the stored proxy and credentials, and starts it.
 * The four listener methods forward straight to the sink. Only the latest thread is kept in the
 * field, so cancel reaches just that one.
 */
package com.iflytek.http.impl;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;

/**
 * Runs each transfer of a request on a new HttpDownloadThread (a thread starts once) and passes its
 * callbacks to the sink.
 */
final class HttpWorker implements OnHttpTransListener {
    private Context context;
    private HttpResponseSink sink;
    private HttpHost httpHost;
    private Credentials credentials;
    private HttpDownloadThread thread;

    HttpWorker(Context context, HttpResponseSink sink) {
        this.context = context;
        this.sink = sink;
    }

    /**
     * Read when the next thread is built, so it affects only later requests.
     */
    void setHttpHost(HttpHost httpHost) {
        this.httpHost = httpHost;
    }

    void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    /** The thread uses its own timeouts and sends no referer. */
    void get(String url, long rangeOffset, String referer, int connectTimeout, int readTimeout) {
        // Only url and rangeOffset reach the thread; the last two arguments are fixed.
        newThread().startRange(url, rangeOffset, null, 1, 0);
    }

    void post(String url, byte[] data, int connectTimeout, int readTimeout) {
        newThread().startUpload(url, data, 1, 0);
    }

    void cancel() {
        // Null before the first request, in which case nothing happens.
        if (thread != null) {
            thread.cancel();
        }
    }

    private HttpDownloadThread newThread() {
        thread = new HttpDownloadThread(context, this);
        thread.setProxy(httpHost);
        thread.setCredentials(credentials);
        return thread;
    }

    @Override
    public void onStart(long totalLength, String mimeType, String url, String eTag, String contentDisposition,
            String location) {
        sink.onHeaders(totalLength, mimeType, url, eTag, contentDisposition, location);
    }

    @Override
    public int onReceive(byte[] data, int length) {
        // The sink's return value goes back to the thread: 0 continues, and any other code stops
        // the transfer.
        return sink.writeData(data, length);
    }

    @Override
    public void onComplete() {
        sink.notifyComplete();
    }

    @Override
    public void onError(int errorCode) {
        sink.notifyError(errorCode);
    }
}
