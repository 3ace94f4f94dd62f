/*
 * Run-config reply built on UpdateInfo, so it holds the update type, update text, version and
 * download URL along with six strings of its own: user info, ads title, ads content, a system
 * message, sid and uid. Because UpdateInfo does not extend BasicInfo, this reply has no success
 * flag or description.
 */
package com.iflytek.business.operation.entity;

public class RunConfigInfo extends UpdateInfo {
    private String userInfo;
    private String adsTitle;
    private String adsContent;
    private String sysMessage;
    private String sid;
    private String uid;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public void setAdsTitle(String adsTitle) {
        this.adsTitle = adsTitle;
    }

    public String getAdsContent() {
        return adsContent;
    }

    public void setAdsContent(String adsContent) {
        this.adsContent = adsContent;
    }

    public String getSysMessage() {
        return sysMessage;
    }

    public void setSysMessage(String sysMessage) {
        this.sysMessage = sysMessage;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
