package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

/** The season page's sponsoring: the points that sponsoring with an amount of B coins gives. */
@BaseUrl("https://api.bilibili.com")
interface BangumiUniformApiService {

    @GET("/pgc/pay/app/sponsor/point")
    fun getSponsorPoint(@Query("access_key") accessKey: String?, @Query("amount") amount: Int): ApiCall<BangumiApiResponse<JSONObject>>
}
