/*
 * Groups the Retrofit interfaces used with ApiClient; each method returns a Call of raw
 * ResponseBody, so callers read and parse the body themselves. Relative paths resolve against the
 * base URL of the Retrofit that creates the proxy. OcrDemoApi, AidemoApi and GeneralOcrApi come
 * from ApiClient's dedicated getters, while the others need createService with a base URL. Header
 * parameters let callers pass Cookie, Referer or Authorization values per request.
 */
package com.evlato.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ApiServices {

    public interface OcrDemoApi {
        @POST("ocrdemo.json")
        Call<ResponseBody> postOcrDemo(@Header("Cookie") String cookie, @Header("Referer") String url, @Body RequestBody body);
    }

    public interface AidemoApi {
        @POST("aidemo")
        Call<ResponseBody> postAidemo(@Header("Cookie") String cookie, @Header("Referer") String url, @Body RequestBody body);
    }

    public interface GeneralOcrApi {
        @POST("youtu/ocrapi/generalocr")
        Call<ResponseBody> postGeneralOcr(@Header("Authorization") String auth, @Header("Referer") String referer, @Body RequestBody body);
    }

    public interface RankApi {
        /**
         * channelType fills the path segment and offset and length go in the query, e.g.
         * channelType 3, offset 0, length 20 gives categories/3/rank?offset=0&length=20.
         */
        @GET("categories/{channelType}/rank")
        Call<ResponseBody> getRank(@Path(value = "channelType") int channelType, @Query("offset") int offset, @Query("length") int length);
    }

    public interface ChatApi {
        /**
         * All four values travel in the query string although the method is POST, and no body is
         * sent.
         */
        @POST("ask")
        Call<ResponseBody> ask(@Query("platform") String platform, @Query("ver") String version,
                               @Query("question") String question, @Query("userId") String userId);
    }

    public interface ActionApi {
        @GET("ActionChannelList.json")
        Call<ResponseBody> channelList();

        @GET("ActionMainData.json")
        Call<ResponseBody> mainData();

        @GET("ActionCheckupdate.json")
        Call<ResponseBody> checkUpdate();
    }

}
