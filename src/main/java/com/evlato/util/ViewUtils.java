/*
 * Small helpers for hit-testing views, setting compound or image drawables, and converting dip to
 * pixels. They do nothing when given a null view.
 */
package com.evlato.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View 工具
 */
public class ViewUtils {

    /**
     * Whether the screen point (x, y) lies inside the view. A null view is never hit.
     */
    public static boolean isTouchInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Bounds are the view's on-screen origin plus its size, so x and y must be raw screen
        // coordinates. For example, a 100x50 view at (20, 300) contains (119, 349) but not (120,
        // 349).
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(x, y);
    }

    /**
     * Shows the drawable on the left of the text view's text.
     */
    public static void setDrawable(TextView view, Drawable drawable) {
        if (view != null && drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
            // first. Any top, right and bottom drawables are cleared.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            view.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public static void setDrawable(TextView view, int resId) {
        if (view != null) {
            setDrawable(view, view.getResources().getDrawable(resId));
        }
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static void setIcon(TextView view, int resId) {
        setDrawable(view, resId);
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
