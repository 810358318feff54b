/*
 * Retrofit-style declarations of three clip video endpoints: fetching the play URL for a video id,
 * posting a play notification, and reporting a URL that could not be played. Each is routed
 * through ApiParamsInterceptor so the common parameters are added.
 */
package com.bilibili.bplus.player.apis;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.vc.example")
public interface ClipUrlResolverApiService {

    @RequestInterceptor(ApiParamsInterceptor.class)
    @GET("/clip/v1/video/playurl")
    ApiCall<GeneralResponse<ClipPlayUrlInfo>> getPlayUrl(@Query("video_id") long vid);


    /**
     * Its path must stay equal to the string matched in PlayNotifyUrlMatcher, or the interceptor
     * handles it like any other request.
     */
    @FormUrlEncoded
    @RequestInterceptor(ApiParamsInterceptor.class)
    @POST("/clip/v1/video/playNotify")
    ApiCall<GeneralResponse<String>> videoPlayNotify(@Field("video_id") long vid,
            @Field("rnd") String uuId
    );


    @RequestInterceptor(ApiParamsInterceptor.class)
    @GET("/clip/v1/video/playAlert")
    ApiCall<GeneralResponse<Void>> sendCannotPlayAlert(@Query("vid") long vid,
            @Query("playurl") String playUrl);
}
