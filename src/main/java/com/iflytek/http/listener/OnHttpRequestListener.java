/*
 * Receives a simple request's outcome: an error code, or the whole reply body.
 */
package com.iflytek.http.listener;

import com.iflytek.http.interfaces.HttpSimpleRequest;

public interface OnHttpRequestListener {
    void onError(int errorCode, HttpSimpleRequest request);

    void onResult(byte[] data, HttpSimpleRequest request);
}
