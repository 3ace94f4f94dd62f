/*
 * Holds one shared match-parent layout params object and forwards dip-to-pixel conversion to
 * ViewUtils, which rounds to the nearest pixel.
 */
package com.evlato.util;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 尺寸换算
 */
public class DimensUtils {

    public static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public static int dipToPx(Context context, float dip) {
        return ViewUtils.dipToPx(context, dip);
    }
}
