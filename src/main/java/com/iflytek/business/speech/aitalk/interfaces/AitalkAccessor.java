/*
 * Abstract contract for a local recognition engine. It groups resource setup (checking, copying
 * and unzipping assets, creating the engine), grammar and lexicon edits, audio input through
 * appendData and endData, and session control through startTalk with an IAitalkListener, stopTalk
 * and destroy. This class never sets mContext.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.content.Context;

/**
 * 本地识别引擎的统一接口, Aitalk3Accessor 与 Aitalk4Accessor 各自实现
 */
public abstract class AitalkAccessor {

    protected Context mContext;

    public abstract int addLexicon(String lexiconName, String[] lexiconItems, int startID);

    public abstract int appendData(byte[] buf, int length);

    public abstract boolean buildGrammar(byte[] grammar);

    public abstract boolean checkAssetResValid(Context context);

    public abstract boolean copyAssetRes(Context context);

    public abstract boolean creatAitalkEngine(Context context);

    public abstract int deleteLexicon(String lexiconName, String[] lexiconItems);

    public abstract void destroy();

    public abstract int endData();

    public abstract int insertLexicon(String lexiconName, String[] lexiconItems, int startID);

    public abstract void startTalk(String sceneName, IAitalkListener listener);

    public abstract void stopTalk();

    public abstract boolean unzipRes(Context context);
}
