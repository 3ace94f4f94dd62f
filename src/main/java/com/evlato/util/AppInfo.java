/*
 * Answers app-wide questions from the application context: package version, network state, a
 * persisted random user id, and pins home-screen shortcuts. One lazily created instance is shared
 * through getInstance, and every call looks its facts up afresh. Of all these, only the user id is
 * stored. isRemoteChannelEnabled and isNetworkAvailable both just return isNetworkConnected.
 */
package com.evlato.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.activity.webivew.WebviewHomeActivity;

import java.util.UUID;

/**
 * App and device facts: version, network, user id, desktop shortcuts.
 */
public class AppInfo {

    private static final String ACTION_SHORTCUT = "com.evlato.MainHomeActivity.action.Shortcut";

    private static AppInfo instance;

    /**
     * Synchronized so that two threads making the first call at once still end up with a single
     * instance.
     */
    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    private Context getContext() {
        return SpeechApplication.getContext();
    }

    /**
     * The remote channel list is loaded whenever the network is up.
     */
    public boolean isRemoteChannelEnabled() {
        return isNetworkConnected();
    }

    /**
     * Flag 0 asks for no extra package details. If this app's own package isn't found, the trace
     * is printed and null is returned, which the version getters turn into 0 and an empty name.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public String getUserId() {
        // The id is kept under key user_id. A random UUID with its dashes removed gives 32 hex
        // characters, and later calls read the stored value instead of making a new one.
        String userId = PrefsUtils.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            PrefsUtils.putString("user_id", userId);
        }
        return userId;
    }

    /**
     * Pins a desktop shortcut whose intent brings the url back to the home activity.
     */
    public void addShortcut(String title, Bitmap icon, String url) {
        // The url is both the intent's data and the shortcut id, so asking again for the same url
        // uses the same id.
        Intent intent = new Intent(ACTION_SHORTCUT, Uri.parse(url), getContext(), WebviewHomeActivity.class);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(getContext(), url)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        // No callback is passed, so the user's accept or decline is not reported back.
        ShortcutManagerCompat.requestPinShortcut(getContext(), shortcut, null);
    }
}
