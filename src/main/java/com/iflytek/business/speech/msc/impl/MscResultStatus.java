/*
 * Result states: none yet, some available, finished, or error.
 */
package com.iflytek.business.speech.msc.impl;

public enum MscResultStatus {
    noResult, hasResult, resultOver, error
}
