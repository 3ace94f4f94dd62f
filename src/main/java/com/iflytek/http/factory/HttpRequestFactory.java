/*
 * Static factory that builds download and simple request objects from connect and read timeouts
 * plus an HttpContext. Each kind comes in two forms, with or without a caller-supplied long
 * request id.
 */
package com.iflytek.http.factory;

import com.iflytek.http.impl.HttpDownloadImpl;
import com.iflytek.http.impl.HttpSimpleRequestImpl;
import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.interfaces.HttpSimpleRequest;

public class HttpRequestFactory {
    // the first argument is not passed on to the download request
    public static HttpDownload newDownloadRequestInstance(int type, int iConnectTimeout, int iReadTimeout,
        HttpContext httpContext) {
        return new HttpDownloadImpl(iConnectTimeout, iReadTimeout, httpContext);
    }
    
    public static HttpDownload newDownloadRequestInstance(long requestId, int type, int iConnectTimeout,
        int iReadTimeout, HttpContext httpContext) {
        // Here type is forwarded along with requestId, which lets the caller fix the id itself.
        return new HttpDownloadImpl(requestId, type, iConnectTimeout, iReadTimeout, httpContext);
    }
    
    public static HttpSimpleRequest newSimpleRequestInstance(int type, int iConnectTimeout, int iReadTimeout,
        HttpContext httpContext) {
        // Unlike the download overload without an id, this one does pass type on.
        return new HttpSimpleRequestImpl(type, iConnectTimeout, iReadTimeout, httpContext);
    }
    
    public static HttpSimpleRequest newSimpleRequestInstance(long requestId, int type, int iConnectTimeout,
        int iReadTimeout, HttpContext httpContext) {
        // Same as above, but the caller supplies the requestId.
        return new HttpSimpleRequestImpl(requestId, type, iConnectTimeout, iReadTimeout, httpContext);
    }
}
