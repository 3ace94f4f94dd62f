/*
 * Network recognition callbacks: result bytes marked when last, errors, traffic totals, session
 * start, contact grammar ids and search results.
 */
package com.iflytek.business.speech.msc.interfaces;

/**
 * MSC识别回调
 */
public interface IMscListener {

    void onResult(byte[] data, boolean isLast);

    void onError(int error);

    void setLastTrafficFlow(int totalFlow, int totalTime);

    void onSessionBegin();

    void onContactGrammarID(String id, int errorCode);

    void onSearchResult(byte[] data, int error);
}
