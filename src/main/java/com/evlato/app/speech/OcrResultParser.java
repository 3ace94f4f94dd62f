/*
 * Turns the three OCR response formats into Group, Category and Catalog objects for
 * ImageEngineManager, with one method per engine. Each method builds a fresh result and reads the
 * status code with optInt, so a missing field counts as 0. The list is filled only on success, and
 * parse errors are printed rather than thrown. The caller therefore always gets a non-null object,
 * which may be only partly filled.
 */
package com.evlato.app.speech;

import android.text.TextUtils;

import com.evlato.info.Catalog;
import com.evlato.info.Category;
import com.evlato.info.Group;
import com.evlato.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the JSON results returned by the OCR services.
 */
public class OcrResultParser {

    /**
     * Reads "errorcode", "errormsg" and the "items" array, taking each item's "itemstring" as a
     * title. code holds the code and name holds the message. A missing "errorcode" reads
     * as 0, which counts as success. Any parse error is printed and the partly filled Group is
     * returned, so callers never get null.
     */
    public static Group parseItemsResult(String json) {
        Group result = new Group();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                result.code = root.optInt("errorcode");
                result.name = root.optString("errormsg");
                Logger.debug("EaseJsonParser", "errorcode=" + result.code);
                // Items are read only when the code is 0. Any other code leaves items unset and
                // keeps the message in name.
                if (result.code == 0) {
                    JSONArray items = root.optJSONArray("items");
                    Logger.debug("EaseJsonParser", "items size=" + (items == null ? 0 : items.length()));
                    List<Group.Item> list = new ArrayList<>();
                    // A missing or empty items array still assigns an empty list, so success with
                    // nothing recognized gives zero items rather than null.
                    if (items != null && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject entry = items.optJSONObject(i);
                            Group.Item item = new Group.Item();
                            // optString returns an empty string for a missing key, so an entry
                            // without itemstring becomes an empty line.
                            item.title = entry.optString("itemstring");
                            list.add(item);
                            Logger.debug("EaseJsonParser", "list add=" +i);
                        }
                    }
                    result.items = list;
                    Logger.debug("EaseJsonParser", "list size=" +list.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads "errno" into code and "msg" into name. When errno is 0, it takes each entry's "words"
     * from data.words_result as a title. A missing data object leaves words null, which yields an
     * empty list.
     */
    public static Category parseWordsResult(String json) {
        Category result = new Category();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                result.code = root.optInt("errno");
                result.name = root.optString("msg");
                if (result.code == 0) {
                    JSONObject data = root.optJSONObject("data");
                    JSONArray words = data == null ? null : data.optJSONArray("words_result");
                    List<Category.Item> list = new ArrayList<>();
                    if (words != null && words.length() > 0) {
                        for (int i = 0; i < words.length(); i++) {
                            JSONObject entry = words.optJSONObject(i);
                            Category.Item item = new Category.Item();
                            item.title = entry.optString("words");
                            list.add(item);
                        }
                    }
                    result.items = list;
                    Logger.debug("EaseJsonParser", "list size=" +list.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads only "code", and both 0 and 200 count as success. On success, each element of the
     * top-level "data" array supplies its "word" as a chapter title. name is never set here.
     */
    public static Catalog parseWordListResult(String json) {
        Catalog result = new Catalog();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                result.code = root.optInt("code");
                if (result.code == 0 || result.code == 200) {
                    JSONArray data = root.optJSONArray("data");
                    List<Catalog.Chapter> list = new ArrayList<>();
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject entry = data.optJSONObject(i);
                            Catalog.Chapter item = new Catalog.Chapter();
                            item.title = entry.optString("word");
                            list.add(item);
                        }
                    }
                    // Assigned even when data is missing, so on success the caller sees an empty
                    // list rather than null.
                    result.chapters = list;
                    Logger.debug("EaseJsonParser", "list size=" +list.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
