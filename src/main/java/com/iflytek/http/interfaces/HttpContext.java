package com.iflytek.http.interfaces;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.Credentials;

/** What a request needs from its environment: a context, the proxy and its credentials (both may be null). */
public interface HttpContext {
    Context getContext();

    HttpHost getHttpHost();

    Credentials getUserPasswordCred();
}
