/*
 * Holds one access point's settings as plain strings, as ApnManager reads them from the APN table;
 * the port stays text. The constructor sets every value, and with no setters the values are only
 * read afterwards.
 */
package com.iflytek.util.system;

/** An access point: its name, proxy host and port, and login. */
public class APNEntity {
    private String apn;
    private String proxy;
    private String port;
    private String user;
    private String password;

    public APNEntity(String apn, String proxy, String port, String user, String password) {
        this.apn = apn;
        this.proxy = proxy;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getApn() {
        return apn;
    }

    public String getProxy() {
        return proxy;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
