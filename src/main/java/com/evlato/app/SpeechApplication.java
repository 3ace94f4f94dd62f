package com.evlato.app;

import android.app.Application;
import android.content.Context;

import com.evlato.app.ui.web.core.WebProvider;

/**
 * The application: the one instance and the web provider the screens share.
 */
public class SpeechApplication extends Application {

    private static SpeechApplication instance;

    private WebProvider webProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SpeechApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public WebProvider getWebProvider() {
        return webProvider;
    }

    public void setWebProvider(WebProvider webProvider) {
        this.webProvider = webProvider;
    }
}
