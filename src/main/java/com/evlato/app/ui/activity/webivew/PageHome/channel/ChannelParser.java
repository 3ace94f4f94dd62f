/*
 * Turns the rank API's JSON text into a list of ChannelInfo by reading the array at data.apps.data
 * and copying five string fields from each entry. The returned list is never null: a missing
 * level, an empty array or JSON that fails to parse all yield an empty list.
 */
package com.evlato.app.ui.activity.webivew.PageHome.channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evlato.data.model.ChannelInfo;

/**
 * rank item parser
 */

public class ChannelParser {

    public static List<ChannelInfo> parseChannels(final String resultData,int channelType){
        List<ChannelInfo> data = new ArrayList<>();

        try {
        JSONObject result = new JSONObject(resultData);
        // optJSONObject returns null for a missing or non-object value, so each level is checked
        // before the parser descends into it.
        JSONObject dataObject = result.optJSONObject("data");
        JSONObject appsObject = dataObject != null ? dataObject.optJSONObject("apps") : null;
        JSONArray apps = appsObject != null ? appsObject.optJSONArray("data") : null;
        if (apps != null && apps.length() > 0){
            for (int i = 0; i < apps.length(); ++i){
                JSONObject object = apps.optJSONObject(i);

                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.url = object.optString("url");
                channelInfo.title = object.optString("title");
                channelInfo.description = object.optString("description");
                channelInfo.author = object.optString("author");
                channelInfo.thumb = object.optString("thumb");
                // A positive channelType is stamped on every item. Zero or less keeps each entry's
                // own channelType from the JSON, and optInt gives 0 if that key is absent.
                if (channelType >0)
                    channelInfo.channelType = channelType;
                else
                    channelInfo.channelType = object.optInt("channelType");
                data.add(channelInfo);
            }
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
