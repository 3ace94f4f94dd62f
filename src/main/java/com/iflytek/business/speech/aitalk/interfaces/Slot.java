/*
 * Keeps references to the caller's arrays in public mutable fields, so later changes to those
 * arrays show here.
 */
package com.iflytek.business.speech.aitalk.interfaces;

/**
 * 识别结果的一个槽: 候选词条的id与文本, 下标一一对应
 */
public class Slot {
    public String mSlotName;
    public int[] mItemIds;
    public String[] mItemTexts;

    public Slot(String slotName, int[] itemIds, String[] itemTexts) {
        mSlotName = slotName;
        mItemIds = itemIds;
        mItemTexts = itemTexts;
    }
}
