package com.evlato.app.ui.web.custom.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evlato.app.ui.web.custom.bridge.callback.JavascriptHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Joins a page's script to the app. After a page has loaded, collect() runs SCRIPT in it: the
 * script gathers the page's text items (headings, paragraphs, list items...) in reading order,
 * hands them to onTextItems and leaves window.evlato behind for highlighting and handlers.
 */
public class JavascriptBridge {

    /**
     * The name under which the page's script reaches this object.
     */
    public static final String NAME = "EvlatoBridge";

    private static final String SCRIPT = "(function () {"
            + "var nodes = document.querySelectorAll('h1,h2,h3,h4,h5,h6,p,li,td,pre,blockquote');"
            + "var items = [], els = [], marked = null, oldColor = '';"
            + "for (var i = 0; i < nodes.length; i++) {"
            + "  var t = (nodes[i].innerText || '').trim();"
            + "  var inside = els.some(function (e) { return e.contains(nodes[i]); });"
            + "  if (t && !inside) { items.push(t); els.push(nodes[i]); }"
            + "}"
            + "window.evlato = {"
            + "  highlight: function (text) {"
            + "    this.reset();"
            + "    var i = items.indexOf(text);"
            + "    if (i < 0) { return null; }"
            + "    marked = els[i]; oldColor = marked.style.backgroundColor;"
            + "    marked.style.backgroundColor = '#ffe082';"
            + "    marked.scrollIntoView({block: 'center'});"
            + "    return String(i);"
            + "  },"
            + "  reset: function () {"
            + "    if (marked) { marked.style.backgroundColor = oldColor; marked = null; }"
            + "  },"
            + "  handlers: {"
            + "    getSource: function (expression) { return String(eval(expression)); }"
            + "  }"
            + "};"
            + NAME + ".onTextItems(JSON.stringify(items));"
            + "})();";

    private final WebView webView;

    private volatile List<String> textItems = Collections.emptyList();

    public JavascriptBridge(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, NAME);
    }

    /**
     * Forgets the items of the previous page and runs the script in the loaded one.
     */
    public void collect() {
        textItems = Collections.emptyList();
        webView.evaluateJavascript(SCRIPT, null);
    }

    /**
     * Called by the page's script, on a thread of the WebView, with the items as a JSON array.
     */
    @JavascriptInterface
    public void onTextItems(String json) {
        List<String> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A malformed reply counts as a page without text.
            items.clear();
        }
        textItems = items;
    }

    /**
     * Never null: empty until the page's script has answered.
     */
    public List<String> getTextItems() {
        return textItems;
    }

    /**
     * Calls handler name of the page's script with data; the handler's reply, as JSON, goes to
     * javascriptHandler. "null" comes back when the script or the handler is missing.
     */
    public void callHandler(String name, String data, final JavascriptHandler javascriptHandler) {
        String script = "window.evlato && evlato.handlers[" + JSONObject.quote(name) + "]("
                + JSONObject.quote(data) + ")";
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (javascriptHandler != null) {
                    javascriptHandler.onResult(value);
                }
            }
        });
    }
}
