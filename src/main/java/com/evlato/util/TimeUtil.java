package com.evlato.util;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeUtil {

    public static boolean isSameMinute(long time1, long time2) {
        return time1 / DateUtils.MINUTE_IN_MILLIS == time2 / DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Date and time in the device's locale and 12/24-hour setting.
     */
    public static String formatTime(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
