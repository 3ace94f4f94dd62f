/*
 * Routes a question to an answer, stores both the question and the reply in ChatDatabase, and
 * reports progress through SpeechCallback. A few fixed phrases are handled specially. The
 * weather-forecast phrase is rewritten with the current city and then asked online. The two
 * location phrases are answered locally from a location lookup. The current-time phrase is asked
 * online, or answered from the device clock when there is no network. All other text is saved and
 * sent to ChatManager unchanged.
 */
package com.evlato.app.speech;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.evlato.app.SpeechApplication;
import com.evlato.app.content.ResultParser;
import com.evlato.app.ui.activity.chat.data.LocationCallbacks;
import com.evlato.app.ui.activity.chat.data.LocationInfo;
import com.evlato.app.ui.activity.chat.data.LocationLookup;
import com.evlato.api.chat.ChatManager;
import com.evlato.db.ChatDatabase;
import com.evlato.info.ChatMessage;
import com.evlato.util.AppInfo;
import com.evlato.util.TimeUtil;

public class SpeechDispatcher {

    public static int MODE_SPEAK = 1;

    public static int MODE_SILENT = 2;

    private static SpeechDispatcher instance;

    private SpeechDispatcher() {
    }

    public static SpeechDispatcher getInstance() {
        if (instance == null) {
            instance = new SpeechDispatcher();
        }
        return instance;
    }

    /**
     * Null or empty text does nothing. For a plain question, the callback gets onEnd and then
     * onResult(true, text) right away, and later onEnd and onResult(false, answer) when the reply
     * arrives.
     */
    public void dispatch(Activity activity, String text, int mode, long id, SpeechCallback callback, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            if (text.equals("天气预报")) {
                callback.onStart();
                LocationLookup.getInstance().request(new LocationCallbacks.LocationListener() {

                    @Override
                    public void onResult(LocationInfo place) {
                        if (place != null) {
                            // The question that is stored and asked is the composed phrase, so a
                            // city "X" gives "X天气预报" rather than the original text.
                            String content = String.format("%s天气预报", place.city);
                            saveQuestion(content, id, callback);
                            requestOnlineAnswer(content, id, callback);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else if (text.equals("现在位置") || text.equals("我的位置")) {
                callback.onStart();
                // The question is saved before the lookup, so it appears in the chat even if no
                // location comes back.
                saveQuestion(text, id, callback);
                LocationLookup.getInstance().request(new LocationCallbacks.LocationListener() {

                    @Override
                    public void onResult(LocationInfo place) {
                        if (place != null) {
                            // The stored reply is the address wrapped by toTextJsonAlt, while the
                            // callback receives the plain address.
                            String content = ResultParser.getInstance().toTextJsonAlt(place.address);
                            saveReply(content, id, callback);
                            callback.onResult(false, place.address);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } else if (text.equals("现在时刻")) {
                callback.onStart();
                saveQuestion(text, id, callback);
                if (AppInfo.getInstance().isNetworkConnected()) {
                    requestOnlineAnswer(text, id, callback);
                } else {
                    //返回离线内容
                    String content = TimeUtil.formatTime(SpeechApplication.getContext(), System.currentTimeMillis());
                    // The offline answer is the current time formatted by TimeUtil. It is stored
                    // as JSON, while the callback gets the plain text.
                    String json = ResultParser.getInstance().toTextJsonAlt(content);
                    saveReply(json, id, callback);
                    callback.onResult(false, content);
                }
            } else {
                // Any other non-empty text is saved and asked online without calling onStart
                // first.
                saveQuestion(text, id, callback);
                requestOnlineAnswer(text, id, callback);
            }
        }
    }

    /**
     * Stores the user's side through toTextJson with 0 as the fourth argument, then fires onEnd
     * and onResult(true, text). saveReply stores replies with 1 and fires only onEnd.
     */
    private void saveQuestion(String text, long id, SpeechCallback callback) {
        ChatMessage message = new ChatMessage(0L, ResultParser.getInstance().toTextJson(text), System.currentTimeMillis(), 0, 1L, id);
        ChatDatabase.getInstance().insert(message);
        callback.onEnd();
        callback.onResult(true, text);
    }

    private void saveReply(String json, long id, SpeechCallback callback) {
        ChatMessage message = new ChatMessage(0L, json, System.currentTimeMillis(), 1, 1L, id);
        ChatDatabase.getInstance().insert(message);
        callback.onEnd();
    }

    /**
     * On success, the answer is stored and then reported as a non-question result. On error, only
     * onError fires, with a fixed message asking the user to check the network, and no reply is
     * stored.
     */
    private void requestOnlineAnswer(String content, long id, SpeechCallback callback) {
        ChatManager.getInstance().ask(content, new ChatManager.ChatListener() {
            @Override
            public void onSuccess(String text) {
                String json = ResultParser.getInstance().toTextJsonAlt(text);
                saveReply(json, id, callback);
                callback.onResult(false, text);
            }

            @Override
            public void onError(String errMsg) {
                callback.onError("网络出错，请检查网络");
            }
        });
    }

    public interface SpeechCallback {
        void onStart();

        void onError(String description);

        void onResult(boolean isQuestion, String text);

        void onEnd();
    }
}
