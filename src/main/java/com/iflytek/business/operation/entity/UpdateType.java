package com.iflytek.business.operation.entity;

/** needupdate of a reply: anything but "1" (Recommend) or "2" (Force) is NoNeed. */
public enum UpdateType {
    NoNeed, Recommend, Force
}
