/*
 * Reply to a fee query: a fee URL, a fee type and a fee description, all plain strings, added to
 * BasicInfo's success flag and description. Nothing is validated, and unset fields are null.
 */
package com.iflytek.business.operation.entity;

public class FeeInfo extends BasicInfo {
    private String feeUrl;
    private String feeType;
    private String feeDesc;

    public String getFeeUrl() {
        return feeUrl;
    }

    public void setFeeUrl(String feeUrl) {
        this.feeUrl = feeUrl;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getFeeDesc() {
        return feeDesc;
    }

    public void setFeeDesc(String feeDesc) {
        this.feeDesc = feeDesc;
    }
}
