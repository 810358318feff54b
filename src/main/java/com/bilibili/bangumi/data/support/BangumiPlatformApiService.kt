package com.bilibili.bangumi.data.support

import app.player.ApiCall
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The recommendations under a season: business relations, operation cards, other seasons and the
 * season's operation activity.
 */
@BaseUrl("https://api.bilibili.com")
interface BangumiPlatformApiService {

    @GET("/pgc/season/app/related/recommend")
    fun getRelatedRecommend(
            @Query("season_id") seasonId: String,
            @Query("ab_test") abTest: String?,
            @Query("season_type") mode: Int,
            @Query("access_key") accessKey: String?,
            @Query("ad_extra") adExtra: String?
    ): ApiCall<BangumiApiResponse<BangumiRelatedRecommend>>
}
