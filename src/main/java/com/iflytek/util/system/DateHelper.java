package com.iflytek.util.system;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getDate() {
        return getDate(new Date());
    }

    /** The given time as "yyyy-MM-dd HH:mm:ss". */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
