/*
 * Sends plain text through the platform share action, either through a titled chooser or straight
 * to a named activity in another app. Every public method passes its arguments to shareInternal,
 * which starts the intent from the application context.
 */
package com.evlato.util;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.evlato.app.SpeechApplication;

public class ShareHelper {
    private static ShareHelper instance;

    /**
     * Creates the single helper on the first call and returns the same object on every later call.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    // 显示 用户选择
    public void shareText(String shareContent, String shareTitle) {
        // No component is set, so a non-empty title shows a chooser of every app that accepts
        // text/plain, while an empty title starts the send intent directly.
        shareInternal(shareContent, null, null, shareTitle);
    }

    public void shareToQq(String shareContent) {
        // The title is null, so the intent goes straight to the named activity with no chooser.
        shareInternal(shareContent,
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity",
                null);
    }

    public void shareToWechat(String shareContent) {
        shareInternal(shareContent,
                "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI",
                null);
    }

    private void shareInternal(String shareContent, String packageName, String className, String shareTitle) {
        try {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            // Needed because the activity is started from the application context rather than from
            // an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 要分享的内容
            it.putExtra(Intent.EXTRA_TEXT, shareContent);

            // The component is set only when packageName is non-empty, so shareText leaves the
            // target app open.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(packageName)) {
                // 指定分享的包名和类名
                it.setComponent(new ComponentName(packageName, className));
            }

            if (!TextUtils.isEmpty(shareTitle)) {
                // 选择手机里的程序后 分享
                Intent choiceIntent = Intent.createChooser(it, shareTitle);
                choiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SpeechApplication.getInstance().startActivity(choiceIntent);
            } else {
                SpeechApplication.getInstance().startActivity(it);
            }
        } catch (Exception e) {
            // Failures, such as the named app not being installed, are logged rather than thrown.
            Logger.error("CMSendShareActionHelper", e.toString());
        }
    }
}
