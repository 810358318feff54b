/*
 * Declares the request signatures for clip list, playback-alert and live-status endpoints. Each
 * method yields an ApiCall that a caller such as ClipUpHostVideoApi runs, with arguments appended
 * as query parameters and the annotated interceptor class named for the request.
 */
package com.bilibili.bplus.clipvideo.core.api;

import app.player.ApiCall;
import app.player.AppSignInterceptor;
import app.player.ImSignInterceptor;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipCheckInfo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollectItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Relative paths below resolve against this base, while the methods whose annotation holds a full
 * URL go to that host instead.
 */
@BaseUrl("https://api.clip.example")
public interface ClipMainApiService {
    /**
     * This is the only endpoint here signed through AppSignInterceptor rather than
     * ImSignInterceptor; pn and ps are sent under those exact query names.
     */
    @RequestInterceptor(AppSignInterceptor.class)
    @GET("https://app.example/x/v2/favorite/clips")
    ApiCall<GeneralResponse<ClipVideoCollectItem>> getUpHostCollectVideoListForMain(@Query("pn") int pn,
                                                                                    @Query("ps") int ps);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/blist")
    ApiCall<GeneralResponse<ClipVideoMainItem>> getUpHostOtherVideoListForMain(@Query("uid") long uid,@Query("next_offset") String next_offset,
                                                                          @Query("need_fav") int needFav,
                                                                          @Query("need_followed") int needFollowed);

    /**
     * The Void payload type means callers get only the response envelope back, with no entity
     * inside.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/playAlert")
    ApiCall<GeneralResponse<Void>> sendCannotPlayAlert(@Query("vid") int vid, @Query("playurl") String url);

    /**
     * The device argument goes out under the query key mobile, not under its parameter name.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("https://api.live.example/assistant/LiveCheck")
    ApiCall<GeneralResponse<ClipCheckInfo>> checkLiveStatus(@Query("system") int system,
                                                            @Query("mobile") String device);
}
