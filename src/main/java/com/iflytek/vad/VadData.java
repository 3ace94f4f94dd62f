package com.iflytek.vad;

/**
 * Filled by VadChecker.checkVAD: status is the VAD event of the last block (5 start point, 8 end
 * point, 10 no speech, 0 nothing new) and volumeLevel its loudness, 0 to 30.
 */
public class VadData {
    public int status;
    public int volumeLevel;
}
