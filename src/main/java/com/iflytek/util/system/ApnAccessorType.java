package com.iflytek.util.system;

/** How the device reaches the network; the name is sent as the request's "ap". */
public enum ApnAccessorType {
    WIFI, WAP, NET, UNKNOWN
}
