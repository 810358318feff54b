package com.bilibili.pegasus.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.pegasus.api.model.Channel;
import com.bilibili.pegasus.api.model.ChannelCategoryItem;
import com.bilibili.pegasus.api.model.ChannelMySubscribeInfo;
import com.bilibili.pegasus.api.model.ChannelSquareInfo;
import com.bilibili.pegasus.api.modelv2.ChannelFeedV2;
import com.bilibili.pegasus.channel.search.ChannelSearchResult;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The channels' API: a channel's feed and tabs, the square, the account's subscribed channels
 * (their order, unsubscribing), the categories, discovery and search. ChannelRepository is its only
 * caller and passes the arguments by position.
 */
@BaseUrl("https://app.example")
public interface TMChannelService {

    @GET("/x/v2/channel/feed")
    ApiCall<GeneralResponse<ChannelFeedV2>> getFeedList(@Query("channel_id") long channelId,
            @Query("tag_id") String tagId, @Query("pull") boolean refresh, @Query("pn") int page,
            @Query("ps") int pageSize, @Query("access_key") String accessKey, @Query("network") int networkFlags,
            @Query("flags") int defaultFlags, @Query("fourk") int uhd, @Query("bar_height") int statusBarHeight,
            @Query("force_host") int freeDataMode, @Query("page_context") String pageContext,
            @Query("from_page") String fromPage);

    @FormUrlEncoded
    @POST("/x/v2/channel/unsubscribe")
    ApiCall<GeneralResponse<Void>> unsubscribe(@Field("channel_id") long channelId, @Field("type") int type,
            @Field("access_key") String accessKey);

    @GET("/x/v2/channel/mine")
    ApiCall<GeneralResponse<ChannelMySubscribeInfo>> getMySubscribeChannel(@Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/v2/channel/sort")
    ApiCall<GeneralResponse<Void>> updateOrder(@Field("channel_ids") String channelIds,
            @Field("access_key") String accessKey);

    @GET("/x/v2/channel/tab")
    ApiCall<GeneralResponse<Channel>> getFeedTab(@Query("channel_id") long channelId,
            @Query("channel_name") String channelName, @Query("access_key") String accessKey);

    @GET("/x/v2/channel/category")
    ApiCall<GeneralResponse<List<ChannelCategoryItem>>> getChannelCategoryList(@Query("access_key") String accessKey);

    @GET("/x/v2/channel/discover")
    ApiCall<GeneralResponse<List<Channel>>> discoverChannelList(@Query("access_key") String accessKey,
            @Query("cursor") long cursor);

    @GET("/x/v2/search/type")
    ApiCall<GeneralResponse<ChannelSearchResult>> searchChannel(@Query("access_key") String accessKey,
            @Query("keyword") String keyword, @Query("type") int type, @Query("pn") int page, @Query("ps") int pageSize,
            @Query("order") String order, @Query("filtered") String filtered, @Query("highlight") String highlight,
            @Query("from_source") int fromSource);

    @GET("/x/v2/channel/square")
    ApiCall<GeneralResponse<ChannelSquareInfo>> getSquareInfo(@Query("access_key") String accessKey,
            @Query("login_event") int loginEvent);
}
