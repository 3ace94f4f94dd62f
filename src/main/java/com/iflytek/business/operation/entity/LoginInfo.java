/*
 * Login reply: BasicInfo's status and description plus one sid string.
 */
package com.iflytek.business.operation.entity;

public class LoginInfo extends BasicInfo {
    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
