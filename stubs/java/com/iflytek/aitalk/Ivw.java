// Stand-in for the wake-word engine Ivw: it hears a keyword when the audio carries it as UTF-8 text between <w> and </w>.
package com.iflytek.aitalk;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Ivw {

    /** Heard when the keyword file named at start is missing (the model's own keyword). */
    public static final String KEYWORD = "叮咚叮咚";

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String sGrammarPath = "";
    // audio bytes as Latin-1 chars, so text markers can be found across blocks
    private static final StringBuilder sAudio = new StringBuilder();
    private static boolean sStop;
    private static boolean sEnd;
    private static boolean sResult;

    public static synchronized int JniCreate(String grammarPath, FileDescriptor resFd, long[] offsets) {
        sGrammarPath = grammarPath;
        return 0;
    }

    public static int JniSetParam(int param, int value) {
        return 0;
    }

    public static synchronized void reset() {
        sAudio.setLength(0);
        sStop = false;
        sEnd = false;
        sResult = false;
    }

    public static synchronized int JniAppendData(byte[] data, int len) {
        sAudio.append(new String(data, 0, len, LATIN1));
        Ivw.class.notifyAll();
        return 0;
    }

    public static synchronized int JniEndData() {
        sEnd = true;
        Ivw.class.notifyAll();
        return 0;
    }

    public static synchronized int JniStop() {
        sStop = true;
        Ivw.class.notifyAll();
        return 0;
    }

    public static int JniDestroy() {
        return 0;
    }

    /**
     * Listens until a keyword is heard, the audio ends or the engine is stopped; getResult then
     * tells whether a keyword was heard.
     */
    public static synchronized int JniStart(String keywordFile, String cmdFile) {
        List<String> keywords = readKeywords(sGrammarPath + keywordFile);
        while (!sStop) {
            int begin;
            while ((begin = sAudio.indexOf("<w>")) >= 0) {
                int end = sAudio.indexOf("</w>", begin);
                if (end < 0) {
                    break;
                }
                String word = new String(sAudio.substring(begin + 3, end).getBytes(LATIN1), UTF8);
                sAudio.delete(0, end + 4);
                if (keywords.contains(word)) {
                    sResult = true;
                    return 0;
                }
            }
            if (begin < 0 && sAudio.length() > 3) {
                sAudio.delete(0, sAudio.length() - 3);
            }
            if (sEnd) {
                return 0;
            }
            try {
                Ivw.class.wait();
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return 0;
    }

    public static synchronized boolean getResult() {
        return sResult;
    }

    private static List<String> readKeywords(String file) {
        List<String> keywords = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    keywords.add(line.trim());
                }
            }
            reader.close();
        } catch (IOException e) {
            keywords.add(KEYWORD);
        }
        return keywords;
    }
}
