/*
 * Sends a chat question over HTTP and turns the XML answer into plain text for a
 * ChatManager.ChatListener. ask stores the listener in the single shared instance, builds a
 * ChatApi proxy through ApiClient and enqueues the call with this object as callback, so Retrofit
 * calls onResponse or onFailure on the main thread. onResponse reads the body, parseResponse pulls
 * the Type and Content elements into a NamedValue, and cleanText strips markup before the listener
 * gets the text. Because the instance and its listener field are shared, each ask replaces the
 * listener that any reply still in flight will reach.
 */
package com.evlato.api.chat;

import android.text.TextUtils;
import android.util.Xml;

import com.evlato.api.ApiClient;
import com.evlato.api.ApiServices;
import com.evlato.info.NamedValue;
import com.evlato.util.AppInfo;
import com.evlato.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatRequestCallback implements Callback<ResponseBody> {

    private static String TAG = "ChatWithXiaoI";

    private static ChatRequestCallback instance = null;

    public static ChatRequestCallback getInstance() {
        if (instance == null) {
            instance = new ChatRequestCallback();
        }
        return instance;
    }

    private Call<ResponseBody> call;
    private ChatManager.ChatListener listener;

    /**
     * Without a network the call is not made, and the listener gets an error right away.
     */
    public void ask(String question, ChatManager.ChatListener listener) {

        this.listener = listener;

        if (AppInfo.getInstance().isNetworkAvailable()) {

            String userId = AppInfo.getInstance().getUserId();
            // A new Retrofit is built for every question; platform and version are fixed query
            // values, and userId comes from AppInfo.
            call = ApiClient.getInstance().createService(ApiServices.ChatApi.class, "https://nlp.xiaoi.com/").ask("android", "74", question, userId);
            call.enqueue(this);
        } else {

            if (this.listener != null) {
                listener.onError("无网络");
            }
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        // Unsuccessful HTTP responses report the status code to the listener as the error.
        if (!response.isSuccessful()) {
            if (listener != null) {
                listener.onError(response.code() + "");
            }
            return;
        }
        try {
            // string() reads the whole body and closes it, so the body can be read only once.
            String responseString = response.body().string();
            NamedValue reply = parseResponse(responseString);
            // When no Response element is found, reply is null and the listener gets neither
            // success nor error.
            if (reply != null) {
                String resultData = cleanText(reply.getValue());
                Logger.log(TAG, "2resultData=" + resultData);

                if (listener != null) {
                    listener.onSuccess(resultData);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.toString());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        if (listener != null) {
            listener.onError(t.toString());
        }
    }


    /***
     * 去除标签并替换回复中的名称
     * @param value 回复内容
     * @return 数据字符串
     */
    private String cleanText(String value) {
        // Null or empty input is returned as is, so onSuccess can receive null.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Removes anything between angle brackets, e.g. "<b>Hi</b> there" becomes "Hi there"; the
        // next step then replaces every occurrence of the first literal with the second.
        String result = value.replaceAll("<[^>]*>", "");
        return result.replaceAll("小i", "朗读大师");
    }

    private NamedValue parseResponse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        try {
            parser.setInput(inputStream, "UTF-8");
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
            // If the parser cannot report its first event, the loop is skipped and null is
            // returned.
            eventType = XmlPullParser.END_DOCUMENT;
        }
        NamedValue reply = null;
        String label = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    label = parser.getName();
                    try {
                        // Each Response element starts a new NamedValue, so when there are several
                        // the last one wins. A Type or Content before any Response finds reply
                        // null, and the caught exception skips that tag. nextText reads the
                        // element's text, e.g. <Type>1</Type><Content>Hi</Content> gives name 1
                        // and value Hi.
                        if (label.equals("Response")) {
                            reply = new NamedValue();
                        } else if (label.equals("Type")) {
                            reply.setName(parser.nextText());
                        } else if (label.equals("Content")) {
                            reply.setValue(parser.nextText());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // A parse error ends the document, keeping what was read before it.
            try {
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        return reply;
    }
}
