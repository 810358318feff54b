package com.bilibili.bangumi.data.page.follow

import app.player.ApiCall
import app.player.BangumiHelper
import com.bilibili.bangumi.data.common.api.BangumiApiPageResponse
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.follow.entity.BangumiMineFollowV2
import com.bilibili.bangumi.data.page.follow.entity.BangumiSeries
import com.bilibili.bangumi.data.page.follow.entity.FollowMovableList
import com.bilibili.okretro.BaseResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The user's follow lists (followed and wanted seasons, series, the movable list) and the calls that
 * take a season or a series out of them. The first parameter, the signed-in user's access key,
 * stays at its default.
 */
@BaseUrl("https://api.bilibili.com")
interface BangumiFollowApiService {

    @GET("/pgc/app/follow/v2/bangumi")
    fun getFollowPage(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("type") type: Int, @Query("pn") page: Int,
                      @Query("status") status: Int): ApiCall<BangumiApiPageResponse<BangumiMineFollowV2>>

    @GET("/pgc/app/follow/v2/want")
    fun getWantPage(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("type") type: Int, @Query("pn") page: Int,
                    @Query("status") status: Int): ApiCall<BangumiApiPageResponse<BangumiMineFollowV2>>

    @POST("/pgc/app/follow/del")
    fun closeFollow(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("season_id") id: Int): ApiCall<BaseResponse>

    @POST("/pgc/app/follow/series/del")
    fun closeSeriesFollow(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("series_id") id: Int): ApiCall<BaseResponse>

    @GET("/pgc/app/follow/movable")
    fun getMovableList(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("status") id: Int,
                       @Query("pn") page: Int): ApiCall<BangumiApiResponse<FollowMovableList>>

    @POST("/pgc/app/follow/hide")
    fun closeHiddenFollow(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("season_id") id: Int): ApiCall<BaseResponse>

    @GET("/pgc/app/follow/series")
    fun getSeries(@Query("access_key") accessKey: String? = BangumiHelper.getAccountToken(), @Query("pn") id: Int): ApiCall<BangumiApiResponse<BangumiSeries>>
}
