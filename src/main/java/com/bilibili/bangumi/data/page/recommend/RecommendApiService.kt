/*
 * Declares Retrofit endpoints for the hot recommendation list and a season's follow status. The
 * token, network flags and experiment group come from default arguments, so callers pass only the
 * list type or season id.
 */
package com.bilibili.bangumi.data.page.recommend

import app.player.ApiCall
import app.player.BangumiHelper
import app.player.NetworkFlags
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.entrance.RecommendDetail
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://api.bilibili.com")
interface RecommendApiService {

    /**
     * Default arguments are evaluated on every call, so the token, flags and experiment group take
     * their values at the moment the call is built.
     */
    @GET("/pgc/app/page/hot/list")
    fun getHotRecommendList(
        @Query("type") type: Int,
        @Query("fnver") fnver: Int = NetworkFlags.getDefaultFlags(),
        @Query("fnval") fnval: Int = NetworkFlags.getNetworkFlags(),
        @Query("access_key") token: String = BangumiHelper.getAccountToken(),
        // Experiment group, sent only when the experiment has a value
        @Query("pgc_home_timeline_abtest") abtest: Int? = AbTestManager.getExperiment("pgc_home_timeline_abtest").variable?.value?.toInt()
    ): ApiCall<BangumiApiResponse<RecommendDetail>>

    @GET("/pgc/app/follow/status")
    fun getFollowStatus(@Query("season_id") seasonId: Long, @Query("access_key") token: String = BangumiHelper.getAccountToken()): ApiCall<BangumiApiResponse<Int>>
}
