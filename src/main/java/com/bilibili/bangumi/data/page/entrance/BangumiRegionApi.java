/*
 * Declares two GET endpoints on a fixed base URL that return region feed videos wrapped in a
 * GeneralResponse. Each carries a CacheControl value of 10000.
 */
package com.bilibili.bangumi.data.page.entrance;

import app.player.ApiCall;

import com.bilibili.bangumi.data.page.oldmovie.BangumiUgcVideo;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://app.bilibili.com")
public interface BangumiRegionApi {
    @GET("/x/v2/region/show/dynamic")
    @CacheControl(10000L)
    ApiCall<GeneralResponse<List<BangumiUgcVideo>>> getDynamicVideo(@Query("rid") int rid, @Query("pn") int pn, @Query("ps") int ps, @Query("channel") String channel);

    /**
     * Unlike getDynamicVideo, this call pages by the pull flag and ctime rather than pn and ps,
     * and it also sends accessKey.
     */
    @GET("/x/v2/region/dynamic/list")
    @CacheControl(10000L)
    ApiCall<GeneralResponse<BangumiUgcVideoV2>> getDynamicList(@Query("access_key") String accessKey, @Query("rid") int rid, @Query("channel") String channel, @Query("pull") boolean isPull, @Query("ctime") long ctime);
}
