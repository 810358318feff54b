package tv.danmaku.bili.ui.author.api;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

import app.player.ApiCall;
import java.util.Map;
import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The space's API: an uploader's space for a member id. */
@BaseUrl("https://app.video-site.example")
public interface BiliSpaceApiService {

    @GET("/x/v2/space")
    ApiCall<GeneralResponse<BiliSpace>> getSpace(@Query("vmid") long mid, @Query("access_key") String accessKey);

    @GET("/x/v2/space/archive")
    ApiCall<GeneralResponse<BiliSpaceVideoList>> getArchiveVideos(@Query("vmid") long mid, @Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/space/coinarc")
    ApiCall<GeneralResponse<BiliSpaceVideoList>> getCoinVideos(@Query("vmid") long mid, @Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/space/likearc")
    ApiCall<GeneralResponse<BiliSpaceVideoList>> getLikeVideos(@Query("vmid") long mid, @Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @FormUrlEncoded
    @POST("/x/v2/space/coinarc/cancel")
    ApiCall<GeneralResponse<Void>> cancelCoinVideo(@FieldMap Map<String, String> params);

    @GET("/x/v2/space/ugc_season")
    ApiCall<GeneralResponse<BiliSpaceUgcSeasonList>> getUgcSeasons(@Query("vmid") long mid, @Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/space/contribute")
    ApiCall<GeneralResponse<BiliSpaceContributeList>> getContributes(@Query("vmid") long mid, @Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/space/bangumi")
    ApiCall<GeneralResponse<BiliSpaceSeason>> getSeasons(@Query("vmid") long mid, @Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    /** A vip's own picture for the top of the space, as the body; the reply is {code, message, id, imgUrl}. */
    @POST("/x/v2/space/topphoto/upload")
    ApiCall<JSONObject> uploadVipTopPicture(@Query("access_key") String accessKey, @Body RequestBody picture);
}
