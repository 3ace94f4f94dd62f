/*
 * Adapts the Aitalk3 engine's static calls to the AitalkAccessor contract, so AitalkRecognizer can
 * drive either engine generation through one type. Most methods forward directly. addLexicon is
 * the exception: it turns a plain string array into a list of LexiconInfo entries with consecutive
 * IDs before handing it to Aitalk3.addLexiconList. insertLexicon reuses that same path, and
 * creatAitalkEngine records the context in the inherited mContext before creating the engine.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk3;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.LexiconInfo;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

public class Aitalk3Accessor extends AitalkAccessor {

    /**
     * Returns whatever Aitalk3 reports; addLexicon reads -1 as failure and a value below the list
     * size as a partial add.
     */
    private int addAitalk3LexiconList(String lexiconName, List list) {
        return Aitalk3.addLexiconList(lexiconName, list);
    }

    @Override
    public int addLexicon(String lexiconName, String[] lexiconItems, int startID) {
        // A null name or array is rejected before any engine call, with -1 matching the engine's
        // own failure value.
        if (lexiconName == null || lexiconItems == null) {
            Logging.e("SPEECH_italkAccessor", "addLexicon error name or items");
            return -1;
        }
        List items = new ArrayList();
        int size = lexiconItems.length;
        Logging.d("SPEECH_italkAccessor", "begin add name Lexicon size = " + size);
        // IDs run upward from startID: startID 10 with items {"a","b","c"} yields entries
        // (10,"a"), (11,"b"), (12,"c"). An empty array gives an empty list that is still passed to
        // the engine.
        for (int i = 0; i < size; i++) {
            items.add(new LexiconInfo(startID + i, lexiconItems[i]));
        }
        int ret = addAitalk3LexiconList(lexiconName, items);
        // The count is only logged here; the raw engine value is returned in every case, so
        // callers must do their own partial-add check.
        if (ret == -1) {
            Logging.d("SPEECH_italkAccessor", "add name Lexicon error!");
        } else if (ret < items.size()) {
            Logging.d("SPEECH_italkAccessor", "end add name Lexicon, but not all names are added");
        } else {
            Logging.d("SPEECH_italkAccessor", "end add name Lexicon, all names are added");
        }
        return ret;
    }

    @Override
    public int appendData(byte[] buf, int length) {
        return Aitalk3.appendData(buf, length);
    }

    @Override
    public boolean buildGrammar(byte[] grammar) {
        if (grammar == null) {
            Logging.e("SPEECH_italkAccessor", "buildGrammar null ");
            return false;
        }
        int ret = Aitalk3.buildGrammar(grammar, grammar.length);
        if (ret != 0) {
            Logging.e("SPEECH_italkAccessor", "buildGrammar error=" + ret);
            return false;
        }
        Logging.d("SPEECH_italkAccessor", "buildGrammar Ok");
        return true;
    }

    @Override
    public boolean checkAssetResValid(Context context) {
        return Aitalk3.checkAssetResValid(context);
    }

    @Override
    public boolean copyAssetRes(Context context) {
        return Aitalk3.copyAssetRes(context);
    }

    @Override
    public boolean creatAitalkEngine(Context context) {
        this.mContext = context;
        return Aitalk3.creatAitalk(context);
    }

    @Override
    public int deleteLexicon(String lexiconName, String[] lexiconItems) {
        return 0;
    }

    @Override
    public void destroy() {
        Aitalk3.destory();
    }

    @Override
    public int endData() {
        return Aitalk3.endData();
    }

    @Override
    public int insertLexicon(String lexiconName, String[] lexiconItems, int startID) {
        // Goes through addLexicon, so it shares that method's null checks and ID numbering.
        return addLexicon(lexiconName, lexiconItems, startID);
    }

    @Override
    public void startTalk(String sceneName, IAitalkListener listener) {
        Aitalk3.setScene(sceneName);
        Aitalk3.start(listener);
    }

    @Override
    public void stopTalk() {
        Aitalk3.stop();
    }

    @Override
    public boolean unzipRes(Context context) {
        return Aitalk3.unzipRes(context);
    }
}
