/*
 * Local recognition result that crosses processes in a Parcel. writeToParcel writes the sentence
 * id, the confidence and the slot count, then each slot's name, id array and text array. The
 * Parcel constructor reads these back in exactly that order, so both sides must change together.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地识别的一条结果: 句子id, 可信度和各个槽
 */
public class AitalkResult implements Parcelable {

    public static final Parcelable.Creator<AitalkResult> CREATOR = new AitalkResultCreator();

    public int mSentenceId;
    public int mConfidence;
    public List<Slot> mSlotList;

    public AitalkResult(int sentenceId, int confidence, int slotCount) {
        mSentenceId = sentenceId;
        mConfidence = confidence;
        mSlotList = new ArrayList<Slot>(slotCount);
    }

    public AitalkResult(Parcel in) {
        // A capacity of 0 only sets the starting size; the list grows as slots are read.
        this(in.readInt(), in.readInt(), 0);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readString();
            mSlotList.add(new Slot(name, in.createIntArray(), in.createStringArray()));
        }
    }

    public void AddSlot(String slotName, int itemCount, int[] itemIds, String[] itemTexts) {
        mSlotList.add(new Slot(slotName, itemIds, itemTexts));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mSentenceId);
        out.writeInt(mConfidence);
        // The count goes before the slots so the reader knows how many to read; for two slots it
        // writes 2 and then two name, ids, texts triples.
        out.writeInt(mSlotList.size());
        for (Slot slot : mSlotList) {
            out.writeString(slot.mSlotName);
            out.writeIntArray(slot.mItemIds);
            out.writeStringArray(slot.mItemTexts);
        }
    }
}
