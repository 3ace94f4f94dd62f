/*
 * Immutable pair of a lexicon word and its id, both fixed at construction and exposed through
 * getters only.
 */
package com.iflytek.business.speech.aitalk.interfaces;

/**
 * 词典中的一个词条及其id
 */
public class LexiconInfo {
    private int mId;
    private String mWord;

    public LexiconInfo(int id, String word) {
        mId = id;
        mWord = word;
    }

    public int getId() {
        return mId;
    }

    public String getWord() {
        return mWord;
    }
}
