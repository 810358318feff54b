package com.bilibili.bangumi.data.page.entrance

import app.player.ApiCall
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

/** The bangumi and cinema home pages: the user's follows, the recommendations, more cards, another batch. */
@BaseUrl("https://api.bilibili.com")
interface HomeApiService {

    @GET("/pgc/page/bangumi/mine")
    fun mineBangumi(): ApiCall<BangumiApiResponse<HomeMinePage>>

    @GET("/pgc/page/cinema/mine")
    fun mineCinema(): ApiCall<BangumiApiResponse<HomeMinePage>>

    @GET("/pgc/page/bangumi")
    fun recommendBangumi(): ApiCall<BangumiApiResponse<HomeRecommendPage>>

    @GET("/pgc/page/cinema")
    fun recommendCinema(): ApiCall<BangumiApiResponse<HomeRecommendPage>>

    @GET("/pgc/page/recommend/cards")
    fun recommendCards(@Query("cursor") cursor: String, @Query("wids") wids: String): ApiCall<BangumiApiResponse<List<CommonCard>>>

    @GET("/pgc/page/exchange")
    fun exchange(@Query("oid") oid: String, @Query("type") type: String): ApiCall<BangumiApiResponse<List<CommonCard>>>
}
