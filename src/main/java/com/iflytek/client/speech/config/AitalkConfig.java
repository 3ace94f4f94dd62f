/*
 * Copies the menu and talktemp grammar files from assets into app storage and supplies the id
 * bases that recognition results are decoded against. It also registers contact and app name lists
 * with an ISpeechRecognizer, and can build grammars from bnf files in assets. ResultsAnalyser
 * reads the same id ranges, so a change to a base or range here changes how ids are classified
 * there.
 */
package com.iflytek.client.speech.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AitalkConfig {

    private final static String TAG = "ViaFly_AitalkManager";

    // assets中语法文件目录
    private static final String ASSET_GRAMMAR_DIR = "aitalk4/grammar/";

    // <contact>的1, 2, 3, …起始值
    public static final int MAIN_CONTACT_BASE = 50000;

    // <apps>的id起始值
    public static final int MAIN_APP_BASE = 90000;

    // <contact>的列表名字
    public static final String AITALK4_LIST_CONTACT = "<contact>";
    // <apps>的列表名字
    public static final String AITALK4_LIST_APP = "<apps>";

    // 列表名字，多个选择时
    public static final String AITALK4_LIST_SELECTS = "<selects>";

    // id区别号
    protected static final int MAIN_CALL_FRONT = 10010;
    /**
     * These ids are classified in ResultsAnalyser.getAitalkResults: 10010 and 10011 become a call,
     * 10020 and 10021 a message, and 10030 an app launch, while any first-slot id below 10010 is
     * read as a selection.
     */
    protected static final int MAIN_CALL_MIDDLE = 10011;
    protected static final int MAIN_SMS_FRONT = 10020;
    protected static final int MAIN_SMS_MIDDLE = 10021;
    protected static final int MAIN_OPEN_APP = 10030;

    // 场景
    // menu: 主菜单场景
    public final static String SCENE_MAIN = "menu";
    // talktemp: 语句模板
    public final static String SCENE_TMEP_SELECT = "talktemp";

    // 语法拷贝到目标文件夹
    public static boolean initGrammarFile(Context context) {
        boolean ret = false;
        // The targets are placed in the parent of the files directory, as the entries menu and
        // talktemp.
        String head = context.getFilesDir().getParent() + "/";
        // Because of &&, the talktemp copy is skipped when the menu copy fails, so true means both
        // copies succeeded.
        ret = copyAssetsToData(context, ASSET_GRAMMAR_DIR + SCENE_MAIN, head + SCENE_MAIN)
                && copyAssetsToData(context, ASSET_GRAMMAR_DIR + SCENE_TMEP_SELECT,
                        head + SCENE_TMEP_SELECT);
        return ret;
    }

    private static boolean copyAssetsToData(Context context, String srcFileName, String destFileName) {
        boolean ret;
        // 先删除
        File fnew = new File(destFileName);
        // The delete result is only logged, so the copy runs whether or not an old file existed.
        ret = fnew.delete();
        Logging.d(TAG, "copyAssetsToData delete old:" + destFileName + " ret=" + ret);
        // The copy's result alone is the method's result, because ret is overwritten here.
        ret = FileManager.copyAssetFile(context, destFileName, srcFileName);
        Logging.d(TAG, "copyAssetsToData " + destFileName + " ret=" + ret);
        return ret;
    }

    /** 更新联系人列表 */
    public static int updateContactLexicon(ISpeechRecognizer sp, String[] contacts) {
        // The contact ids start at 50000, and ResultsAnalyser maps a first-slot id from 50000 up
        // to 89999 to the contacts focus.
        return sp.addLexicon(AITALK4_LIST_CONTACT, contacts, AitalkConfig.MAIN_CONTACT_BASE);
    }

    /** 更新应用列表 */
    public static int updateAppLexicon(ISpeechRecognizer sp, String[] apps) {
        // Ids from 90000 upward are mapped back to the app focus with a launch operation.
        return sp.addLexicon(AITALK4_LIST_APP, apps, AitalkConfig.MAIN_APP_BASE);
    }

    /**
     * 从assets中的bnf文件构建主菜单和选择语法，返回选择语法的构建结果
     */
    @Deprecated
    public static boolean initGrammar(ISpeechRecognizer sp, Context context) {
        boolean ret;
        final String BNFFILE_MAIN = ASSET_GRAMMAR_DIR + "grammar_menu.bnf";
        final String BNFFILE_SELECTS = ASSET_GRAMMAR_DIR + "grammar_select.bnf";

        // The menu grammar's build result is discarded; only the select grammar's result is logged
        // and returned.
        sp.buildGrammar(readGrammarFile(context, BNFFILE_MAIN));
        ret = sp.buildGrammar(readGrammarFile(context, BNFFILE_SELECTS));
        if (ret == true) {
            Logging.d(TAG, "initGrammar sms ok");
        } else {
            Logging.e(TAG, "initGrammar sms error");
        }

        return ret;
    }

    private static byte[] readGrammarFile(Context context, String filename) {
        byte[] ret = null;
        try {
            InputStream file = context.getAssets().open(filename, AssetManager.ACCESS_BUFFER);
            // The buffer is sized from available() and filled by a single read. On an IOException
            // the error is reported and null is returned, and initGrammar passes that null on to
            // buildGrammar.
            ret = new byte[file.available()];
            file.read(ret);
            file.close();
        } catch (IOException e) {
            CrashReporter.report(e);
        }
        return ret;
    }
}
