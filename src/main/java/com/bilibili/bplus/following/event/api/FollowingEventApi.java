package com.bilibili.bplus.following.event.api;

import app.player.ApiCall;

import com.bilibili.bplus.following.event.model.FollowingEventTopic;
import com.bilibili.bplus.following.event.model.FollowingVideoEventPageConfig;
import com.bilibili.okretro.GeneralResponse;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The event pages' API: an event topic's page (its modules, paged by offset), a video event's
 * page config (its sort tabs) and its video list. The answers are parsed by the event parsers
 * (EventTopicResponseParser, FollowingVideoEventPageConfigParser).
 */
@BaseUrl("https://api.vc.example")
public interface FollowingEventApi {
    @GET("/topic_svr/v1/topic_svr/event_page")
    ApiCall<GeneralResponse<FollowingEventTopic>> getTopicInfo(@Query("access_key") String accessKey,
            @Query("page_id") long pageId,
            @Query("video_meta") String videoMeta,
            @Query("qn") String qn,
            @Query("offset") String offset);

    @GET("/topic_svr/v1/topic_svr/event_module")
    ApiCall<GeneralResponse<FollowingEventTopic>> getFollowingVideoEventList(@Query("access_key") String accessKey,
            @Query("offset") String offset,
            @QueryMap Map<String, String> params);

    @GET("/topic_svr/v1/topic_svr/video_event_page")
    ApiCall<GeneralResponse<FollowingVideoEventPageConfig>> getFollowingVideoEventSortList(@Query("page_id") long pageId);

    @GET("/topic_svr/v1/topic_svr/video_event_list")
    ApiCall<GeneralResponse<FollowingEventTopic>> getFollowingVideoEventList(@Query("access_key") String accessKey,
            @Query("sid") long sid,
            @Query("sort") long sortId,
            @Query("offset") String offset,
            @Query("video_meta") String videoMeta,
            @Query("qn") int qn);
}
