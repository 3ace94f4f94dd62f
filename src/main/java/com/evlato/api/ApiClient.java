/*
 * Builds the app's shared HTTP stack once and hands out Retrofit service proxies and a Picasso
 * image loader over it. getInstance runs the constructor, which builds the OkHttpClient first
 * because the youtu and aliyun Retrofit instances reuse it. It then builds Picasso over a second
 * client of its own that adds the X-Requested-With header. The baidu Retrofit is built lazily, on
 * the first getWebOcrApi call. Every Retrofit posts its callbacks through MAIN_THREAD, and every
 * base URL passes through serverUrl, so one system property redirects all API traffic built here.
 */
package com.evlato.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.evlato.app.SpeechApplication;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class ApiClient {

    /** 单例引用 */
    private static volatile ApiClient mInstance;
    // 超时时间
    private static long timeoutSeconds = 600;

    /**
     * Returns the static loader built in the constructor, so it is set once getInstance has
     * returned.
     */
    public Picasso getPicasso() {
        return picasso;
    }

    private static Picasso picasso;


    /**
     * Shared by every Retrofit built here and by createService; it must be assigned before any
     * Retrofit is built.
     */
    private static OkHttpClient okHttpClient;
    // Callbacks run on the main thread, where the screens they update live.
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    private static Retrofit youtuRetrofit;
    private static Retrofit aliyunRetrofit;
    private static Retrofit baiduRetrofit;

    /**
     * Order matters: initOkHttpClient must run first, because the Retrofit builders read
     * okHttpClient when they build.
     */
    private ApiClient() {
        initOkHttpClient();
        initYoutuRetrofit();
        initAliyunRetrofit();

        initPicasso();
    }

    //https
    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            sslFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return sslFactory;
    }

    // 初始化OKHttpClient
    private void initOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);


        okHttpClient = builder.sslSocketFactory(createSslSocketFactory()).build();
    }

    // 初始化youtuRetrofit
    private void initYoutuRetrofit() {
        youtuRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl("https://open.youtu.qq.com/"))
                .client(okHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build();
    }

    // 初始化aliyunRetrofit
    private void initAliyunRetrofit() {
        aliyunRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl("https://ocr.aliyun.com/"))
                .client(okHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build();
    }

    // 初始化baiduRetrofit
    private void initBaiduRetrofit() {
        baiduRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl("https://cloud.baidu.com/"))
                .client(okHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build();
    }


    /**
     * Picasso gets its own client with the same timeouts plus RequestHeaderInterceptor and no
     * custom SSL factory; CacheDownloader builds that client from this builder.
     */
    private void initPicasso() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        builder.addInterceptor(new RequestHeaderInterceptor());
        picasso = new Picasso.Builder(SpeechApplication.getInstance())
                .downloader(new CacheDownloader(builder)) // 指定我们自定义的Downloader
                .build();
    }


    /**
     * Double-checked locking: the volatile field lets the second null check inside the lock see a
     * fully built instance, so the constructor runs at most once across threads.
     */
    public static ApiClient getInstance() {
        if (mInstance == null) {
            synchronized (ApiClient.class) {
                if (mInstance == null) {
                    mInstance = new ApiClient();
                }
            }
        }
        return mInstance;
    }


    /**
     * Builds a fresh Retrofit on every call over the shared client; with no converter factory
     * added, service methods are limited to Retrofit's built-in types such as ResponseBody and
     * RequestBody, as in ApiServices.
     */
    public <T> T createService(Class<T> service, String baseUrl) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .client(okHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build();
        return mRetrofit.create(service);
    }

    /**
     * With the system property evlato.server set (e.g. http://127.0.0.1:8080), https://host/path
     * becomes http://127.0.0.1:8080/host/path; unset, the url is kept.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("evlato.server");
        // A url without "://" gives indexOf -1, so the substring starts at index 2.
        return server == null ? url : server + "/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * Rebuilds youtuRetrofit only when it is null, then creates a proxy for the given interface.
     */
    private <T> T createYoutuService(Class<T> service) {
        if (youtuRetrofit == null) {
            initYoutuRetrofit();
        }
        return youtuRetrofit.create(service);
    }

    public ApiServices.GeneralOcrApi getGeneralOcrApi() {
        return createYoutuService(ApiServices.GeneralOcrApi.class);
    }


    public ApiServices.OcrDemoApi getOcrDemoApi() {
        if (aliyunRetrofit == null) {
            initAliyunRetrofit();
        }
        return aliyunRetrofit.create(ApiServices.OcrDemoApi.class);
    }

    /**
     * The baidu Retrofit is not built in the constructor; the first call here creates it.
     */
    public ApiServices.AidemoApi getWebOcrApi() {
        if (baiduRetrofit == null) {
            initBaiduRetrofit();
        }
        return baiduRetrofit.create(ApiServices.AidemoApi.class);
    }

    /**
     * Sends a JSON object with image and app_id keys as text/json; a JSONException is printed and
     * the body is still sent with whatever keys were put before it.
     */
    public RequestBody buildOcrJsonBody(String base64Content) {
        JSONObject jsonObject = new JSONObject();
        if (jsonObject != null) {
            try {
                jsonObject.put("image", base64Content);
                jsonObject.put("app_id", "YOUR_APP_ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return RequestBody.create(MediaType.parse("text/json"), jsonObject.toString());
    }

    public RequestBody buildOcrDemoBody(String base64Content) {

        // Built as a raw form string: the content is appended unchanged, so the caller supplies
        // any encoding the server needs.
        String body = "method=ocrDemoService&type=demo_general&img=" + base64Content;
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
                body);
    }

    public RequestBody buildWebImageBody(String base64Content) {

        String body = "type=webimage&image=" + base64Content;
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
                body);
    }


}
