// Stand-in for the crash-report service: reports go to the log only.
package com.support.runtime.error.trace.crash.report;

import android.util.Log;

public class CrashReporter {

    public static void report(Throwable throwable) {
        Log.e("CrashReporter", "report", throwable);
    }
}
