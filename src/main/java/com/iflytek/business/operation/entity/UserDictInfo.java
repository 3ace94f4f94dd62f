/*
 * User dictionary reply: the inherited status plus a dictionary URL.
 */
package com.iflytek.business.operation.entity;

public class UserDictInfo extends BasicInfo {
    private String dictUrl;

    public String getDictUrl() {
        return dictUrl;
    }

    public void setDictUrl(String dictUrl) {
        this.dictUrl = dictUrl;
    }
}
