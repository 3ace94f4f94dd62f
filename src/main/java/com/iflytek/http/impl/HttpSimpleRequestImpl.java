/*
 * Collects a whole HTTP response body in memory and hands it to a listener. get and post clear the
 * cancelled flag and start an HttpWorker, which calls back through the HttpResponseSink methods.
 * onHeaders allocates a buffer of the announced length, writeData copies chunks into it in order,
 * and notifyComplete delivers the buffer or reports 901 when none exists. Unlike the file
 * download, an instance can be reused after a cancel.
 */
package com.iflytek.http.impl;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpSimpleRequest;
import com.iflytek.http.listener.OnHttpRequestListener;

/**
 * {@link com.iflytek.http.interfaces.HttpSimpleRequest}HttpRequest相关接口的编写
 * 接口{@link com.iflytek.http.impl.HttpResponseSink}处理HttpResponse相关操作的实现
 */
public final class HttpSimpleRequestImpl
        implements HttpResponseSink, HttpSimpleRequest {


    private long id = 0;
    private int type = 0;
    /**
     * Cleared by get and post, so a cancel affects only the request in flight.
     */
    private boolean cancelled;
    private int connectTimeout = 0;
    private int readTimeout = 0;
    private HttpWorker worker = null;

    /**
     * bufferOffset is the next write position and equals the number of bytes received since the
     * last onHeaders.
     */
    private byte[] buffer = null;
    private int bufferOffset = 0;

    private OnHttpRequestListener listener = null;

    public HttpSimpleRequestImpl() {
        this(System.currentTimeMillis(), 0, 0, 0, null);
    }

    /**
     * The id comes from the current wall-clock millis.
     */
    public HttpSimpleRequestImpl(int type, int connectTimeout,
                                 int readTimeout, HttpContext httpContext) {
        this(System.currentTimeMillis(), type, connectTimeout,
                readTimeout, httpContext);
    }

    public HttpSimpleRequestImpl(long id, int type, int connectTimeout,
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

    @Override
    public final int writeData(byte[] data, int length) {
        // A chunk is copied only if it fits in the space left, e.g. buffer 100, offset 90, length
        // 20 returns -1 and copies nothing.
        if (buffer != null && data != null && length >= 0
                && length <= data.length
                && length <= buffer.length - bufferOffset) {
            System.arraycopy(data, 0, buffer, bufferOffset, length);
            bufferOffset += length;
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public final void notifyComplete() {
        if (!cancelled && listener != null) {
            if (buffer != null) {
                // The whole array is passed even if fewer bytes arrived than announced; the
                // unfilled tail stays zero.
                listener.onResult(buffer, this);
            } else {
                // 无响应内容
                listener.onError(901, this);
            }
        }
    }

    @Override
    public final void notifyError(int errorCode) {
        if (!cancelled && listener != null) {
            listener.onError(errorCode, this);
        }
    }

    @Override
    public final void onHeaders(long totalLength, String mimeType, 
                String url, String eTag, String contentDisposition, String location) {
        // The buffer is sized exactly to the announced length. A length of zero or less, or above
        // int range, clears the buffer, so every write fails and completion reports no content.
        if (totalLength > 0 && totalLength <= Integer.MAX_VALUE) {
            try {
                buffer = new byte[(int)totalLength];
            } catch (OutOfMemoryError e) {
                // A failed allocation leaves no buffer, so writes fail and completion reports 901
                // just as for a bad length.
                buffer = null;
            }
            bufferOffset = 0;
        } else {
            buffer = null;
            bufferOffset = 0;
        }
    }

    @Override
    public final void cancel() {
        // The flag is set before stopping the worker, so later completion or error callbacks skip
        // the listener.
        cancelled = true;
        worker.cancel();
    }

    @Override
    public final void get(String url) {
        cancelled = false;
        // Always starts from offset 0 with no referer.
        worker.get(url, 0, null, connectTimeout, readTimeout);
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
    public final void post(String url, byte[] postData) {
        cancelled = false;
        worker.post(url,postData,connectTimeout,readTimeout);
    }

    @Override
    public final void setOnHttpRequestListener(OnHttpRequestListener listener) {
        this.listener = listener;
    }
}
