/*
 * News reply held in public, mutable fields: a status flag and six string lists. Whoever fills it
 * must add exactly one element to every list for each item, or the indexes of later items drift
 * apart.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

import java.util.ArrayList;

/** News items; all lists are aligned by index. */
public class News implements OperationInfo {
    public boolean mStatus;
    public ArrayList<String> mNewsIdList = new ArrayList<String>();
    public ArrayList<String> mSourceList = new ArrayList<String>();
    public ArrayList<String> mTitleList = new ArrayList<String>();
    public ArrayList<String> mContentList = new ArrayList<String>();
    public ArrayList<String> mMarkTitleList = new ArrayList<String>();
    public ArrayList<String> mMarkContentList = new ArrayList<String>();
}
