/*
 * Hands out 200 ms alpha fades from one shared instance: show goes from 0 to 1 and hide from 1 to
 * 0. Each call builds a new Animation, so callers don't share a running animation.
 */
package com.evlato.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Show and hide animations of the channel bar.
 */
public class FadeAnimations {

    private static FadeAnimations instance;

    public static synchronized FadeAnimations getInstance() {
        if (instance == null) {
            instance = new FadeAnimations();
        }
        return instance;
    }

    public Animation getShowAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        return animation;
    }

    public Animation getHideAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        return animation;
    }
}
