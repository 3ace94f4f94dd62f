package com.evlato.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Show and hide animations of the channel bar.
 */
public class AnimationUtils2 {

    private static AnimationUtils2 instance;

    public static synchronized AnimationUtils2 getInstance() {
        if (instance == null) {
            instance = new AnimationUtils2();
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
