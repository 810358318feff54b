/*
 * Describes the GET request for the chn bangumi page; it has the same four query parameters and
 * response type as BangumiHomeApiService, and only the path differs.
 */
package com.bilibili.bangumi.data.page.main.domestic

import app.player.ApiCall
import app.player.BangumiHelper
import app.player.NetworkFlags
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://api.bilibili.com")
interface BangumiDomesticApiService {

    /**
     * Defaults are evaluated on each call, so the access token and flags are read fresh for every
     * request.
     */
    @GET("/pgc/app/v2/page/bangumi/chn")
    fun getDomestic(
            @Query("fnver") fnver: Int = NetworkFlags.getDefaultFlags(),
            @Query("fnval") fnval: Int = NetworkFlags.getNetworkFlags(),
            @Query("qn") qn: String? = BangumiHelper.getNetworkTypeName(),
            @Query("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<HomeRecommendPage>>

}
