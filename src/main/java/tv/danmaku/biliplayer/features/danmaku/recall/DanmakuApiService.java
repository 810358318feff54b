/*
 * Declares HTTP endpoints on a fixed base URL for reading thumb-up stats, adding a thumb-up and
 * recalling a danmaku. Every argument is sent as a string.
 */
package tv.danmaku.biliplayer.features.danmaku.recall;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.bilibili.okretro.BaseResponse;

@BaseUrl("https://api.bilibili.com")
public interface DanmakuApiService {
    /**
     * Sends access_key, oid and ids as query parameters, and the response data is typed as a plain
     * String.
     */
    @GET("/x/v2/dm/thumbup/stats")
    ApiCall<GeneralResponse<String>> actList(@Query("access_key") String access_key,
                                             @Query("oid") String oid,
                                             @Query("ids") String ids);

    @FormUrlEncoded
    @POST("/x/v2/dm/thumbup/add")
    ApiCall<GeneralResponse<Void>> good(@Field("access_key") String access_key,
                                        @Field("oid") String oid,
                                        @Field("dmid") String dmid,
                                        @Field("op") String op);

    @FormUrlEncoded
    @POST("/x/dm/recall")
    ApiCall<BaseResponse> recall(@Field("access_key") String access_key,
                                       @Field("cid") String cid,
                                       @Field("dmid") String dmid);
}
