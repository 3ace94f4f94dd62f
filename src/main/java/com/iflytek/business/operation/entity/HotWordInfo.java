/*
 * Reply to a hot-word query carrying a time, a link URL and upgrade text as strings beside the
 * inherited status. Setters store values unchecked, so any field left unset reads as null.
 */
package com.iflytek.business.operation.entity;

public class HotWordInfo extends BasicInfo {
    private String time;
    private String linkUrl;
    private String upgradeInfo;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
