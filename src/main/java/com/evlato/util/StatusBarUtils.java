/*
 * Colours an activity's status bar and chooses light or dark status-bar icons.
 */
package com.evlato.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * Lets the content draw under a transparent status bar; dark status bar icons when darkText.
     */
    public static void setTranslucent(Activity activity, boolean darkText) {
        setStatusBarColor(activity, Color.TRANSPARENT, darkText);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean darkText) {
        Window window = activity.getWindow();
        // The translucent-status flag is cleared and the bar-background flag added, because the
        // window draws the colour set next only in that state.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // Only the light-status-bar bit is changed; other visibility flags already on the decor
        // view are kept.
        int flags = decor.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
