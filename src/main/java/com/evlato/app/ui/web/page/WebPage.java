/*
 * Gives each page its own WebView, set up for script and multiple windows, plus a JavascriptBridge
 * that collects the page's text items once it has loaded. The WebViewClient and WebChromeClient
 * forward page events to the provider's callback, which is looked up on every event and skipped
 * when null. A script that opens a window gets a new WebPage from the provider's page factory.
 * Highlighting and reset talk to the window.evlato object that the bridge's script leaves in the
 * page, and do nothing until that script has run.
 */
package com.evlato.app.ui.web.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlato.app.ui.web.core.FontSizeManager;
import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.app.ui.web.core.WebViewCallback;
import com.evlato.app.ui.web.custom.bridge.JavascriptBridge;

import org.json.JSONObject;

import java.util.Map;

/**
 * One page of the app: a WebView made for the activity that shows it, with the JavaScript bridge
 * that collects its text items. Its events go to the provider's callback.
 */
public class WebPage {

    /**
     * Called on the thread that receives the evaluateJavascript result; id is the item's position
     * as a decimal string, such as "3", or null.
     */
    public interface TabListener {
        /**
         * id is the index of the highlighted item in the page, success false when the text was
         * not found.
         */
        void onComplete(String id, boolean success);
    }

    /**
     * Read again on each event rather than kept as a callback, so a callback set or swapped later
     * on the provider still receives the events.
     */
    private final WebProvider provider;
    private final WebView webView;
    private final JavascriptBridge javascriptBridge;

    /**
     * The WebView is built on the given activity; every client is set here, before any URL is
     * loaded.
     */
    public WebPage(Activity activity, WebProvider provider) {
        this.provider = provider;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        // Needed for the bridge's script and for every evaluateJavascript call below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // window.open reaches onCreateWindow, which opens the new window as a new page.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        javascriptBridge = new JavascriptBridge(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewCallback callback = WebPage.this.provider.getCallback();
                if (callback != null) {
                    callback.onPageStarted(WebPage.this, view, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // collect() first empties the bridge's items, and the script answers
                // asynchronously, so a callback that reads getTextItems() right away sees an empty
                // list.
                javascriptBridge.collect();
                WebViewCallback callback = WebPage.this.provider.getCallback();
                if (callback != null) {
                    callback.onPageFinished(WebPage.this);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewCallback callback = WebPage.this.provider.getCallback();
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebViewCallback callback = WebPage.this.provider.getCallback();
                if (callback != null) {
                    callback.onReceivedTitle(WebPage.this);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The cast requires the opening WebView's context to be an Activity, which holds
                // for WebViews made by this constructor.
                WebPage page = WebPage.this.provider.getPageFactory().createPage(true, (Activity) view.getContext());
                WebPage.this.provider.attachPage(page);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(page.getWebView());
                // The transport must carry the new WebView before the message is sent; the new
                // page then loads what the script opened.
                resultMsg.sendToTarget();
                WebViewCallback callback = WebPage.this.provider.getCallback();
                if (callback != null) {
                    callback.onNewTab(page);
                }
                // True tells the WebView that a window was made and resultMsg was used.
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                WebViewCallback callback = WebPage.this.provider.getCallback();
                if (callback != null) {
                    callback.onCloseWindow(WebPage.this);
                }
            }
        });
    }

    public void load(String url, Map<String, String> headers) {
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public JavascriptBridge getJavascriptBridge() {
        return javascriptBridge;
    }

    /**
     * Applies the settings that may have changed since the page was made: the text size.
     */
    public void prepareWebView() {
        // Call before showing the page so a text size changed elsewhere takes effect.
        webView.getSettings().setTextZoom(FontSizeManager.getTextZoom());
    }

    /**
     * Marks the item with this text in the page and scrolls to it.
     */
    public void highlightText(String text, final TabListener listener) {
        // evaluateJavascript hands back the result as JSON: highlight returns String(i), so
        // finding the fourth item gives "\"3\"", which becomes id "3" with success true. An item
        // that is not found, or a page where window.evlato is missing, gives "null", so id null
        // and success false.
        webView.evaluateJavascript("window.evlato ? evlato.highlight(" + JSONObject.quote(text) + ") : null",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (listener != null) {
                            String id = value == null || "null".equals(value) ? null : value.replace("\"", "");
                            listener.onComplete(id, id != null);
                        }
                    }
                });
    }

    /**
     * Takes the highlight off the item being read.
     */
    public void resetReading() {
        // Does nothing on a page whose script has not yet run.
        webView.evaluateJavascript("window.evlato && evlato.reset()", null);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void destroy() {
        // The view is taken out of its parent first so that a destroyed WebView is not left in the
        // layout.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
