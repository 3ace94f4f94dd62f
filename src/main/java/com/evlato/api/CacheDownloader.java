/*
 * A Picasso Downloader that fetches images with OkHttp, turning Picasso's network policy flags
 * into an OkHttp CacheControl for each request. load runs synchronously on the caller's thread and
 * rejects status codes of 300 and above with a ResponseException. Otherwise it hands Picasso the
 * body stream, with a flag telling whether OkHttp answered from its cache.
 */
package com.evlato.api;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class CacheDownloader implements Downloader {
    private final OkHttpClient client;
    private final OkHttpClient.Builder clientBuilder;

    /**
     * The client is built once here from the given builder, so later changes to the builder do not
     * reach it.
     */
    public CacheDownloader(OkHttpClient.Builder builder) {
        clientBuilder = builder;
        client = clientBuilder.build();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sets no CacheControl, which leaves caching to OkHttp and the response
        // headers.
        if (networkPolicy != 0) {
            // When offline-only, only the cache is used. Otherwise noCache is added unless the disk
            // cache may be read, and noStore unless it may be written.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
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
        okhttp3.Response response = client.newCall(request).execute();
        int responseCode = response.code();
        // Unfollowed redirects and all error codes land here; the body is closed first so the
        // connection is released before throwing.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();

        // Picasso now owns the stream and must close it; contentLength is -1 when the server sent
        // no length.
        return new Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        // Only a cache configured on the builder is closed; without one, shutdown does nothing.
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
