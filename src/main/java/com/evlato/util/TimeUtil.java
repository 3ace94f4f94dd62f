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

    /**
     * The period word spoken before a 24-hour value, e.g. 9 gives "上午" and 14 gives "下午".
     */
    public static String getHourPeriod(int hour) {
        if (hour < 6) {
            return "凌晨";
        } else if (hour < 9) {
            return "早上";
        } else if (hour < 12) {
            return "上午";
        } else if (hour < 14) {
            return "中午";
        } else if (hour < 18) {
            return "下午";
        }
        return "晚上";
    }
}
