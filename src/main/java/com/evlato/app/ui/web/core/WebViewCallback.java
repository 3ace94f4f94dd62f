package com.evlato.app.ui.web.core;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.evlato.app.ui.web.page.WebPage;

/**
 * Page events of the provider's pages, delivered to the screen that is showing them.
 */
public interface WebViewCallback {

    /**
     * The page's script opened a new window; tab is already the provider's current tab.
     */
    void onNewTab(WebPage tab);

    void onReceivedTitle(WebPage tab);

    void onProgressChanged(WebView view, int newProgress);

    void onPageStarted(WebPage tab, WebView view, Bitmap favicon);

    void onPageFinished(WebPage tab);

    void onCloseWindow(WebPage tab);

    void onTabAdded(WebPage tab);

    void onTabRemoved(WebPage tab);

    void onTabSelected(WebPage tab);

    void onTabUpdated(WebPage tab);
}
