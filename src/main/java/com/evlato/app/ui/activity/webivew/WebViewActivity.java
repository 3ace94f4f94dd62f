/*
 * Creating the screen takes the URL from the intent and a page from the application's shared
 * WebProvider. It attaches the page, loads the URL and adds a WebViewFragment as the first
 * back-stack entry. It also stops any speech from the TtsEngine singleton and clears the web
 * cache. Swipe callbacks stack further fragments with showFragment, and a swipe back pops them
 * until only the first is left, then finishes. The system back key is passed only to the
 * WebViewFragment. The wake lock is held from resume to pause and released again on destroy.
 */
package com.evlato.app.ui.activity.webivew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.app.ui.web.page.WebPage;
import com.evlato.app.ui.web.custom.cache.WebCacheManager;
import com.evlato.util.StatusBarUtils;
import com.evlato.util.swipe.SwipeBackActivity;
import com.evlato.util.swipe.SwipeBackFragment;

/**
 * Hosts a web page from the shared WebProvider inside a swipe-back fragment stack. It keeps the
 * screen on while in the foreground.
 */
public class WebViewActivity extends SwipeBackActivity implements SwipeBackFragment.SwipeBackListener {

    private String url = null;

    public static void start(Activity activity, String url) {
        // Null activities and empty URLs are dropped here, because onCreate loads whatever URL
        // arrives.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, true);

        Bundle extras = getIntent().getExtras();
        url = extras.getString("PARAM_URL");
        setBackgroundColorRes(android.R.color.white);
        webProvider = SpeechApplication.getInstance().getWebProvider();
        WebPage webPage = webProvider.getPageFactory().createPage(false, WebViewActivity.this);
        // The page is attached to the provider before it loads, and both happen before the
        // fragment is added.
        webProvider.attachPage(webPage);
        webPage.load(url, null);
        addFragment(WebViewFragment.newInstance());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My_Tag");
        // acquired on every resume and released on every pause
        wakeLock.setReferenceCounted(false);
        // The engine is a process-wide singleton, so speech started on another screen is stopped
        // when this one opens.
        TtsEngine.getInstance().stop();

        WebCacheManager.getInstance().clearCache();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Returns the parent's setting unchanged.
        return super.isSwipeBackEnabled();
    }

    /**
     * Adds the next fragment on top and hides the current one, so the current one's state survives
     * until the back stack pops. The tag and back-stack name are the class's simple name, so
     * fragments of the same class share a tag.
     */
    private void showFragment(Fragment hideFragment, Fragment showFragment) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.h_fragment_enter,
                R.anim.h_fragment_exit,
                R.anim.h_fragment_pop_enter,
                R.anim.h_fragment_pop_exit
        ).add(R.id.fl_container, showFragment, showFragment.getClass().getSimpleName())
                .hide(hideFragment)
                .addToBackStack(showFragment.getClass().getSimpleName())
                .commit();
    }

    private void addFragment(Fragment showFragment) {
        // Adds the first fragment with no animation. Tagging it by simple class name is what lets
        // onBackPressed find it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, showFragment, showFragment.getClass().getSimpleName()).
                addToBackStack(showFragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so the back key does not pop the stack or finish the activity. It
        // only asks the web fragment to reset and stop.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).resetAndStop();
        }
    }

    //region  SwipeBackListener回调
    @Override
    public void onSwipeFragmentChanged(Fragment currentFragment, Fragment nextFragment) {
        showFragment(currentFragment, nextFragment);
    }

    @Override
    public void onSwipeBack() {
        // One entry means only the first fragment from onCreate is left. Popping it would empty
        // the container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
    //endregion

    //region wakeLock
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the lock on destroy as well as on pause. With reference counting off, this
        // second release leaves the lock unchanged.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    //endregion

    //region  内核对接
    public WebProvider webProvider;
    //endregion
}
