/*
 * A caller matches a result to its call by the returned id, which comes back as requestId in
 * OnOperationResultListener.onResult. cancel(long) takes such an id, while cancel() names no
 * request. None of these methods returns the reply itself, so results can only be read through the
 * listener.
 */
package com.iflytek.business.operation.interfaces;

import com.iflytek.business.operation.entity.CallLog;
import com.iflytek.business.operation.entity.StatisticsLog;
import com.iflytek.business.operation.entity.UserLog;

/** Requests to the operations server; each returns the id its result arrives with. */
public interface OperationManager {
    void cancel();

    void cancel(long id);

    long checkVersion();

    long feedBack(int type, String info, String contact);

    long feedBackRecord(int type, String info, String contact, String recordPath);

    long forwardFriends(String number);

    long getAboutInfo(String time, String language);

    long getCustomizeInfo(String time, String language);

    long getDownRes(int resType);

    long getFeeInfo(String sid);

    long getHotWordInfo(String time, String version);

    long getMarkNews(String categoryIds, int showContent, String newsId);

    long getMoreSkinInfo(String skinId);

    long getNews(String categoryIds, int showContent, String newsId);

    long getNewsSourceOrChannel(String categoryId);

    long getRecommendInfo(String time, String language);

    long getRunConfig();

    long getStrokeUrl();

    long getUserDict(String username, String password);

    long login(String username, String password);

    long logout(String username);

    long register(String username, String password, String email);

    /**
     * The two uploadErrorLog overloads differ only in entry type: CallLog or UserLog.
     */
    long uploadErrorLog(CallLog[] logs);

    long uploadErrorLog(UserLog[] logs);

    long uploadStatisticsLog(StatisticsLog[] logs);

    long uploadUserDict(String dictPath, String username, String password);

    /**
     * Takes CallLog entries, while uploadUserLogV takes UserLog entries.
     */
    long uploadUserLog(CallLog[] logs);

    long uploadUserLogV(UserLog[] logs);
}
