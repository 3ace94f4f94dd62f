/*
 * Carries a shortcut's url, label and icon resource id between components as a Parcelable.
 */
package com.evlato.info;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutInfo implements Parcelable {
    public String url;
    public String label;

    public int iconRes;


    public static final Parcelable.Creator<ShortcutInfo> CREATOR
            = new Parcelable.Creator<ShortcutInfo>() {

        @Override
        public ShortcutInfo createFromParcel(Parcel source) {
            ShortcutInfo info = new ShortcutInfo();
            // Fields must be read in the order writeToParcel writes them: label, url, then
            // iconRes. Swapping label and url here would silently exchange the two values.
            info.label = source.readString();
            info.url = source.readString();
            info.iconRes = source.readInt();
            return info;
        }

        @Override
        public ShortcutInfo[] newArray(int size) {
            return new ShortcutInfo[size];
        }
    };


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(url);
        dest.writeInt(iconRes);
    }
}
