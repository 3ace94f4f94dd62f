/*
 * An OkHttp interceptor that logs each request and resends it with X-Requested-With set to
 * XMLHttpRequest, replacing any value already set for that header. In ApiClient it is installed
 * only on Picasso's client.
 */
package com.evlato.api;

import com.evlato.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 公共请求头拦截
public class RequestHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Logger.log("CommonInterceptor", "CommonInterceptor ->intercept()");
        Request request = chain.request();
        Request newRequest = request.newBuilder()
                .method(request.method(), request.body())
                .header("X-Requested-With", "XMLHttpRequest")
                .url(request.url())
                .build();
        return chain.proceed(newRequest);
    }
}
