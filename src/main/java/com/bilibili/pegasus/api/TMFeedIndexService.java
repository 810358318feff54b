package com.bilibili.pegasus.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.pegasus.api.model.PromoOperationTab;
import com.bilibili.pegasus.api.modelv2.AiConvergeList;
import com.bilibili.pegasus.api.modelv2.ConvergeList;
import com.bilibili.pegasus.api.modelv2.PegasusFeedResponse;
import com.bilibili.pegasus.api.modelv2.PegasusHotFeedResponse;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.Query;

/**
 * The feed's API: the recommended index, the operation tabs, the hot page, converge pages,
 * dislikes and likes. PegasusRequests is its only caller and passes the arguments by position.
 */
@BaseUrl("https://app.example")
public interface TMFeedIndexService {

    @GET("/x/v2/feed/index")
    ApiCall<GeneralResponse<PegasusFeedResponse>> getIndexList(@Query("access_key") String accessKey,
            @Query("idx") long timestamp, @Query("pull") boolean pull, @Query("network") String network,
            @Query("column") int column, @Query("flush") int pagination, @Query("login_event") String loginEvent,
            @Query("open_event") String refreshId, @Query("bar_height") int statusBarHeight,
            @Query("param") String param, @Query("ad_extra") String adExtra, @Query("autoplay_card") int resource,
            @Query("qn") int quality, @Query("fnval") int costLevel, @Query("banner_hash") int bannerHash,
            @Query("fourk") int uhd, @Query("device_name") String deviceName, @Query("recsys_mode") int firstStart,
            @Query("force_host") int freeDataMode, @Query("page_type") int pageType);

    @GET("/x/v2/operate/tab")
    ApiCall<GeneralResponse<PromoOperationTab>> getOperationTab(@Query("access_key") String accessKey,
            @Query("id") String param, @Query("bar_height") int statusBarHeight, @Query("pn") int page,
            @Query("autoplay_card") int resource, @Query("fourk") int uhd, @Query("force_host") int freeDataMode);

    @GET("/x/v2/show/popular/index")
    ApiCall<GeneralResponse<PegasusHotFeedResponse>> getHot(@Query("access_key") String accessKey,
            @Query("idx") long timestamp, @Query("sort") String sort, @Query("pn") int page,
            @Query("action") String action, @Query("bar_height") int statusBarHeight, @Query("offset") int offset,
            @Query("capacity") int capacity, @Query("fourk") int uhd, @Query("force_host") int freeDataMode,
            @Query("style") String style);

    @FormUrlEncoded
    @POST("/x/v2/feed/index/dislike")
    ApiCall<GeneralResponse<Void>> cancelDislike(@FieldMap Map<String, String> params);

    @GET("/x/v2/feed/converge")
    ApiCall<GeneralResponse<ConvergeList>> getConvergeList(@Query("id") String id,
            @Query("session_id") String sessionId);

    @GET("/x/v2/feed/index/converge/ai")
    ApiCall<GeneralResponse<AiConvergeList>> getAiConvergeList(@Query("access_key") String accessKey,
            @Query("style_id") String styleId, @Query("pn") int page, @Query("sapmi") String sapmi,
            @Query("ps") int pageSize);

    @FormUrlEncoded
    @POST("/x/v2/view/like")
    ApiCall<GeneralResponse<Void>> likeVideo(@Field("access_key") String accessKey, @Field("aid") String param,
            @Field("like") int like, @Field("from") String from);
}
