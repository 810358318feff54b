package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The coins that the signed-in user has given to an up's works.
 */
@BaseUrl("https://api.bilibili.com")
interface BangumiUpApiService {

    @GET("/pgc/season/app/up/contribution")
    fun loadContributionCoinCount(
            @Query("up_mid") upMid: Long,
            @Query("access_key") accessKey: String?
    ): ApiCall<BangumiApiResponse<Contribution>>

    class Contribution {
        @JSONField(name = "contribution_count")
        var contributionCount: Int = 0
    }
}
