/*
 * Sends image data to one of three OCR web endpoints, chosen by an integer type, and reports the
 * recognized text through RecognitionCallback. The default type is kept in preferences, and
 * cycleEngine steps it through 0, 1 and 2. recognize stores the callback in a field, then the
 * matching private method builds a request through ApiClient, keeps it in call and enqueues it.
 * Each response is parsed by OcrResultParser, and its lines are joined into one string. Because
 * call and callback are single fields, each new recognize replaces both, so cancel and every
 * pending response handler act on the most recent values.
 */
package com.evlato.app.speech;

import android.text.TextUtils;

import com.evlato.api.ApiClient;
import com.evlato.info.Catalog;
import com.evlato.info.Category;
import com.evlato.info.Group;
import com.evlato.util.Logger;
import com.evlato.util.PrefsUtils;

import java.net.URLEncoder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageEngineManager {
    /**
     * Created lazily on the first getInstance call and kept in this static field after that.
     */
    private static ImageEngineManager instance;

    /**
     * Holds the request most recently started by any recognizeWith method, so cancel can reach
     * only that one.
     */
    private Call call;

    /**
     * The response handlers read this field when a result arrives and do not capture it per
     * request.
     */
    private RecognitionCallback callback;

    public static ImageEngineManager getInstance() {
        if (instance == null) {
            instance = new ImageEngineManager();
        }
        return instance;
    }

    /**
     * Returns 0 when nothing has been stored yet; the stored values are meant to be passed as the
     * type argument of recognize.
     */
    public int getDefaultEngine() {
        return PrefsUtils.getInt("DEFAULT_IMAGE_ENGINES_TYPE", 0);
    }

    public void setDefaultEngine(int type) {
        PrefsUtils.putInt("DEFAULT_IMAGE_ENGINES_TYPE", type);
    }

    /**
     * Advances the stored type modulo 3, saves it and returns it. For example, a stored 2 becomes
     * (2 + 1) % 3 = 0, and a stored 0 becomes 1.
     */
    public int cycleEngine() {
        int index = (getDefaultEngine() + 1) % 3;
        setDefaultEngine(index);
        return index;
    }

    /**
     * The callback is stored before the request starts, so the asynchronous handlers can reach it.
     * Types 0, 1 and 2 each start one request, and every callback echoes that same number as its
     * first argument. Any other value stores the callback and sends nothing.
     */
    public void recognize(int type, String path, RecognitionCallback callback) {
        this.callback = callback;
        if (type == 0) {
            recognizeWithBaidu(path);
        } else if (type == 1) {
            recognizeWithAliyun(path);
        } else if (type == 2) {
            recognizeWithTencent(path);
        }
    }

    /**
     * path is treated as base64 image content: it gets a JPEG data URI prefix and is then
     * URL-encoded for the form body. If encoding throws, the original path is sent without the
     * prefix.
     */
    private void recognizeWithBaidu(String path) {
        ApiClient client = ApiClient.getInstance();
        try {
            path = URLEncoder.encode("data:image/jpeg;base64," + path, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cookie = "YOUR_BAIDU_OCR_COOKIE";
        String url = "https://cloud.baidu.com/product/ocr/webimage";
        // This only builds the request; enqueue below runs it asynchronously, and keeping it in
        // call lets cancel abort it.
        call = client.getWebOcrApi().postAidemo(cookie, url,
                client.buildWebImageBody(path));

        Logger.debug("ImageEnginesManager", "url=" + call.request().url().toString());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error("ImageEnginesManager", "throwable=" + t.toString());
                if (callback != null) {
                    callback.onError(0, t.toString());
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status is reported as the bare code in text, so 503 becomes "503", and
                // the body is not read.
                if (!response.isSuccessful()) {
                    String err = response.code() + "";
                    Logger.error("ImageEnginesManager", "error=" + err);
                    if (callback != null) {
                        callback.onError(0, err);
                    }
                    return;
                }

                try {
                    // string() consumes the body, so it can be read only once per response.
                    String json = response.body().string();
                    Logger.debug("ImageEnginesManager", "resultData=" + json);
                    if (!TextUtils.isEmpty(json) && callback != null) {
                        // parseWordsResult puts errno in code and msg in name; a missing errno
                        // reads as 0, which counts as success.
                        Category result = OcrResultParser.parseWordsResult(json);
                        if (result != null) {
                            if (result.code == 0) {
                                if (result.items != null && result.items.size() > 0) {
                                    // Each title is followed by a newline, so the titles "A" and
                                    // "B" yield "A\nB\n".
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < result.items.size(); i++) {
                                        sb.append(result.items.get(i).title);
                                        sb.append("\n");
                                    }
                                    callback.onSuccess(0, sb.toString());
                                } else {
                                    // A successful response with no recognized lines is reported
                                    // as success with null content, not as an error.
                                    callback.onSuccess(0, null);
                                }
                            } else {
                                // For a nonzero errno, the service's msg text becomes the error
                                // description.
                                callback.onError(0, result.name);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from reading the body or parsing it are reported as errors
                    // carrying the exception text.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(0, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Unlike type 0, path is URL-encoded with no data URI prefix. If encoding throws, the raw path
     * is sent.
     */
    private void recognizeWithAliyun(String path) {
        ApiClient client = ApiClient.getInstance();
        try {
            path = URLEncoder.encode(path, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cookie = "YOUR_ALIYUN_OCR_COOKIE";
        String url = "http://ocr.aliyun.com/demo/general.htm";
        call = client.getOcrDemoApi().postOcrDemo(cookie, url,
                client.buildOcrDemoBody(path));
        Logger.debug("ImageEnginesManager", "url=" + call.request().url().toString());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error("ImageEnginesManager", "throwable=" + t.toString());
                if (callback != null) {
                    callback.onError(1, t.toString());
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    String err = response.code() + "";
                    Logger.error("ImageEnginesManager", "error=" + err);
                    if (callback != null) {
                        callback.onError(1, err);
                    }
                    return;
                }

                try {
                    String json = response.body().string();
                    Logger.debug("ImageEnginesManager", "resultData=" + json);
                    if (!TextUtils.isEmpty(json) && callback != null) {
                        Catalog result = OcrResultParser.parseWordListResult(json);
                        if (result != null) {
                            // This mirrors parseWordListResult, which treats both 0 and 200 as
                            // success. That parser never sets a message, so failures report the
                            // fixed text below instead.
                            if (result.code == 0 || result.code == 200) {
                                if (result.chapters != null && result.chapters.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    // Chapter titles are joined the same way as the other engines,
                                    // one per line with a trailing newline.
                                    for (int i = 0; i < result.chapters.size(); i++) {
                                        sb.append(result.chapters.get(i).title);
                                        sb.append("\n");
                                    }
                                    callback.onSuccess(1, sb.toString());
                                } else {
                                    callback.onSuccess(1, null);
                                }
                            } else {
                                callback.onError(1, "erro");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(1, e.toString());
                    }
                }
            }
        });
    }

    /**
     * path goes to buildOcrJsonBody without URL encoding, and auth is passed where the other
     * engines pass a cookie.
     */
    private void recognizeWithTencent(String path) {
        ApiClient client = ApiClient.getInstance();
        String auth = "YOUR_YOUTU_AUTH_TOKEN";
        String url = "http://open.youtu.qq.com/";
        call = client.getGeneralOcrApi().postGeneralOcr(auth, url,
                client.buildOcrJsonBody(path));
        Logger.debug("ImageEnginesManager", "url=" + call.request().url().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error("ImageEnginesManager", "throwable=" + t.toString());
                if (callback != null) {
                    callback.onError(2, t.toString());
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Status handling matches the other engines, except that here the callback fires
                // before the error is logged.
                if (!response.isSuccessful()) {
                    String err = response.code() + "";
                    if (callback != null) {
                        callback.onError(2, err);
                    }
                    Logger.error("ImageEnginesManager", "error=" + err);
                    return;
                }

                try {
                    String json = response.body().string();
                    Logger.debug("ImageEnginesManager", "resultData=" + json);
                    if (!TextUtils.isEmpty(json) && callback != null) {
                        // parseItemsResult puts errorcode in code and errormsg in name.
                        Group result = OcrResultParser.parseItemsResult(json);
                        if (result != null) {
                            if (result.code == 0) {
                                if (result.items != null && result.items.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < result.items.size(); i++) {
                                        sb.append(result.items.get(i).title);
                                        sb.append("\n");
                                    }
                                    // The joined text is logged only after the callback has
                                    // received it.
                                    callback.onSuccess(2, sb.toString());
                                    Logger.debug("ImageEnginesManager", "1 resultData=" + sb.toString());
                                } else {
                                    Logger.debug("ImageEnginesManager", "2 resultData= null");
                                    callback.onSuccess(2, null);
                                }
                            } else {
                                callback.onError(2, result.name);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(2, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Cancels only the request held in call, which is the most recent one; a null or already
     * cancelled call is skipped. A cancelled call reaches onFailure, so the callback gets onError.
     */
    public void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Both methods receive the engine type from recognize as their first argument. onSuccess
     * content is null when the service found no text.
     */
    public interface RecognitionCallback {
        void onSuccess(int type, String content);

        void onError(int type, String description);
    }
}
