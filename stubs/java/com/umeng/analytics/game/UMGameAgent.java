// Stand-in for the UMeng game analytics service: records nothing.
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {

    public static void init(Context context) {
    }
}
