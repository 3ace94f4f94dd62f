// Stand-in for the banner ad service: shows nothing, adds nothing to the container.
package com.evlato.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class AdsMangers {

    public static void showBannerAD(Activity activity, ViewGroup container, int position) {
    }
}
