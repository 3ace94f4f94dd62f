// Stand-in for the MSC cloud speech library: no network, QTTS turns the text into PCM computed from it, QISR/QMSP answer from the uploaded words.
package com.iflytek.msc;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MSC {
    private static final String[] SPEEDS = {"x-slow", "slow", "medium", "fast", "x-fast"};
    private static boolean sTtsInit;
    private static int sTtsSamples;
    private static String sTtsText;
    private static int sTtsPos;
    private static int sTtsUp;
    private static int sTtsDown;

    public static int QTTSInit(byte[] params) {
        sTtsInit = true;
        return 0;
    }

    public static int QTTSFini() {
        sTtsInit = false;
        return 0;
    }

    // "spd=x-slow" .. "spd=x-fast" gives 4800 .. 1600 samples (16 kHz) per character
    public static char[] QTTSSessionBegin(byte[] params, MSCSessionInfo info) {
        info.qttsErrCode = sTtsInit ? 0 : 10111;
        if (!sTtsInit) {
            return null;
        }
        String p = new String(params);
        sTtsSamples = 3200;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (p.contains("spd=" + SPEEDS[i] + ",") || p.endsWith("spd=" + SPEEDS[i])) {
                sTtsSamples = 4800 - 800 * i;
            }
        }
        sTtsText = null;
        sTtsUp = 0;
        sTtsDown = 0;
        // Every TTS session gets the same fixed id here, unlike the cloud library, which issues a
        // distinct id for each session; the QTTS calls that take the id then ignore it.
        return "tts-session".toCharArray();
    }

    public static int QTTSTextPut(char[] sessionId, byte[] text) {
        try {
            sTtsText = new String(text, "GB2312");
        } catch (UnsupportedEncodingException e) {
            return 10106;
        }
        sTtsPos = 0;
        sTtsUp += text.length;
        return 0;
    }

    // One character per call; synth status 1 while more follows, 2 with the last one
    public static byte[] QTTSAudioGet(char[] sessionId, MSCSessionInfo info) {
        if (sTtsText == null || sTtsPos >= sTtsText.length()) {
            info.qttsErrCode = 10132;
            return null;
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
        byte[] audio = pcm(sTtsText.charAt(sTtsPos++), sTtsSamples);
        sTtsDown += audio.length;
        info.qttsSynthStatus = sTtsPos < sTtsText.length() ? 1 : 2;
        return audio;
    }

    public static char[] QTTSAudioInfo(char[] sessionId) {
        return ("ced=" + sTtsPos).toCharArray();
    }

    public static int QTTSSessionEnd(char[] sessionId, byte[] hints) {
        sTtsText = null;
        return 0;
    }

    public static int QTTSGetParam(char[] sessionId, byte[] param, MSCSessionInfo info) {
        String name = new String(param).trim();
        info.qttsParamValue = String.valueOf(name.equals("upflow") ? sTtsUp : sTtsDown).toCharArray();
        return 0;
    }

    // 16-bit little-endian PCM: a tone whose pitch follows the character, silence for spaces and punctuation
    static byte[] pcm(char c, int samples) {
        byte[] out = new byte[samples * 2];
        if (Character.isLetterOrDigit(c)) {
            double step = 2 * Math.PI * (200 + c % 40 * 10) / 16000;
            for (int i = 0; i < samples; i++) {
                short s = (short) (8000 * Math.sin(step * i));
                out[2 * i] = (byte) s;
                out[2 * i + 1] = (byte) (s >> 8);
            }
        }
        return out;
    }

    // ---- QISR / QMSP: recognition answers from the words uploaded, heard as UTF-8 text between
    // <w> and </w> in loud 16-bit PCM; silence gives 10118, a word not uploaded no result.
    private static final int ERROR_NO_SPEECH = 10118;
    private static final int ERROR_NO_MATCH = 20005;
    private static final int SPEECH_LEVEL = 1000;
    private static boolean sIsrInit;
    private static String sUploadName = "";
    private static String[] sUploaded = new String[0];
    private static ByteArrayOutputStream sIsrAudio = new ByteArrayOutputStream();
    private static boolean sIsrJson;
    private static boolean sIsrEnded;

    public static int QISRInit(byte[] params) {
        sIsrInit = true;
        return 0;
    }

    public static int QISRFini() {
        sIsrInit = false;
        return 0;
    }

    public static int QMSPLogin(byte[] user, byte[] password, byte[] params) {
        // The user, password and params are all ignored here, and login succeeds whenever QISRInit
        // has run, whereas the real library logs in to the cloud service with them.
        return sIsrInit ? 0 : 10111;
    }

    public static int QMSPLogOut() {
        return 0;
    }

    public static byte[] QMSPUploadData(byte[] name, byte[] data, int length, byte[] params, MSCSessionInfo info) {
        info.qmspErrCode = 0;
        return upload(name, data, length);
    }

    public static byte[] QISRUploadData(char[] sessionId, byte[] name, byte[] data, int length, byte[] params, MSCSessionInfo info) {
        info.qisrErrCode = 0;
        return upload(name, data, length);
    }

    // the new grammar id names the data and its number of entries, e.g. "contacts-3"
    private static byte[] upload(byte[] name, byte[] data, int length) {
        sUploadName = new String(name).trim();
        String text = utf8(data, length).replace("\0", "").trim();
        sUploaded = text.length() == 0 ? new String[0] : text.split("\n");
        return (sUploadName + "-" + sUploaded.length).getBytes();
    }

    public static byte[] QMSPSearch(byte[] params, byte[] text, MSCSessionInfo info) {
        String query = utf8(text, text.length).replace("\0", "");
        StringBuilder names = new StringBuilder();
        for (String entry : sUploaded) {
            if (entry.length() > 0 && query.contains(entry)) {
                names.append("<name>").append(entry).append("</name>");
            }
        }
        info.qmspErrCode = names.length() > 0 ? 0 : ERROR_NO_MATCH;
        if (names.length() == 0) {
            return null;
        }
        return xml(query, "<object>" + names + "</object>");
    }

    public static char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo info) {
        info.qisrErrCode = sIsrInit ? 0 : 10111;
        if (!sIsrInit) {
            return null;
        }
        sIsrJson = new String(params).contains("rst=json");
        sIsrAudio.reset();
        sIsrEnded = false;
        info.qisrRecogStatus = 1;
        // Recognition sessions also share one fixed id, and the grammar argument is ignored:
        // results come only from the last uploaded word list.
        return "isr-session".toCharArray();
    }

    public static int QISRAudioWrite(char[] sessionId, byte[] data, int length, int status, MSCSessionInfo info) {
        sIsrAudio.write(data, 0, length);
        sIsrEnded = status == 4;
        info.qisrErrCode = 0;
        return 0;
    }

    // Result status 5 (over) once the audio has ended: the uploaded word the audio carries, or none.
    public static byte[] QISRGetResult(char[] sessionId, MSCSessionInfo info) {
        info.qisrErrCode = 0;
        info.qisrRsltStatus = sIsrEnded ? 5 : 2;
        if (!sIsrEnded) {
            return null;
        }
        byte[] audio = sIsrAudio.toByteArray();
        boolean speech = false;
        for (int f = 0; f + 320 <= audio.length && !speech; f += 320) {
            long sum = 0;
            for (int i = f; i < f + 320; i += 2) {
                sum += Math.abs((short) ((audio[i] & 0xff) | (audio[i + 1] << 8)));
            }
            speech = sum / 160 >= SPEECH_LEVEL;
        }
        if (!speech) {
            info.qisrErrCode = ERROR_NO_SPEECH;
            return null;
        }
        String heard = new String(audio, StandardCharsets.ISO_8859_1);
        int begin = heard.indexOf("<w>");
        int end = begin < 0 ? -1 : heard.indexOf("</w>", begin);
        String word = end < 0 ? "" : utf8(heard.substring(begin + 3, end).getBytes(StandardCharsets.ISO_8859_1), end - begin - 3);
        if (word.length() == 0 || !Arrays.asList(sUploaded).contains(word)) {
            return null;
        }
        if (sIsrJson) {
            return ("{\"ws\":[{\"cw\":[{\"w\":\"" + word + "\"}]}]}").getBytes(StandardCharsets.UTF_8);
        }
        return xml(word, "");
    }

    public static int QISRSessionEnd(char[] sessionId, byte[] hints) {
        sIsrAudio.reset();
        return 0;
    }

    public static int QISRGetParam(char[] sessionId, byte[] param, MSCSessionInfo info) {
        String name = new String(param).trim();
        info.qisrParamValue = String.valueOf(name.startsWith("upflow") ? sIsrAudio.size() : 0).toCharArray();
        return 0;
    }

    private static String utf8(byte[] data, int length) {
        return new String(data, 0, length, StandardCharsets.UTF_8);
    }

    private static byte[] xml(String rawtext, String more) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><rawtext>" + rawtext
                + "</rawtext><result><focus>" + sUploadName + "</focus>" + more + "</result></result>")
                .getBytes(StandardCharsets.UTF_8);
    }
}
