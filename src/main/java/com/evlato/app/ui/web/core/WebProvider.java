package com.evlato.app.ui.web.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evlato.app.ui.web.page.WebPage;
import com.evlato.util.swipe.SwipeBackFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's web pages. It makes them (getPageFactory), keeps them in the order they were opened
 * with the last one current (getTabsManager; one object plays both parts), and passes their events
 * to the one callback set by the screen in front.
 */
public class WebProvider {

    private final List<WebPage> tabs = new ArrayList<>();
    private WebPage currentTab;
    private WebViewCallback callback;

    /**
     * Pages are made for the activity that shows them (createPage), so the provider keeps no
     * context of its own.
     */
    public WebProvider(Context context) {
    }

    public WebProvider getPageFactory() {
        return this;
    }

    public WebProvider getTabsManager() {
        return this;
    }

    /**
     * newWindow is true for a window opened by a page's script, which its opener fills.
     */
    public WebPage createPage(boolean newWindow, Activity activity) {
        return new WebPage(activity, this);
    }

    /**
     * The page becomes the current one.
     */
    public void attachPage(WebPage page) {
        tabs.add(page);
        currentTab = page;
        if (callback != null) {
            callback.onTabAdded(page);
        }
    }

    public WebPage getCurrentTab() {
        return currentTab;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public WebViewCallback getCallback() {
        return callback;
    }

    /**
     * Removes the current page, the one whose screen is going away; the page opened before it
     * becomes current again. With destroy its WebView is destroyed too.
     */
    public void detach(boolean destroy) {
        WebPage tab = currentTab;
        if (tab == null) {
            return;
        }
        tabs.remove(tab);
        currentTab = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
        if (destroy) {
            tab.destroy();
        }
        if (callback != null) {
            callback.onTabRemoved(tab);
        }
    }

    public void applyTextSize() {
        for (WebPage tab : tabs) {
            tab.prepareWebView();
        }
    }

    /**
     * Closes the current page the way a swipe back does: its activity pops the page's fragment,
     * or finishes when it is the last one.
     */
    public void closePage() {
        if (currentTab != null && currentTab.getWebView().getContext() instanceof SwipeBackFragment.SwipeBackListener) {
            ((SwipeBackFragment.SwipeBackListener) currentTab.getWebView().getContext()).onSwipeBack();
        }
    }

    /**
     * Shows nextFragment, made for the current page, over currentFragment.
     */
    public void openFragment(Fragment currentFragment, Fragment nextFragment) {
        if (currentFragment.getActivity() instanceof SwipeBackFragment.SwipeBackListener) {
            ((SwipeBackFragment.SwipeBackListener) currentFragment.getActivity())
                    .onSwipeFragmentChanged(currentFragment, nextFragment);
        }
    }
}
