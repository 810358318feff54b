/*
 * Declares four cinema page endpoints that differ only in path and share the same four query
 * parameters, each returning a HomeRecommendPage inside a BangumiApiResponse. CinemaRepository
 * calls them with no arguments, so every request relies on the Kotlin default values. Those
 * defaults are evaluated afresh on each call from NetworkFlags and BangumiHelper rather than fixed
 * once.
 */
package com.bilibili.bangumi.data.page.cinema

import app.player.ApiCall
import app.player.BangumiHelper
import app.player.NetworkFlags
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://api.bilibili.com")
interface BangumiCinemaApiService {

    @GET("/pgc/app/v2/page/cinema")
    fun getCinemaHome(@Query("fnver") fnver: Int = NetworkFlags.getDefaultFlags(),
                      @Query("fnval") fnval: Int = NetworkFlags.getNetworkFlags(),
                      @Query("qn") qn: String? = BangumiHelper.getNetworkTypeName(),
                      @Query("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<HomeRecommendPage>>

    /**
     * This parameter list is copied from getCinemaHome, so a change to the shared query parameters
     * must be made in all four methods.
     */
    @GET("/pgc/app/v2/page/cinema/movie")
    fun getCinemaMovie(@Query("fnver") fnver: Int = NetworkFlags.getDefaultFlags(),
                       @Query("fnval") fnval: Int = NetworkFlags.getNetworkFlags(),
                       @Query("qn") qn: String? = BangumiHelper.getNetworkTypeName(),
                       @Query("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<HomeRecommendPage>>

    @GET("/pgc/app/v2/page/cinema/documentary")
    fun getCinemaDocumentary(@Query("fnver") fnver: Int = NetworkFlags.getDefaultFlags(),
                             @Query("fnval") fnval: Int = NetworkFlags.getNetworkFlags(),
                             @Query("qn") qn: String? = BangumiHelper.getNetworkTypeName(),
                             @Query("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<HomeRecommendPage>>

    @GET("/pgc/app/v2/page/cinema/tv")
    fun getCinemaTv(@Query("fnver") fnver: Int = NetworkFlags.getDefaultFlags(),
                    @Query("fnval") fnval: Int = NetworkFlags.getNetworkFlags(),
                    @Query("qn") qn: String? = BangumiHelper.getNetworkTypeName(),
                    @Query("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<HomeRecommendPage>>

}
