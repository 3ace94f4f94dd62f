package com.evlato.read;

import com.evlato.api.ApiClient;
import com.evlato.stub.StubServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * The stand-in server for ApiClient, and a wait for ApiClient's answers.
 */
final class Net {

    static StubServer start() throws IOException {
        StubServer server = StubServer.start(0);
        System.setProperty("evlato.server", "http://127.0.0.1:" + server.port());
        // ApiClient points two of its clients at the server when it is made: a fresh one is made.
        ReflectionHelpers.setStaticField(ApiClient.class, "mInstance", null);
        return server;
    }

    /** Waits (up to 30 s) for ApiClient's calls to end, then runs the callbacks they posted to the main thread. */
    static void answer() throws InterruptedException {
        OkHttpClient client = ReflectionHelpers.getStaticField(ApiClient.class, "okHttpClient");
        for (int i = 0; i < 3000 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
