/*
 * Adapts the Aitalk4 engine's static calls to the AitalkAccessor contract used by
 * AitalkRecognizer. Unlike the Aitalk3 adapter, lexicon items reach the engine as a raw array with
 * a start ID, and deletion is forwarded to the engine. The two lexicon entry points differ only in
 * the final flag given to Aitalk4.addLexiconItem.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

public class Aitalk4Accessor extends AitalkAccessor {

    @Override
    public int addLexicon(String lexiconName, String[] lexiconItems, int startID) {
        // Same call as insertLexicon except for the last argument, which is true here and false
        // there.
        return Aitalk4.addLexiconItem(lexiconName, lexiconItems, startID, true);
    }

    @Override
    public int appendData(byte[] buf, int length) {
        return Aitalk4.appendData(buf, length);
    }

    @Override
    public boolean buildGrammar(byte[] grammar) {
        // A null grammar is refused here so that grammar.length below cannot throw.
        if (grammar == null) {
            Logging.e("SPEECH_italkAccessor", "buildGrammar null ");
            return false;
        }
        int ret = Aitalk4.buildGrammar(grammar, grammar.length);
        if (ret != 0) {
            Logging.e("SPEECH_italkAccessor", "RebuildGrammar error" + ret);
            return false;
        }
        Logging.d("SPEECH_italkAccessor", "RebuildGrammar Ok");
        return true;
    }

    @Override
    public boolean checkAssetResValid(Context context) {
        return Aitalk4.checkAssetResValid(context);
    }

    @Override
    public boolean copyAssetRes(Context context) {
        return Aitalk4.copyAssetRes(context);
    }

    @Override
    public boolean creatAitalkEngine(Context context) {
        // The context is kept in the inherited mContext before the engine is created with it.
        this.mContext = context;
        return Aitalk4.creatAitalk(context);
    }

    @Override
    public int deleteLexicon(String lexiconName, String[] lexiconItems) {
        return Aitalk4.deleteLexiconItem(lexiconName, lexiconItems);
    }

    @Override
    public void destroy() {
        Aitalk4.destory();
    }

    @Override
    public int endData() {
        return Aitalk4.endData();
    }

    @Override
    public int insertLexicon(String lexiconName, String[] lexiconItems, int startID) {
        return Aitalk4.addLexiconItem(lexiconName, lexiconItems, startID, false);
    }

    @Override
    public void startTalk(String sceneName, IAitalkListener listener) {
        Aitalk4.setScene(sceneName);
        Aitalk4.start(listener);
    }

    @Override
    public void stopTalk() {
        Aitalk4.stop();
    }

    @Override
    public boolean unzipRes(Context context) {
        return false;
    }
}
