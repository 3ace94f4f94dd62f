/*
 * Turns a JSON reply string into a ParseResult and renders that result back into display text.
 * parse reads code and text from every reply. It then uses the code to fill either url (200000) or
 * an items list (302000 with article, source, icon and detailurl; 308000 with name, icon, info and
 * detailurl). Any other code keeps only code and text. formatDetailed and formatSummary switch on
 * the same three codes. toTextJson and toTextJsonAlt go the other way and build a code 100000
 * reply that holds plain text.
 */
package com.evlato.app.content;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.support.runtime.error.trace.crash.report.CrashReporter;

/**
 * 图灵消息结果解析器
 */
public class ResultParser {
    private static String TAG = "TulingResultParser";

    private static ResultParser instance;

    /**
     * Creates the single parser on the first call and returns that same object on every later
     * call.
     */
    public static ResultParser getInstance() {
        if (instance == null) {
            instance = new ResultParser();
        }
        return instance;
    }

    private ResultParser() {
    }

    /**
     * 把 包含各种格式的 resultStr 转换成ParseResult
     * url item
     */
    public ParseResult parse(String resultStr, String robotName) {
        Log.d(TAG, "resultStr=" + resultStr);

        // An empty or null input, or JSON that fails to parse, returns this object with code 0 and
        // every other field null.
        ParseResult result = new ParseResult();
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);

                // optInt gives 0 when code is missing or not a number, and optString gives an
                // empty string when text is missing, so neither call throws.
                int code = jsonObject.optInt("code");
                String text = jsonObject.optString("text");
                // 将机器人做个替换
                text = replaceRobotName(text, robotName);

                result.code = code;
                result.text = text;

                // Only these three codes get extra fields; for any other code, url and items stay
                // null.
                if (code == 200000) {
                    String url = jsonObject.optString("url");
                    result.url = url;

                } else if (code == 302000) {
                    List<ResultItem> items = new ArrayList<>();

                    // optJSONArray gives null when list is absent. The exception that follows is
                    // reported by the catch below, and items stays null while code and text are
                    // kept.
                    JSONArray list = jsonObject.optJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonItem = list.optJSONObject(i);
                        ResultItem item = new ResultItem();
                        item.article = jsonItem.optString("article");
                        item.source = jsonItem.optString("source");
                        item.icon = jsonItem.optString("icon");
                        item.detailUrl = jsonItem.optString("detailurl");

                        items.add(item);
                    }
                    result.items = items;
                } else if (code == 308000) {
                    List<ResultItem> items = new ArrayList<>();

                    JSONArray list = jsonObject.optJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonItem = list.optJSONObject(i);
                        ResultItem item = new ResultItem();
                        item.name = jsonItem.optString("name");
                        item.icon = jsonItem.optString("icon");
                        item.info = jsonItem.optString("info");
                        item.detailUrl = jsonItem.optString("detailurl");

                        items.add(item);
                    }
                    result.items = items;
                }

            } catch (Exception e) {
                // Any exception while parsing is reported rather than rethrown, and the fields
                // already set are returned.
                CrashReporter.report(e);
            }
        }

        return result;
    }

    /**
     * 将结果的机器人更改为自己的名字
     */
    private String replaceRobotName(String text, String robotName) {
        // Null or empty text comes back unchanged, so robotName is not used in that case.
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        // replaceAll treats the first argument as a regular expression and robotName as a
        // replacement string, in which $ and \ have special meaning. Each <br> then becomes a
        // newline followed by a tab, so 'a<br>b' gives 'a\n\tb'.
        text = text.replaceAll("图灵机器人", robotName);
        text = text.replaceAll("<br>", "\n\t");

        return text;
    }

    /**
     * 解析result 为 StringBuffer (具体内容)
     */
    public String formatDetailed(ParseResult result) {
        StringBuffer sb = new StringBuffer();

        // For 200000, text and url are appended with no separator between them.
        if (result.code == 200000) {
            sb.append(result.text);
            sb.append(result.url);
        } else if (result.code == 302000) {
            sb.append(result.text);
            for (int i = 0; i < result.items.size(); i++) {
                ResultItem item = result.items.get(i);
                // Entries are numbered from 1 with a full-width comma, so the first one renders as
                // '1， <article> <detailUrl> ', with a trailing space before the next entry.
                String ss = String.format("%s %s %s ", (i + 1) + "，", item.article, item.detailUrl);
                sb.append(ss);
            }
        } else if (result.code == 308000) {
            sb.append(result.text);
            for (int i = 0; i < result.items.size(); i++) {
                ResultItem item = result.items.get(i);
                // Only info and detailUrl follow the label; name and icon are not printed.
                String ss = String.format("%s %s %s ", (i + 1) + "，用料：", item.info, item.detailUrl);
                sb.append(ss);
            }
        } else {
            sb.append(result.text);
        }

        return sb.toString();
    }

    /**
     * 解析result 为 StringBuffer (摘要)
     */
    public String formatSummary(ParseResult result) {
        // Uses the same layout as formatDetailed but leaves out detailUrl from every list entry.
        StringBuffer sb = new StringBuffer();

        if (result.code == 200000) {
            sb.append(result.text);
            sb.append(result.url);
        } else if (result.code == 302000) {
            sb.append(result.text);
            for (int i = 0; i < result.items.size(); i++) {
                ResultItem item = result.items.get(i);
                String ss = String.format("%s %s ", (i + 1) + "，", item.article);
                sb.append(ss);
            }
        } else if (result.code == 308000) {
            sb.append(result.text);
            for (int i = 0; i < result.items.size(); i++) {
                ResultItem item = result.items.get(i);
                String ss = String.format("%s %s ", (i + 1) + "，用料：", item.info);
                sb.append(ss);
            }
        } else {
            sb.append(result.text);
        }

        return sb.toString();
    }

    /**
     * 生成文本消息解析
     */
    public String toTextJson(String msg) {
        JSONObject obj = new JSONObject();
        try {
            // Builds {"code":100000,"text":msg}. A null msg removes the text key, so the string
            // holds only the code.
            obj.put("code", 100000);
            obj.put("text", msg);

        } catch (JSONException e) {
            CrashReporter.report(e);
        }

        return obj.toString();
    }

    /**
     * Builds exactly the same string as toTextJson for the same msg.
     */
    public String toTextJsonAlt(String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 100000);
            obj.put("text", msg);

        } catch (JSONException e) {
            CrashReporter.report(e);
        }

        return obj.toString();
    }


}
