package com.evlato.app.ui.web.custom.cache;

import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.app.ui.web.page.WebPage;

/**
 * Clears the web pages' cache. All WebViews of the app share one cache, so it is cleared through
 * the current page's WebView; with no page open there is nothing to clear.
 */
public class WebCacheManager {

    private static WebCacheManager instance;

    public static WebCacheManager getInstance() {
        if (instance == null) {
            instance = new WebCacheManager();
        }
        return instance;
    }

    public void clearCache() {
        WebProvider provider = SpeechApplication.getInstance().getWebProvider();
        WebPage tab = provider != null ? provider.getTabsManager().getCurrentTab() : null;
        if (tab != null) {
            tab.getWebView().clearCache(true);
        }
    }
}
