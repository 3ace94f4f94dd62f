/*
 * Tracks first launch and first open of each day in preferences, and checks a remote version file
 * for a newer build. checkUpdate fetches the file asynchronously and parseVersionInfo turns it
 * into a VersionInfo. When that versionCode is higher than the installed one, showUpdateDialog
 * asks the user and then opens downloadUrl. hasOpenedBefore and isNewDay each write the preference
 * they read, so every call changes what the next call returns.
 */
package com.evlato.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.evlato.api.ApiClient;
import com.evlato.api.ApiServices;

public class AppUpdateHelper {

    /**
     * 获取天数
     */
    private static long getDaysSinceEpoch() {
        // Gives whole days since the epoch in UTC, at 86,400,000 ms per day; for example,
        // 172,800,000 ms gives day 2.
        return System.currentTimeMillis() / (24 * 60 * 60 * 1000);
    }

    /**
     * 记录已打开app，返回之前是否已经打开过
     *
     * @return boolean
     */
    public static boolean hasOpenedBefore() {
        // Only the first call on a fresh install returns false. That call sets the flag, so every
        // later call from any caller returns true.
        boolean openedBefore = PrefsUtils.getBoolean("isOpenedApp", false);
        if (!openedBefore) {
            PrefsUtils.putBoolean("isOpenedApp", true);
        }

        return openedBefore;
    }


    /**
     * 新的一天，查看是不是第一次打开app
     *
     * @return boolean
     */
    public static boolean isNewDay() {
        long today = getDaysSinceEpoch();
        // The stored day defaults to 0, so the first call ever returns true. Because today is
        // written on every call, a second call on day 19000 returns false until day 19001. If the
        // clock moves backwards, the call returns false and stores the lower day.
        long lastToday = PrefsUtils.getLong("lastTodayDaysTui", 0L);
        boolean isTodayFirst = (today > lastToday);
        PrefsUtils.putLong("lastTodayDaysTui", today);

        return isTodayFirst;
    }

    /**
     * @param showToast 是否展示toast
     */
    public static void checkUpdate(final Activity activity, final boolean showToast) {
        Logger.debug("AppCheckUpdateHelper", "checkUpdate()");
        ApiServices.ActionApi service = ApiClient.getInstance()
                .createService(ApiServices.ActionApi.class, "https://apps.example/AppsJson/master/2_ListenBook/");
        // enqueue returns at once, and the reply or failure arrives later in one of the two
        // callback methods.
        Call<ResponseBody> call = service.checkUpdate();
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> res) {
                // A non-2xx reply ends the check without any toast, even when showToast is set.
                if (!res.isSuccessful()) {
                    return;
                }

                try {
                    // 最好加上空判断
                    String resultData = null;
                    resultData = res.body().string();

                    Logger.debug("AppCheckUpdateHelper", "resultData=" + resultData);

                    if (TextUtils.isEmpty(resultData)) return;

                    VersionInfo version = parseVersionInfo(resultData);
                    int currentVersionCode = AppInfo.getInstance().getVersionCode();

                    // parseVersionInfo never returns null. A reply it cannot parse leaves
                    // versionCode at 0, so no dialog appears for an installed code of 0 or more.
                    // For example, installed 12 against remote 13 opens the dialog; 13 against 13
                    // shows the toast only when showToast is true.
                    if (version != null && currentVersionCode < version.versionCode) {
                        showUpdateDialog(activity, version);
                    } else {
                        if (showToast) {
                            ToastUtils.show("已是最新版本");
                        }
                    }

                } catch (Exception e) {
                    // Errors from reading the body or from the version lookup are reported, not
                    // rethrown.
                    CrashReporter.report(e);
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                // A network failure is only logged, so the user sees nothing even with showToast
                // set.
                Logger.debug("AppCheckUpdateHelper", "onFailure() throwable=" + t.toString());
            }
        });
    }

    public static VersionInfo parseVersionInfo(String resultData) {
        // Fields missing from the JSON become 0 or empty strings through optInt and optString;
        // invalid JSON leaves every field at its Java default.
        VersionInfo version = new VersionInfo();
        if (!TextUtils.isEmpty(resultData)) {
            try {
                JSONObject jsonObject = new JSONObject(resultData);

                version.versionCode = jsonObject.optInt("versionCode");
                version.versionName = jsonObject.optString("versionName");
                version.fileSize = jsonObject.optString("fileSize");
                version.updateTitle = jsonObject.optString("updateTitle");
                version.updateMsg = jsonObject.optString("updateMsg");
                version.downloadUrl = jsonObject.optString("downloadUrl");
                version.fileName = jsonObject.optString("fileName");
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        return version;
    }

    /**
     * 更新的弹窗
     */
    private static void showUpdateDialog(final Activity activity, final VersionInfo version) {
        // The dialog shows only updateMsg. On confirm, ACTION_VIEW hands downloadUrl to whichever
        // app handles that URI.
        DialogHelper.showConfirmDialog(activity, version.updateMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去下载apk
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(version.downloadUrl));
                activity.startActivity(intent);
            }
        });


    }


    /**
     * Holds the remote version file's fields; this class reads only versionCode, updateMsg and
     * downloadUrl.
     */
    public static class VersionInfo {
        public int versionCode;
        public String versionName;
        public String fileSize;
        public String updateTitle;
        public String updateMsg;
        public String downloadUrl;
        public String fileName;
    }


}
