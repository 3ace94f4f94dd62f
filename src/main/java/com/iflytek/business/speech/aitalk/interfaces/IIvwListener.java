/*
 * Wake-up callbacks: one for a wake result and one carrying an error code.
 */
package com.iflytek.business.speech.aitalk.interfaces;

/**
 * 唤醒回调
 */
public interface IIvwListener {

    void onIvwResult();

    void onIvwError(int error);
}
