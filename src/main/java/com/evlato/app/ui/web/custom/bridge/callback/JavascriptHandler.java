package com.evlato.app.ui.web.custom.bridge.callback;

/**
 * Receives the reply of a handler of the page's script.
 */
public interface JavascriptHandler {

    void onResult(Object data);
}
