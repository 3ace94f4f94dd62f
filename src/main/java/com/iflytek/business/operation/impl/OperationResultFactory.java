/*
 * Converts XML reply strings into typed operation result entities. parseOperationInfo switches on
 * an integer operation type. Most branches call parseXmlToMap, which parses the text with
 * XmlParser and lets flattenXmlElements turn the element tree into one flat HashMap keyed by
 * joined tag names and sibling positions. Each branch then reads the "status" key and copies named
 * keys into a new entity, while types 18, 20 and 21 pass the string to helpers that walk numbered
 * keys such as "skin0id". All methods are static and share no state, and empty input or unparsable
 * XML gives null.
 */
package com.iflytek.business.operation.impl;

import com.iflytek.business.operation.entity.AboutInfo;
import com.iflytek.business.operation.entity.BasicInfo;
import com.iflytek.business.operation.entity.CustomizeInfo;
import com.iflytek.business.operation.entity.DownResInfo;
import com.iflytek.business.operation.entity.FeeInfo;
import com.iflytek.business.operation.entity.HotWordInfo;
import com.iflytek.business.operation.entity.LoginInfo;
import com.iflytek.business.operation.entity.NetworkSkinInfo;
import com.iflytek.business.operation.entity.NetworkSkinInfoItem;
import com.iflytek.business.operation.entity.News;
import com.iflytek.business.operation.entity.NewsSourceOrCategory;
import com.iflytek.business.operation.entity.RecommendInfo;
import com.iflytek.business.operation.entity.RecommendItem;
import com.iflytek.business.operation.entity.RunConfigInfo;
import com.iflytek.business.operation.entity.StrokeInfo;
import com.iflytek.business.operation.entity.UpdateInfo;
import com.iflytek.business.operation.entity.UpdateType;
import com.iflytek.business.operation.entity.UserDictInfo;
import com.iflytek.business.operation.interfaces.OperationInfo;
import com.iflytek.util.log.Logging;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Operation结果解析的生产工厂类
 * 
 */
public final class OperationResultFactory {

