package com.evlato.app.ui.web.core;

import com.evlato.util.PrefsUtils;

/**
 * The text size of web pages, stored as the index into webview_text_size_names. Index 2 is the
 * normal size ("正常"); each step changes the text zoom by 20%.
 */
public class FontSizeManager {

    public static int getFontSizeIndex() {
        return PrefsUtils.getInt("webview_font_size_index", 2);
    }

    public static void setFontSizeIndex(int index) {
        PrefsUtils.putInt("webview_font_size_index", index);
    }

    public static int getTextZoom() {
        return 100 + (getFontSizeIndex() - 2) * 20;
    }
}
