/*
 * Rebuilds AitalkResult objects from a Parcel and allocates typed AitalkResult arrays for
 * Android's Parcelable unmarshalling.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

final class AitalkResultCreator implements
		Parcelable.Creator<AitalkResult> {
	@Override
	public final AitalkResult createFromParcel(Parcel paramParcel) {
		return new AitalkResult(paramParcel);
	}

	@Override
	public final AitalkResult[] newArray(int size) {
		return new AitalkResult[size];
	}
}
