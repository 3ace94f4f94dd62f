/*
 * Immutable result of one recognition. Every field is public final and set once in the
 * constructor, so a result can be shared without copying.
 */
package com.iflytek.business.speech;

/**
 * 一条识别结果: engineType 1 为本地, 16 为联网; xmlDoc 为结果的完整xml
 */
public class RecognizerResult {

    public final String version;
    public final int confidence;
    public final int engineType;
    public final String focus;
    public final String rawtext;
    public final String xmlDoc;

    public RecognizerResult(String version, int confidence, int engineType, String focus,
            String rawtext, String xmlDoc) {
        this.version = version;
        this.confidence = confidence;
        this.engineType = engineType;
        this.focus = focus;
        this.rawtext = rawtext;
        this.xmlDoc = xmlDoc;
    }
}
