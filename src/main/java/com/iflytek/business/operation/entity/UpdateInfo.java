/*
 * Version-check reply: the urgency of the update as an UpdateType, plus update text, the new
 * version and a download URL. It implements OperationInfo directly instead of extending BasicInfo,
 * so it has no success flag. RunConfigInfo builds on it.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

public class UpdateInfo implements OperationInfo {
    /**
     * Null until set, not NoNeed.
     */
    private UpdateType updateType;
    private String updateInfo;
    private String updateVersion;
    private String downloadUrl;

    public UpdateType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
