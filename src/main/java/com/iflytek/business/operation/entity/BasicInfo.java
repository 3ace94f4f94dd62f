package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

/** Status and description of a reply; the other replies add their fields. */
public class BasicInfo implements OperationInfo {
    private boolean successful;
    private String desc;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