    /**
     * 参数： opType - 运营类型 result - 运营结果字符串 返回： 根据传入的运营类型生产出对应的运营结果
     * 说明： 无
     */
    static OperationInfo parseOperationInfo(int opType, String result) {

        // basicInfo stays null until a branch builds a result, so every early "return basicInfo"
        // hands back null. The declared return type is the OperationInfo interface, which lets
        // each branch return a different entity class.
        BasicInfo basicInfo = null;
        UpdateInfo upInfo = null;
        
        // Null or empty text returns null before the type is looked at, so an unknown opType also
        // gets null here.
        if (result == null || result.length() <= 0) {
            return basicInfo;
        }

        // The branches differ in how they treat status. Types 1 and 2 return an entity only when
        // status is "success", ignoring case. The generic branches return an entity for any
        // non-empty status and record success as a boolean. Type 4 ignores status. A break in any
        // branch falls through to the final return null.
        switch (opType) {
            case 1: {
                // Type 1 is a run configuration reply. A missing map, or a status other than
                // "success" in any letter case, breaks to the final return null.
                HashMap map = parseXmlToMap(result);
                if (map == null) {
                    break;
                }

                String value = (String) map.get("status");
                if (value == null) {
                    break;
                }
                else if ("".equals(value)) {
                    break;
                }
                else if (!value.equalsIgnoreCase("success")) {
                    break;
                }

                RunConfigInfo info = new RunConfigInfo();
                info.setUserInfo((String) map.get("userinfo"));
                info.setAdsTitle((String) map.get("adstitle"));
                info.setAdsContent((String) map.get("adscontent"));
                info.setSysMessage((String) map.get("sysmsg"));

                info.setSid((String) map.get("sid"));
                // An empty sid is stored as null, so an absent sid tag and an empty one leave the
                // result in the same state.
                if ((null != info.getSid()) && (0 == info.getSid().length())) {
                    info.setSid(null);
                }
                info.setUid((String) map.get("uid"));

                String type = (String) map.get("needupdate");
                // needupdate "1" selects Recommend and "2" selects Force. Any other text,
                // including a missing tag, gives NoNeed.
                info.setUpdateType(parseUpdateType(type));
                // The update text, version and download URL are copied only when an update is
                // offered. With NoNeed they keep whatever value RunConfigInfo starts with.
                if (UpdateType.NoNeed != info.getUpdateType()) {
                    info.setUpdateInfo((String) map.get("updateinfo"));
                    info.setUpdateVersion((String) map.get("updateversion"));
                    info.setDownloadUrl((String) map.get("downloadurl"));
                }

                return info;
            }
            case 2:

                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }

                // Type 2 is a login reply. Only a success status yields a LoginInfo, and that
                // LoginInfo is always marked successful. A failure status breaks to return null,
                // so its descinfo is not passed on.
                HashMap map = parseXmlToMap(result);
                if (map == null) {
                    break;
                }

                String value = (String) map.get("status");
                if (value == null) {
                    break;
                }
                else if ("".equals(value)) {
                    break;
                }
                else if (!value.equalsIgnoreCase("success")) {
                    break;
                }

                LoginInfo info = new LoginInfo();
                info.setSuccessful(true);
                info.setDesc((String) map.get("descinfo"));
                info.setSid((String) map.get("sid"));

                return info;

            case 3:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 22:
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }
                // This branch serves types 3, 5, 7, 9, 10, 11, 12 and 22, which carry only status
                // and descinfo. Unlike types 1 and 2, a status such as "fail" still produces a
                // BasicInfo, with successful set to false. Only a missing or empty status gives
                // null.
                HashMap hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                String status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }
                basicInfo = new BasicInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                return basicInfo;
            case 4:
                // Type 4 checks no status, so any parsable reply yields an UpdateInfo, and a reply
                // without needupdate reports NoNeed. hashMap and status are declared in the case 3
                // group and reused by later cases, because all cases share one switch scope.
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                upInfo = new UpdateInfo();
                upInfo.setUpdateType(parseUpdateType((String) hashMap.get("needupdate")));

                if (UpdateType.NoNeed != upInfo.getUpdateType()) {
                    upInfo.setUpdateInfo((String) hashMap.get("updateinfo"));
                    upInfo.setUpdateVersion((String) hashMap.get("updateversion"));
                    upInfo.setDownloadUrl((String) hashMap.get("downloadurl"));
                }
                return upInfo;
            case 6:
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }
                // FeeInfo is a BasicInfo subtype. It adds feeurl, feetype and feedesc to the
                // status and descinfo pair, and these are set through casts because basicInfo is
                // typed as BasicInfo.
                basicInfo = new FeeInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                ((FeeInfo) basicInfo).setFeeUrl((String) hashMap.get("feeurl"));
                ((FeeInfo) basicInfo).setFeeType((String) hashMap.get("feetype"));
                ((FeeInfo) basicInfo).setFeeDesc((String) hashMap.get("feedesc"));
                return basicInfo;
            case 8:
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }
                // Type 8 adds dicturl to the status and descinfo pair.
                basicInfo = new UserDictInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                ((UserDictInfo) basicInfo).setDictUrl((String) hashMap.get("dicturl"));
                ((UserDictInfo) basicInfo).setDesc((String) hashMap.get("descinfo"));
                return basicInfo;
            case 13:
                
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }
                basicInfo = new RecommendInfo();

                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                ((RecommendInfo) basicInfo).setTime((String) hashMap.get("time"));

                String strindex = "";
                int index = 0;

                // Recommend elements have children, so flattenXmlElements stores their fields as
                // "recommend" plus position plus child tag; for example, the second element's
                // title is "recommend1rdtitle". The loop walks positions from 0 and stops at the
                // first index where title, description and link are all missing or empty. A gap
                // therefore ends the list, and a reply without recommend elements gives zero
                // items.
                while (true) {
                    strindex = "recommend" + index;
                    String rtitle = (String) hashMap.get(strindex + "rdtitle");
                    String rdesc = (String) hashMap.get(strindex + "rddesc");
                    String rlinkUrl = (String) hashMap.get(strindex + "rdlinkurl");

                    if ((rtitle == null || rtitle.length() == 0) && (rdesc == null || rdesc.length() == 0)
                            && (rlinkUrl == null || rlinkUrl.length() == 0)) {
                        break;
                    }

                    RecommendItem item = new RecommendItem();
                    item.setTitle(rtitle);
                    item.setSummary(rdesc);
                    item.setLinkUrl(rlinkUrl);

                    ((RecommendInfo) basicInfo).addRecommendItem(item);
                    index++;
                }

                return basicInfo;

            case 14:

                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }

                Logging.d("OperationResultFactory", "getCustomizeInfo result : " + result);

                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }

                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }

                // Type 14 copies customization fields. The link text is read from the mixed-case
                // key "hrefText", and HashMap keys match exactly, so the reply tag must use that
                // same case.
                basicInfo = new CustomizeInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                ((CustomizeInfo) basicInfo).setTime((String) hashMap.get("time"));
                ((CustomizeInfo) basicInfo).setName((String) hashMap.get("downfromname"));
                ((CustomizeInfo) basicInfo).setTitle((String) hashMap.get("toptitle"));
                ((CustomizeInfo) basicInfo).setSummary((String) hashMap.get("downfromdesc"));
                ((CustomizeInfo) basicInfo).setLogoUrl((String) hashMap.get("logourl"));
                ((CustomizeInfo) basicInfo).setLinkText((String) hashMap.get("hrefText"));
                ((CustomizeInfo) basicInfo).setLinkUrl((String) hashMap.get("linkurl"));

                return basicInfo;

            case 15:

                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }

                Logging.d("OperationResultFactory", "getAboutInfo result : " + result);

                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }

                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }

                // Type 15 fills an AboutInfo with time, abouttitle and linkurl in addition to
                // status and descinfo.
                basicInfo = new AboutInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                ((AboutInfo) basicInfo).setTime((String) hashMap.get("time"));
                ((AboutInfo) basicInfo).setTitle((String) hashMap.get("abouttitle"));
                ((AboutInfo) basicInfo).setLinkUrl((String) hashMap.get("linkurl"));

                return basicInfo;
                
            case 16:
                
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }
                // Type 16 adds only linkurl to the status and descinfo pair.
                basicInfo = new StrokeInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                ((StrokeInfo) basicInfo).setLinkUrl((String) hashMap.get("linkurl"));
                
                return basicInfo;

            case 18:
                // Skin lists go through their own helper, which returns a NetworkSkinInfo or null
                // under the same status rules as the inline branches.
                return parseNetworkSkinInfo(result);
                
            case 19:
                
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }
                
                Logging.d("OperationResultFactory", "getHotWordInfo result : " + result);
                
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    break;
                }
                
                status = (String) hashMap.get("status");
                if (status == null) {
                    break;
                }
                else if (status.length() == 0) {
                    break;
                }
                
                // Type 19 reads time, linkurl and upgradeinfo. Unlike the neighbouring branches,
                // it never sets desc from descinfo.
                basicInfo = new HotWordInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                ((HotWordInfo) basicInfo).setTime((String) hashMap.get("time"));
                ((HotWordInfo) basicInfo).setLinkUrl((String) hashMap.get("linkurl"));
                ((HotWordInfo) basicInfo).setUpgradeInfo((String) hashMap.get("upgradeinfo"));
                
                return basicInfo;
            case 20:
                // Types 20 and 21 pass the string to helpers that, like types 1 and 2, reject a
                // non-success status. parseNews still returns an object in that case, flagged
                // false, while parseNewsSourceOrCategory returns null.
                return parseNewsSourceOrCategory(result);
            case 21:
                return parseNews(result);
            case 23:
                // 结果解析
                if (result == null) {
                    return basicInfo;
                }
                else if (result.length() == 0) {
                    return basicInfo;
                }

                // Type 23 returns basicInfo, which is still null, where other branches break. Both
                // paths give the caller null.
                hashMap = parseXmlToMap(result);
                if (hashMap == null) {
                    return basicInfo;
                }

                status = (String) hashMap.get("status");
                if (status == null) {
                    return basicInfo;
                }
                else if (status.length() == 0) {
                    return basicInfo;
                }
                basicInfo = new DownResInfo();
                basicInfo.setSuccessful(status.equalsIgnoreCase("success"));
                basicInfo.setDesc((String) hashMap.get("descinfo"));
                ((DownResInfo) basicInfo).setDownloadUrl(((String) hashMap.get("linkurl")));
                return basicInfo;
            default:
                break;
        }

        // Reached by every break above and by any opType that has no case, such as 17.
        return null;
    }

    /**
     * Matches the text exactly: "1" is Recommend and "2" is Force. Null, " 1" or any other text is
     * NoNeed.
     */
    private static UpdateType parseUpdateType(String type) {
        if (type != null) {
            if (type.equals("1")) {
                return UpdateType.Recommend;
            }
            else if (type.equals("2")) {
                return UpdateType.Force;
            }
        }

        return UpdateType.NoNeed;
    }

    /**
     * 参数： sKeyPrefix - 前缀 result - Map类型 linkedHashMap - LinkedHashMap类型 返回：
     * 无
     * 说明： 根据传入的key、值对和Map，将LinkedHashMap中的值放到Map中
     */
    private static void flattenXmlElements(String sKeyPrefix, HashMap result,
            LinkedHashMap linkedHashMap) {
        // Each entry maps a tag name to the list of sibling elements with that tag. outterCount
        // bounds the loop so next() is called exactly once per entry.
        Iterator itor = linkedHashMap.entrySet().iterator();
        int outterCount = linkedHashMap.size();
        for (int count = 0; count < outterCount; count++) {
            Map.Entry entry = (Map.Entry) itor.next();
            for (int index = 0; index < ((List) entry.getValue()).size(); index++) {
                LinkedHashMap subElements = ((XmlElement)((List) entry.getValue())
                        .get(index)).getSubElements();
                // A leaf element stores its text. Its key is prefix plus tag when the tag occurs
                // once among siblings, and prefix plus tag plus position when it repeats. For
                // example, two id leaves give "id0" and "id1", while a single one gives "id".
                if (subElements == null || subElements.size() == 0) {
                    String key = (1 == ((List) entry.getValue()).size()) ? sKeyPrefix
                            + (String) entry.getKey()
                            : sKeyPrefix + (String) entry.getKey() + index;

                    String valueString = ((XmlElement)((List) entry.getValue()).get(index)).getValue();
                    
                    result.put(key, valueString);
                }
                else {
                    // An element with children always adds its position to the prefix, even when
                    // it is the only one. Under the root, a skin element holding id 7 followed by
                    // a skin element holding name b gives "skin0id" and "skin1name". Names are
                    // joined without a separator, so two paths can produce the same key, and then
                    // the later put overwrites the earlier value.
                    flattenXmlElements(sKeyPrefix + (String) entry.getKey() + index, result,
                            subElements);
                }
            }
        }
    }

    /**
     * 参数： result - 结果字符串 返回： 根据传入的结果字符串，返回解析出来的网络皮肤信息。 说明： 无
     */
    private static NetworkSkinInfo parseNetworkSkinInfo(String result) {

        // Uses the same checks as the inline branches. Empty text, unparsable XML or an empty
        // status gives null, and any other status produces a result whose successful flag records
        // whether it was "success".
        if (result == null) {
            return null;
        }
        else if (result.length() == 0) {
            return null;
        }

        HashMap hashMap = parseXmlToMap(result);
        if (hashMap == null) {
            return null;
        }

        String status = (String) hashMap.get("status");
        if (status == null) {
            return null;
        }
        else if (status.length() == 0) {
            return null;
        }

        NetworkSkinInfo networkSkinInfo = new NetworkSkinInfo();
        networkSkinInfo.setSuccessful(status.equalsIgnoreCase("success"));
        networkSkinInfo.setDesc((String) hashMap.get("descinfo"));

        String strCount = (String) hashMap.get("count");
        // A reply without count, such as a failure, has a total of 0. A present count must be a
        // decimal integer, otherwise Integer.parseInt throws NumberFormatException.
        int total = strCount == null ? 0 : Integer.parseInt(strCount);
        networkSkinInfo.setTotal(total);

        String strindex = "";
        int index = 0;
        // The loop has no condition of its own. It ends only through the return below, at the
        // first position that holds no skin.
        while (true) {
            strindex = "skin" + index;

            int id;
            String strId = (String) hashMap.get(strindex + "id");
            // A skin without an id tag gets id 0. A present id must be a decimal integer,
            // otherwise Integer.parseInt throws NumberFormatException; this method does not catch
            // it, so it also propagates out of parseOperationInfo.
            if (strId == null) {
                id = 0;
            }
            else {
                id = Integer.parseInt(strId);
            }

            String skinFileName = (String) hashMap.get(strindex + "filename");
            String name = (String) hashMap.get(strindex + "name");
            String author = (String) hashMap.get(strindex + "author");
            String desc = (String) hashMap.get(strindex + "desc");
            String skinImageUrl = (String) hashMap.get(strindex + "imglinkurl");
            String skinUrl = (String) hashMap.get(strindex + "linkurl");
            String version = (String) hashMap.get(strindex + "version");

            // The list ends at the first index whose filename, linkurl and name are all missing or
            // empty. Author, desc, image URL, version or id on their own do not keep an entry.
            // total is taken from count separately from how many items are added.
            if ((skinFileName == null || skinFileName.length() == 0)
                    && (skinUrl == null || skinUrl.length() == 0)
                    && (name == null || name.length() == 0)) {
                return networkSkinInfo;
            }

            NetworkSkinInfoItem networkSkinInfoItem = new NetworkSkinInfoItem();
            networkSkinInfoItem.setAuthor(author);
            networkSkinInfoItem.setDesc(desc);
            networkSkinInfoItem.setFileName(skinFileName);
            networkSkinInfoItem.setId(id);
            networkSkinInfoItem.setImageUrl(skinImageUrl);
            networkSkinInfoItem.setName(name);
            networkSkinInfoItem.setSkinUrl(skinUrl);
            networkSkinInfoItem.setVersion(version);

            networkSkinInfo.addSkinInfoList(networkSkinInfoItem);
            index++;
        }
    }

    /**
     * 参数： result - 结果字符串 返回： 根据传入的结果字符串，返回解析出来的新闻来源和栏目信息 说明： 无
     */
    private static NewsSourceOrCategory parseNewsSourceOrCategory(String result) {

        // Returns null for empty input, unparsable XML, or any status other than "success", so a
        // failed reply and a malformed one look the same to the caller.
        if (result == null) {
            return null;
        }
        else if (result.equals("")) {
            return null;
        }

        HashMap hashMap = parseXmlToMap(result);
        if (hashMap == null) {
            return null;
        }

        String status = (String) hashMap.get("status");
        if (status == null) {
            return null;
        }
        else if (status.equals("")) {
            return null;
        }
        else if (!status.equalsIgnoreCase("success")) {
            return null;
        }

        NewsSourceOrCategory newsSourceOrCategory = new NewsSourceOrCategory();

        // Categories are read as "newscategory" plus i plus "name" or "categoryid", from i = 0
        // until both are missing or empty. An entry with only one of them is still added, so the
        // two lists stay the same length and index i in one matches index i in the other, with
        // null or an empty string in the missing slot.
        for (int i = 0; true; ++i) {
            String name = (String) hashMap.get("newscategory" + i + "name");
            String id = (String) hashMap.get("newscategory" + i + "categoryid");

            if ((name == null || name.length() == 0) && (id == null || id.length() == 0)) {
                break;
            }

            newsSourceOrCategory.mNameList.add(name);
            newsSourceOrCategory.mIdList.add(id);
        }

        return newsSourceOrCategory;
    }

    /**
     * 参数： result - 结果字符串 返回： 根据传入的结果字符串，返回解析出来的新闻信息 说明： 无
     */
    private static News parseNews(String result) {
        if (result == null) {
            return null;
        }
        else if (result.equals("")) {
            return null;
        }

        // retNews is created before parsing because a non-success status returns it with mStatus
        // false. Empty text, unparsable XML, or a missing or empty status return null instead.
        News retNews = new News();

        HashMap hashMap = parseXmlToMap(result);
        if (hashMap == null) {
            return null;
        }

        String status = (String) hashMap.get("status");
        if (status == null) {
            return null;
        }
        else if (status.equals("")) {
            return null;
        }
        else if (!status.equalsIgnoreCase("success")) {
            retNews.mStatus = false;
            return retNews;
        }

        // Items are read as "news" plus index plus title, source or newsid. The first index
        // missing any of these three ends the list, even when later indexes exist. content,
        // marktitle and markcontent are optional and may be added as null, which keeps all six
        // lists the same length and aligned by index.
        for (int index = 0; true; index++) {
            String title = (String) hashMap.get("news" + index + "title");
            String source = (String) hashMap.get("news" + index + "source");
            String newsId = (String) hashMap.get("news" + index + "newsid");

            // 必须存在"title"、"source"、"newsid"，否则表明该字段是不完整的
            if (title == null || source == null || newsId == null) {
                break;
            }

            retNews.mNewsIdList.add(newsId);
            retNews.mSourceList.add(source);
            retNews.mTitleList.add(title);

            String content = (String) hashMap.get("news" + index + "content");
            String mtitle = (String) hashMap.get("news" + index + "marktitle");
            String mcontent = (String) hashMap.get("news" + index + "markcontent");

            retNews.mContentList.add(content);
            retNews.mMarkTitleList.add(mtitle);
            retNews.mMarkContentList.add(mcontent);
        }

        // A success reply with no complete item still returns mStatus true with empty lists.
        retNews.mStatus = true;
        return retNews;
    }
    
    /**
     * 参数： xmlString - 以xml为单位的结果字符串 返回： 根据传入的结果字符串，返回对应的HashMap。
     * 说明： 无
     */
    private static HashMap parseXmlToMap(String xmlString) {
        // Null or empty text returns null without calling the parser.
        if (xmlString == null) {
            return null;
        }

        if (xmlString.length() == 0) {
            return null;
        }

        // The root element contributes no key, because flattening starts from its children with an
        // empty prefix; for example, a root holding one status element with text success yields a
        // map with key "status" and value "success". Any exception thrown while parsing or
        // flattening is caught and turned into null, which each caller treats as a reply with
        // nothing usable.
        HashMap hashMap = new HashMap();
        try {
            flattenXmlElements("", hashMap, XmlParser.parse(xmlString).getRoot().getSubElements());
        } catch (Exception e) {
            return null;
        }  
        
        return hashMap;
    }
}
