package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnHttpRequestListener;

/** One GET or POST whose whole reply body is handed to the listener. */
public interface HttpSimpleRequest {
    void cancel();

    void get(String url);

    long getId();

    int getType();

    void post(String url, byte[] postData);

    void setOnHttpRequestListener(OnHttpRequestListener listener);
}
