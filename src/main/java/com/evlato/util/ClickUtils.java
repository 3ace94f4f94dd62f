/*
 * Blocks repeat taps by turning a view's clickable flag off and back on after a delay;
 * disableClick uses 1000 ms.
 */
package com.evlato.util;

import android.view.View;

import com.support.runtime.error.trace.crash.report.CrashReporter;

public class ClickUtils {


    public static void disableClickFor(final View view, int millis) {
        view.setClickable(false);
        // Each call posts its own re-enable, so the earliest one wins: calls at 0 and 500 ms, each
        // for 1000 ms, make the view clickable again at 1000 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    view.setClickable(true);
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
            }
        }, millis);
    }

    public static void disableClick(View target) {
        disableClickFor(target, 1000);
    }

}
