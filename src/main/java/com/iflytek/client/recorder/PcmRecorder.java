/*
 * The constructor opens the microphone for 16 kHz mono 16-bit PCM. startRecording then runs a
 * reader thread that passes each 20 ms block, with the elapsed time, to the current listener. The
 * volatile mRunning flag links the caller and the reader: release clears it, waits up to one
 * second, then stops and frees the device.
 */
package com.iflytek.client.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 16k 16bit 单声道录音器: startRecording 后由读线程把每块音频交给监听器
 */
public class PcmRecorder {

    private static final int SAMPLE_RATE = 16000;
    // 每次读取 20ms 的音频
    private static final int READ_SIZE = SAMPLE_RATE * 2 / 50;

    private AudioRecord mAudioRecord;
    private PcmRecordListener mListener;
    private Thread mReadThread;
    private volatile boolean mRunning = false;

    /**
     * Throws IllegalStateException when the device cannot be opened.
     */
    public PcmRecorder() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(size, READ_SIZE * 4));
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // Frees the native recorder before throwing, because the caller never gets an object
            // to release.
            mAudioRecord.release();
            throw new IllegalStateException("AudioRecord init failed");
        }
    }

    public void setRecordListener(PcmRecordListener listener) {
        mListener = listener;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public void startRecording() {
        mAudioRecord.startRecording();
        // If the device did not enter the recording state, no thread starts and the call returns
        // without an error.
        if (!isRecording()) {
            return;
        }
        mRunning = true;
        mReadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[READ_SIZE];
                long total = 0;
                while (mRunning) {
                    int len = mAudioRecord.read(buffer, 0, buffer.length);
                    // A zero or negative count ends the loop, and the listener is not told.
                    if (len <= 0) {
                        break;
                    }
                    total += len;
                    // Read into a local once so that a concurrent setRecordListener(null) cannot
                    // change it between the check and the call.
                    PcmRecordListener listener = mListener;
                    if (listener != null && mRunning) {
                        // Elapsed ms = bytes × 1000 / 32000; the first 640-byte block gives 20.
                        listener.onRecordData(buffer, len, total * 1000 / (SAMPLE_RATE * 2));
                    }
                }
            }
        }, "PcmRecorder");
        mReadThread.start();
    }

    public boolean isRecording() {
        return mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Stops the read thread, waiting for its last block, then frees the device.
     */
    public void release() {
        mRunning = false;
        // Skips the join when called on the reader thread itself, which would otherwise wait on
        // itself.
        if (mReadThread != null && mReadThread != Thread.currentThread()) {
            try {
                mReadThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (isRecording()) {
            mAudioRecord.stop();
        }
        mAudioRecord.release();
    }
}
