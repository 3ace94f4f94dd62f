/*
 * PcmRecorder passes the same buffer on every call, so copy the first len bytes to keep them.
 */
package com.iflytek.client.recorder;

/**
 * 录音数据回调, recordTime 为已录音频的时长(毫秒)
 */
public interface PcmRecordListener {

    void onRecordData(byte[] data, int len, long recordTime);
}
