package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

import java.util.ArrayList;

/** News categories; the two lists are aligned by index. */
public class NewsSourceOrCategory implements OperationInfo {
    public ArrayList<String> mNameList = new ArrayList<String>();
    public ArrayList<String> mIdList = new ArrayList<String>();
}
