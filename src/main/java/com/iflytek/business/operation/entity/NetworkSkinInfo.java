/*
 * Skin list reply: a total count that is set on its own, and a list of NetworkSkinInfoItem that
 * addSkinInfoList appends to.
 */
package com.iflytek.business.operation.entity;

import java.util.ArrayList;

public class NetworkSkinInfo extends BasicInfo {
    private int total;
    /**
     * Starts empty and is never replaced; the getter hands out this same list.
     */
    private ArrayList<NetworkSkinInfoItem> skinInfoList = new ArrayList<NetworkSkinInfoItem>();

    public void addSkinInfoList(NetworkSkinInfoItem item) {
        skinInfoList.add(item);
    }

    public ArrayList<NetworkSkinInfoItem> getSkinInfoList() {
        return skinInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
