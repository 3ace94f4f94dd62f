package com.evlato.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shared pieces of the app's dialogs.
 */
public class DialogUtils {

    /**
     * A clear window background, so a dialog shows only its own layout.
     */
    public static Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
