/*
 * Reply to an about query: a time, a title and a link URL, all kept as strings next to the success
 * flag and description inherited from BasicInfo.
 */
package com.iflytek.business.operation.entity;

public class AboutInfo extends BasicInfo {
    private String time;
    private String title;
    private String linkUrl;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
