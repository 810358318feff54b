/*
 * Declares the two settings-document endpoints. The GET sends the last known timestamp and
 * checksum, and the form POST uploads the JSON data string together with the same pair.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.bilibili.com")
interface KVOApiService {

    @GET("/x/kvo/app/doc/get")
    ApiCall<GeneralResponse<KVOData>> get(@Query("access_key") String key, @Query("module_key") String module, @Query("timestamp") long timestamp, @Query("check_sum") long checkSum);

    /**
     * The data field carries the whole document as one JSON string.
     */
    @FormUrlEncoded
    @POST("/x/kvo/app/doc/add")
    ApiCall<GeneralResponse<KVOData>> add(@Field("access_key") String key, @Field("module_key") String module, @Field("timestamp") long timestamp, @Field("data") String data, @Field("check_sum") long checkSum);
}
