/*
 * Reads the subscriber ID and the device ID through one TelephonyManager, which the constructor
 * fetches. Each getter turns a SecurityException, thrown when the app lacks phone-state
 * permission, into null, so callers must handle null.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.telephony.TelephonyManager;

/** SIM and device identifiers; null where the platform refuses them. */
public class SimInfoManager {
    private TelephonyManager mTelephonyManager;

    public SimInfoManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getIMSINumber() {
        try {
            return mTelephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getDeviceId() {
        try {
            return mTelephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
