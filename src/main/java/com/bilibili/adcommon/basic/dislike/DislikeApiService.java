/*
 * Declares the dislike endpoints. The video ad dislike sends form fields by POST, while the feed
 * dislike and its cancel send query parameters by GET.
 */
package com.bilibili.adcommon.basic.dislike;

import app.player.ApiCall;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

@BaseUrl("https://app.example")
public interface DislikeApiService {
    @FormUrlEncoded
    @POST("/x/v2/view/ad/dislike")
    ApiCall<Void> videoDislike(
            @FieldMap Map<String, String> params);

    @GET("/x/feed/dislike")
    ApiCall<Void> feedDislike(
            @QueryMap Map<String, String> params);

    @GET("/x/feed/dislike/cancel")
    ApiCall<Void> cancelFeedDislike(
            @QueryMap Map<String, String> params);
}
