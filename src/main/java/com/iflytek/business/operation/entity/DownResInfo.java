/*
 * Reply to a resource download query, adding only a download URL to the inherited status and
 * description.
 */
package com.iflytek.business.operation.entity;

public class DownResInfo extends BasicInfo {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
