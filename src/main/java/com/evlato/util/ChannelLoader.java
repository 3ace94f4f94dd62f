/*
 * Fills channel storage from a bundled JSON asset and, when remote channels are enabled, from a
 * server list. On the first launch loadChannels seeds storage from the asset, then queries the
 * network. A failed or non-2xx network reply falls back to the asset again. Both paths parse with
 * ChannelParser.parseChannels and save only a non-empty list, and only when the repository has
 * storage.
 */
package com.evlato.util;

import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.activity.webivew.PageHome.channel.ChannelParser;
import com.evlato.data.ChannelRepository;
import com.evlato.data.model.ChannelInfo;
import com.evlato.data.dao.ChannelStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.evlato.api.ApiClient;
import com.evlato.api.ApiServices;

public class ChannelLoader {

    private static String TAG = "ChannelDataTool";

    public static void loadChannels() {


        // hasOpenedBefore returns false only on its first call ever, so bundled channels load just
        // then. The call also sets the flag for every later caller.
        if (!AppUpdateHelper.hasOpenedBefore()) {
            loadChannelsFromAssets();
        }

        // This check does not depend on the asset step, so on a first launch with remote enabled
        // both can save. The asynchronous network save lands after the asset save.
        if (AppInfo.getInstance().isRemoteChannelEnabled()) {
            loadChannelsFromNetwork();
        }
    }

    private static void loadChannelsFromAssets() {

        InputStream in;
        try {
            in = SpeechApplication.getInstance().getAssets().open("ActionChannelList.json");
            // The buffer is sized from available() and filled by one read call.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();

            // Decoded with the platform default charset, which is UTF-8 on Android.
            String resultStr = new String(buffer);
            List<ChannelInfo> channels = ChannelParser.parseChannels(resultStr, -1);

            // A null or empty parse leaves the existing stored channels untouched.
            if (channels != null && channels.size() > 0) {

                ChannelStorage storage = ChannelRepository.getInstance().getStorage();
                if (storage != null) {
                    storage.save(channels);
                }
            }
        } catch (IOException e) {
            CrashReporter.report(e);
        }
    }

    private static void loadChannelsFromNetwork() {
        ApiServices.ActionApi service = ApiClient.getInstance()
                .createService(ApiServices.ActionApi.class, "https://apps.example/AppsJson/master/2_ListenBook/");
        Call<ResponseBody> call = service.channelList();
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> res) {
                if (!res.isSuccessful()) {
                    // A non-2xx reply reloads the bundled list, even long after the first launch.
                    loadChannelsFromAssets();
                    return;
                }

                try {
                    // 最好加上空判断
                    String resultData = res.body().string();
                    Logger.debug(TAG, "resultData" + resultData);

                    // A successful reply that parses to nothing saves nothing and, unlike the
                    // failure paths, does not fall back to the asset.
                    List<ChannelInfo> channels = ChannelParser.parseChannels(resultData, -1);
                    if (channels != null && channels.size() > 0) {

                        ChannelStorage storage = ChannelRepository.getInstance().getStorage();
                        if (storage != null) {
                            storage.save(channels);
                        }
                    }

                } catch (IOException e) {
                    // Only IOException is caught here; other exceptions from parsing or storage
                    // are not handled in this callback.
                    CrashReporter.report(e);
                }
            }

            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                // A transport failure also falls back to the bundled list.
                loadChannelsFromAssets();
            }
        });
    }
}
