package com.bilibili.biligame.api;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.call.GiftInfosCall;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The game center's HTTP API, made by app.player.ApiServiceFactory. Each answer is the
 * {@link BiligameApiResponse} envelope around what its callers read. The methods are written from
 * their callers' calls; the paths and parameter names are guesses (the server is the local
 * stand-in here).
 */
public interface BiligameApiService {

    @FormUrlEncoded
    @POST("game/center/h5/book/geetest")
    GiftInfosCall<BiligameApiResponse<JSONObject>> bookWithGeeCaptcha(
            @Field("game_base_id") int bookId, @Field("challenge") String challenge,
            @Field("validate") String validate, @Field("seccode") String seccode,
            @Field("userid") String userId, @Field("source") int source,
            @Field("captcha_session") String captchaSession, @Field("buvid") String buvid,
            @Field("access_key") String accessKey);

    @FormUrlEncoded
    @POST("game/center/h5/gift/geetest")
    GiftInfosCall<BiligameApiResponse<BiligameGiftCode>> giftWithGeeCaptcha(
            @Field("gift_id") String giftId, @Field("challenge") String challenge,
            @Field("validate") String validate, @Field("seccode") String seccode,
            @Field("userid") String userId, @Field("source") int source);

    @GET("game/center/h5/gift/list")
    GiftInfosCall<BiligameApiResponse<BiligameGiftList>> getDiscoverGift(
            @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/gift/game")
    GiftInfosCall<BiligameApiResponse<BiligameGiftGameSummary>> getDiscoverGiftAll(
            @Query("game_base_id") String gameBaseId);

    @GET("game/center/h5/user/info")
    GiftInfosCall<BiligameApiResponse<BiligameInfo>> getMyInfo2();

    @GET("game/center/h5/user/notify/status")
    GiftInfosCall<BiligameApiResponse<Integer>> getNotifyStatus();

    @FormUrlEncoded
    @POST("game/center/h5/user/notify/modify")
    GiftInfosCall<BiligameApiResponse<JSONObject>> modifyNotifyStatus(@Field("status") int status);

    @GET("game/center/h5/game/download_links")
    GiftInfosCall<BiligameApiResponse<List<Map<String, String>>>> getMultiGameDownloadLinks(
            @Query("game_base_ids") String gameBaseIds);

    @FormUrlEncoded
    @POST("game/center/h5/user/played/sort")
    GiftInfosCall<BiligameApiResponse<JSONObject>> sortPlayedGame(
            @Field("type") int type, @Field("game_base_ids") String gameBaseIds);

    @FormUrlEncoded
    @POST("game/center/h5/game/report_hot")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportHotGame(@Field("game_base_id") int gameId);

    @FormUrlEncoded
    @POST("game/center/h5/game/report_played")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportPlayedGame(@Field("game_base_id") int gameId);

    @POST("game/center/h5/message/clear_point")
    GiftInfosCall<BiligameApiResponse<JSONObject>> clearMessagePoint();

    @POST("game/center/h5/message/system/clear")
    GiftInfosCall<BiligameApiResponse<JSONObject>> clearSystemMessageCount();

    @POST("game/center/h5/user/report")
    GiftInfosCall<BiligameApiResponse<JSONObject>> userReport();

    @GET("game/center/h5/game/download_link")
    GiftInfosCall<BiligameApiResponse<Map<String, String>>> getGameDownloadLinks(
            @Query("game_base_id") int gameBaseId);

    @FormUrlEncoded
    @POST("game/center/h5/game/report_gray")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportGrayInfo(
            @Field("game_base_id") int gameBaseId, @Field("gray_id") String grayId);

    @GET("game/center/h5/game/update_info")
    GiftInfosCall<BiligameApiResponse<List<BiligameUpdateGame>>> getUpdateGameInfos(
            @Query("game_base_ids") String gameBaseIds);

    @GET("game/center/h5/user/played")
    GiftInfosCall<BiligameApiResponse<List<BiligameMainGame>>> getPlayedGameList();

    @FormUrlEncoded
    @POST("game/center/h5/game/follow")
    GiftInfosCall<BiligameApiResponse<JSONObject>> modifyFollowGameStatus(
            @Field("game_base_id") int gameBaseId, @Field("type") int type);
}
