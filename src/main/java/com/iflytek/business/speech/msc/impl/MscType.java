/*
 * name() on a constant gives its value, so sms gives "sms".
 */
package com.iflytek.business.speech.msc.impl;

/**
 * MSC会话类型, 名字即参数值
 */
public enum MscType {
    keyword, other, sms, url, contact
}
