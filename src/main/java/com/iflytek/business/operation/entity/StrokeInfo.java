/*
 * Stroke reply: the inherited status and description plus one link URL.
 */
package com.iflytek.business.operation.entity;

public class StrokeInfo extends BasicInfo {
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
