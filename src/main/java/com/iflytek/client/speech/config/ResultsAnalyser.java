/*
 * Turns raw recognizer output into RecognizerResult objects that carry a packed XML description of
 * the command. Cloud output goes through getMscResults: for the sms type the JSON word lattice
 * becomes a message result, and for any other type the XML's rawtext and focus are read. Local
 * grammar hits go through getAitalkResults, which classifies each hit by its first slot id using
 * AitalkConfig's ranges and drops hits below a scene-dependent confidence. Hits that share the
 * first accepted hit's focus are merged into one result. setMscType and setAitalkScene must be
 * called beforehand, because both fields choose the path and the threshold.
 */
package com.iflytek.client.speech.config;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;
import com.iflytek.client.speech.interfaces.IResultsAnalyser;
import com.iflytek.util.log.Logging;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlPacker;
import com.iflytek.util.xml.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResultsAnalyser implements IResultsAnalyser {

    // 识别结果xml版本号
    public static final String RECOGN_VERSION = "1.0";
    // 当前msc类型
    protected String mMscType;
    protected String mAitalkScene;
    /**
     * This field is static, so it holds the last non-null cloud result from any instance. Aitalk
     * and wake results never update it.
     */
    public static RecognizerResult mLastMscResult;

    private static final String TAG = "ViaFly_ActionAnalyser";

    // 识别最小可信度
    private static final int MIN_MENU_CONFIDENCE = 80;
    private static final int MIN_SELECT_CONFIDENCE = 50;

    /** {@inheritDoc} */
    @Override
    public void setMscType(String type) {
        mMscType = type;
    }

    /** {@inheritDoc} */
    @Override
    public void setAitalkScene(String scene) {
        mAitalkScene = scene;
    }

    /** {@inheritDoc} */
    @Override
    public int getMscResults(byte[] result, List<RecognizerResult>desResult) {

        // When either argument is null, 0 is returned without touching the list.
        if(null == result || null == desResult)
        {
          Logging.e(TAG,"getMscResults result or desResult null." );
          return 0;
        }
        String results;
        try {
            results = new String(result, "UTF-8");
            Logging.e(TAG,"getMscResults result  " + results );
        } catch (UnsupportedEncodingException e) {
            CrashReporter.report(e);
            return 0;
        }

        RecognizerResult ret = null;
        // Only the exact type "sms" takes the JSON path. A null or any other type is parsed as
        // XML.
        if ("sms".equals(mMscType)) {
            ret = getSmsResult(results);
        } else {
            ret = getActionResult(results);
        }

        if (ret != null) {
            mLastMscResult = ret;
            desResult.add(ret);
        }
        // This returns the list's total size, so it counts entries the caller added before, not
        // just the one added here.
        return desResult.size();
    }

    private RecognizerResult getActionResult(String result) {
        // Only the first rawtext under the root and the first focus under the first result are
        // read. Missing elements leave empty strings, and null is returned only when there is no
        // root.
        XmlDoc doc = XmlParser.parse(result);
        String recogn = "";
       String  focus = "";
        XmlElement ele = null;
        List<XmlElement> rawtext = null;
        List<XmlElement> act = null;
        if (doc.getRoot() != null) {
            rawtext = doc.getRoot().getSubElements().get("rawtext");
            if (rawtext != null && rawtext.size() > 0) {
                ele = rawtext.get(0);
                recogn = ele.getValue();
            }
            act = doc.getRoot().getSubElements().get("result");
            if (act != null && act.size() > 0)
                ele = act.get(0);
            else
                ele = null;
            if (ele != null) {
                act = ele.getSubElements().get("focus");
                if (act != null && act.size() > 0)
                    focus = act.get(0).getValue();
            }
        } else {
            Logging.e(TAG, "getActionResult failed");
            return null;
        }
        // The original XML string is kept as the result's last argument, and the decoded text and
        // focus sit beside it.
        return new RecognizerResult(RECOGN_VERSION, 0, 16, focus,
                recogn, result);
    }

    private RecognizerResult getSmsResult(String result) {
        String content = "";
        JSONTokener jsonTokener = new JSONTokener(result);
        JSONObject jsonObject;

        JSONObject rootObject = null;
        try {
            // Malformed JSON leaves rootObject null, so content stays empty and null is returned.
            rootObject = new JSONObject(jsonTokener);
        } catch (JSONException e) {

        }
        if (rootObject != null) {
            try {
                // When there is no "cnt" object, the whole input is re-parsed and used as the
                // container for "ws".
                try {
                    jsonObject = rootObject.getJSONObject("cnt");
                } catch (Exception e) {
                    jsonObject = new JSONObject(new JSONTokener(result));
                }
                // Only the first candidate of each word is kept. For example, ws
                // [{cw:[{w:"ab"}]},{cw:[]},{cw:[{w:"c"}]}] gives "abc", because the empty cw is
                // skipped.
                JSONArray wordArray = jsonObject.getJSONArray("ws");
                JSONArray candidateArray;
                for (int i = 0; i < wordArray.length(); i++) {
                    jsonObject = wordArray.getJSONObject(i);
                    candidateArray = jsonObject.getJSONArray("cw");
                    if (candidateArray.length() > 0) {
                        jsonObject = candidateArray.getJSONObject(0);
                        content += jsonObject.getString("w");
                    }
                }
                Logging.d(TAG, "getMscResults content = " + content);
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
        }
        // 空
        if (content.length() == 0)
            return null;
        // The result XML has the fixed focus message and the operation send, with the joined text
        // as its content.
        XmlDoc doc = new XmlDoc();
        XmlElement root = doc.addRoot("result");
        XmlElement ver = root.addSubElement("version");
        ver.setValue(RECOGN_VERSION);
        XmlElement focus = root.addSubElement("focus");
        focus.setValue("message");
        XmlElement action = root.addSubElement("action");
        XmlElement cmd = action.addSubElement("operation");
        cmd.setValue("send");
        XmlElement objs = root.addSubElement("content");
        objs.setValue(content);
        String xml = XmlPacker.pack(doc);
        String msgtype = "message";
        Logging.d(TAG, "content = " + content);
        return new RecognizerResult(RECOGN_VERSION, 0, 16, msgtype, content, xml);
    }

    /** {@inheritDoc} */
    @Override
    public int getAitalkResults(List<AitalkResult> result, List<RecognizerResult> desResult) {
        if(null == result || null == desResult)
        {
          Logging.e(TAG,"getAitalkResult result or desResult null." );
          return 0;
        }
        // 开始处理
        String biz_focus = "";
        String rawtext = "";
        int confidence = 0;
        String operation = "";
        List<String> objs = new ArrayList<String>();
        // The select scene lowers the threshold from 80 to 50; every other scene, including null,
        // uses 80.
        int min_confidence = MIN_MENU_CONFIDENCE;
        if (AitalkConfig.SCENE_TMEP_SELECT.equals(mAitalkScene)) {
            min_confidence = MIN_SELECT_CONFIDENCE;
        }
        String[] curTalkList;
        String focus_cur = "";
        String operation_cur;
        String rawtext_cur;
        for (AitalkResult node : result) {
            focus_cur = "";
            operation_cur = "";
            rawtext_cur = "";
            curTalkList = null;
            List<Slot> slots = node.mSlotList;
            // Each hit needs at least one slot that has at least one item id. The call, message
            // and open-app cases also read a second slot, whose texts become the objects.
            int firstslot = slots.get(0).mItemIds[0];
            switch (firstslot) {
                case AitalkConfig.MAIN_CALL_FRONT:
                case AitalkConfig.MAIN_CALL_MIDDLE:
                    focus_cur = "telephone";
                    operation_cur = "call";
                    curTalkList = slots.get(1).mItemTexts;
                    rawtext_cur = slots.get(0).mItemTexts[0] + curTalkList[0];
                    break;

                case AitalkConfig.MAIN_SMS_FRONT:
                case AitalkConfig.MAIN_SMS_MIDDLE:
                    focus_cur = "message";
                    operation_cur = "send";
                    curTalkList = slots.get(1).mItemTexts;
                    rawtext_cur = slots.get(0).mItemTexts[0] + curTalkList[0];
                    break;
                case AitalkConfig.MAIN_OPEN_APP:
                    focus_cur = "app";
                    operation_cur = "launch";
                    curTalkList = slots.get(1).mItemTexts;
                    rawtext_cur = slots.get(0).mItemTexts[0] + curTalkList[0];
                    break;
                default:
                    // Ids that fall in no branch here, such as 10012 or 20000, leave curTalkList
                    // null and are skipped below. For example, 50003 becomes contacts and 95000
                    // becomes app/launch.
                    if (firstslot < AitalkConfig.MAIN_CALL_FRONT) {
                        focus_cur = "select";
                        curTalkList = slots.get(0).mItemTexts;
                        rawtext_cur = curTalkList[0];
                    }
                    if (firstslot >= AitalkConfig.MAIN_CONTACT_BASE && firstslot < AitalkConfig.MAIN_APP_BASE) {
                        focus_cur = "contacts";
                        curTalkList = slots.get(0).mItemTexts;
                        rawtext_cur = curTalkList[0];
                    } else if (firstslot >= AitalkConfig.MAIN_APP_BASE) {
                        focus_cur = "app";
                        operation_cur = "launch";
                        curTalkList = slots.get(0).mItemTexts;
                        rawtext_cur = curTalkList[0];
                    }
                    break;
            }
            if (curTalkList == null) {
                // 未知
                Logging.d(TAG, "getAitalkResult unkown slot_first_id " + firstslot);
                continue;
            }
            // 拒识
            if (node.mConfidence < min_confidence) {
                // rejected！
                Logging.d(TAG, "getAitalkResult Confidence < min_confidence " + node.mConfidence);
                continue;
            }
            // 以第一个命令为准
            if (objs.size() == 0) {
                biz_focus = focus_cur;
                confidence = node.mConfidence;
                operation = operation_cur;
                rawtext = rawtext_cur;
            } else if (!biz_focus.equals(focus_cur)) {
                Logging.d(TAG, "getAitalkResult focus different." + focus_cur);
                continue;
            }
            // 处理命令语义
            for (String str : curTalkList)
                objs.add(str);
        }
        // When no hit survives, 0 is returned rather than the list size, and nothing is added.
        if (objs.size() == 0)
            return 0;
        XmlDoc doc = new XmlDoc();
        XmlElement root = doc.addRoot("biz_result");
        XmlElement ver = root.addSubElement("version");
        ver.setValue(RECOGN_VERSION);
        XmlElement text = root.addSubElement("rawtext");
        text.setValue(rawtext);
        root.addSubElement("status").setValue("success");
        XmlElement actiones = root.addSubElement("result");
        XmlElement focus = actiones.addSubElement("focus");
        focus.setValue(biz_focus);
        if (operation != null) {
            XmlElement action = actiones.addSubElement("action");
            XmlElement cmd = action.addSubElement("operation");
            cmd.setValue(operation);
        }
        // Every merged text becomes its own name element, in the order the hits were accepted.
        XmlElement objs_element = actiones.addSubElement("object");
        for (String str : objs) {
            XmlElement obj = objs_element.addSubElement("name");
            obj.setValue(str);
        }
        String xml = XmlPacker.pack(doc);
        Logging.d(TAG, "getAitalkResult xml:" + xml);

        // The confidence and rawtext come from the first accepted hit, not from the best one.
        desResult.add(new RecognizerResult(RECOGN_VERSION, confidence, 1,
                biz_focus, rawtext, xml));
        return desResult.size();
    }

    @Override
    public int getWakeResults(List<RecognizerResult> desResult) {
        // A fixed wake result is always appended, with empty rawtext and the focus wake; desResult
        // must not be null.
        XmlDoc doc = new XmlDoc();
        XmlElement root = doc.addRoot("biz_result");
        root.addSubElement("version").setValue(RECOGN_VERSION);
        root.addSubElement("rawtext").setValue("");
        root.addSubElement("status").setValue("success");
        root.addSubElement("result").addSubElement("focus").setValue("wake");
        String xml = XmlPacker.pack(doc);
        Logging.d(TAG, "getAitalkResult xml:" + xml);

        desResult.add(new RecognizerResult(RECOGN_VERSION, 0, 1,
                "wake", "WAKE", xml));
        return desResult.size();
    }

}
