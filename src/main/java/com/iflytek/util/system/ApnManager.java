package com.iflytek.util.system;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Reads the preferred access point from the platform's APN table. */
public class ApnManager {
    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private Context mContext;

    public ApnManager(Context context, SimInfoManager simInfoManager) {
        mContext = context;
    }

    /** Null when there is none or the platform does not let the app read it. */
    public APNEntity getDefaultAPN() {
        Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(PREFER_APN_URI, null, null, null, null);
        } catch (SecurityException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        APNEntity apn = null;
        if (cursor.moveToFirst()) {
            apn = new APNEntity(cursor.getString(cursor.getColumnIndex("apn")),
                    cursor.getString(cursor.getColumnIndex("proxy")),
                    cursor.getString(cursor.getColumnIndex("port")),
                    cursor.getString(cursor.getColumnIndex("user")),
                    cursor.getString(cursor.getColumnIndex("password")));
        }
        cursor.close();
        return apn;
    }

    /** A "wap" access point (by the APN or, failing that, the network's extra info) is WAP, any other NET. */
    public ApnAccessorType getAPNType() {
        APNEntity apn = getDefaultAPN();
        String name = apn != null ? apn.getApn() : new ConnectionManager(mContext).getNetworkExtraInfo();
        if (name == null) {
            return ApnAccessorType.UNKNOWN;
        }
        return name.toLowerCase().contains("wap") ? ApnAccessorType.WAP : ApnAccessorType.NET;
    }
}
