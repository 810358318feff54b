/*
 * Declares two GET endpoints under the pgc base path. Each method builds an ApiCall whose body is
 * parsed into a BangumiApiResponse wrapping the named payload type, and every argument is sent
 * under the query key given in its annotation.
 */
package com.bilibili.bangumi.data.support;

import app.player.ApiCall;

import com.bilibili.bangumi.data.common.api.BangumiApiResponse;
import com.bilibili.bangumi.data.page.detail.BangumiPlayerCheck;
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.bilibili.com/pgc/")
public interface BangumiApi {

    @GET("season/app/related/recommend")
    ApiCall<BangumiApiResponse<BangumiRelatedRecommend>> getRelatedRecommend(
            @Query("season_id") String seasonId,
            @Query("pgc_play_abtest") String abTest,
            @Query("type") int type,
            @Query("access_key") String accessKey,
            @Query("ad_extra") String adExtra
    );

    /**
     * Here seasonId is a long, while getRelatedRecommend takes it as a String.
     */
    @GET("player/check")
    ApiCall<BangumiApiResponse<BangumiPlayerCheck>> checkDrmPlayable(
            @Query("season_id") long seasonId,
            @Query("access_key") String accessKey);


}
