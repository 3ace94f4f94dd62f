/*
 * Recommendation reply: a time string and a list of RecommendItem that addRecommendItem appends
 * to.
 */
package com.iflytek.business.operation.entity;

import java.util.ArrayList;

public class RecommendInfo extends BasicInfo {
    private String time;
    /**
     * Starts empty; getRecommendItems returns this same list.
     */
    private ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();

    public void addRecommendItem(RecommendItem item) {
        items.add(item);
    }

    public ArrayList<RecommendItem> getRecommendItems() {
        return items;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
