/*
 * Holds speech-synthesis settings as a mutable value object: Chinese and English speaker ids,
 * effect, speed, pitch, volume, a type value, two engine-related strings and an Android audio
 * stream type. The six-argument constructor stores its arguments as given, but setSpeed and
 * setPitch rescale a 0–100 input before storing it, so each getter returns whatever form was
 * stored last. Volume, type and the two strings are not covered by that constructor and keep their
 * declared defaults until their setters run.
 */
package com.iflytek.client.speech.impl;

import android.media.AudioManager;

/**
 * 语音合成参数
 */
public class TtsParam {
    String TAG = "TtsParam";
    private int mRoleCn = 0;
    private int mRoleEn = 0;
    private int mEffect = 0;
    /**
     * Holds the stored, not the 0–100, value: setSpeed(0) gives -32768, setSpeed(50) gives
     * 655*50-32768 = -18, setSpeed(100) gives 32732, and getSpeed returns that number. setPitch
     * maps pitch the same way.
     */
    private int mSpeed = 0;
    private int mPitch = 0;
    private int mVolume = 0;
    private int mTtsType = 0;
    private String mMscRole = "vixy";
    private String mMscEngine = "vivi21";
    /**
     * Defaults to the music stream; only the constructor and setStreamType change it.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;


    /**
     * 默认无参构造方法
     */
    public TtsParam() {

    }

    /**
     * 有参构造方法
     * @param roleCn 中文发音人
     * @param roleEn 英文发音人
     * @param effect 音效
     * @param speed 语速
     * @param pitch 语调
     * @param streamType 音频流类型
     */
    public TtsParam(int roleCn, int roleEn, int effect, int speed, int pitch,
                    int streamType) {
        mRoleCn = roleCn;
        mRoleEn = roleEn;
        mEffect = effect;
        mSpeed = speed;
        mPitch = pitch;
        mStreamType = streamType;
    }

    public int getRoleCn() {
        return mRoleCn;
    }

    public int getRoleEn() {
        return mRoleEn;
    }

    public int getEffect() {
        return mEffect;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getPitch() {
        return mPitch;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int mVolume) {
        this.mVolume = mVolume;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setRoleCn(int roleCn) {
        mRoleCn = roleCn;
    }

    public void setRoleEn(int roleEn) {
        mRoleEn = roleEn;
    }

    public void setEffect(int effect) {
        mEffect = effect;
    }

    /**
     * 设置语速，参数为0~100
     */
    public void setSpeed(int speed) {
        // 映射到 -32768 ~ 32732
        mSpeed = 655 * speed - 32768;
    }

    /**
     * 设置语调，参数为0~100
     */
    public void setPitch(int pitch) {
        // 映射到 -32768 ~ 32732
        mPitch = 655 * pitch - 32768;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public int getTtsType() {
        return mTtsType;
    }

    public void setTtsType(int ttsType) {
        mTtsType = ttsType;
    }

    public String getMscRole() {
        return mMscRole;
    }

    public void setMscRole(String mscRole) {
        mMscRole = mscRole;
    }

    public String getMscEngine() {
        return mMscEngine;
    }

    public void setMscEngine(String mscEngine) {
        mMscEngine = mscEngine;
    }
}
