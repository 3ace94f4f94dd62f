/*
 * One recommended entry with a title, a summary and a link URL. Unlike the replies, it does not
 * extend BasicInfo, so it carries no success flag or description.
 */
package com.iflytek.business.operation.entity;

public class RecommendItem {
    private String title;
    private String summary;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
