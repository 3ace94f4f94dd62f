package com.evlato.api;

import android.net.Uri;

import com.c.a.j;
import com.c.a.q;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a URI through OkHttp, turning the networkPolicy flags into a Cache-Control header.
 */
public class CacheDownloader implements j {
    private final OkHttpClient client;
    private final OkHttpClient.Builder clientBuilder;

    public CacheDownloader(OkHttpClient.Builder builder) {
        clientBuilder = builder;
        client = clientBuilder.build();
    }

    @Override
    public a_2 a(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sends no Cache-Control, which leaves OkHttp's default cache handling.
        if (networkPolicy != 0) {
            // When q.c holds, only the cache is used. Otherwise noCache is added unless q.a holds,
            // and noStore unless q.b holds.
            if (q.c(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!q.a(networkPolicy)) {
                    builder.noCache();
                }
                if (!q.b(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        Request request = builder.build();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        // Any status of 300 or above becomes an exception. The body is closed first so the
        // connection is released.
        if (responseCode >= 300) {
            response.body().close();
            throw new b(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();

        // The stream is returned open for the caller to consume. contentLength is -1 when the
        // server sends no length.
        return new a_2(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }
}
