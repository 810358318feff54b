package com.bilibili.bangumi.data.page.detail

import app.player.ApiCall
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.detail.entity.BangumiTicketResult
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Paying for a season with one of the user's tickets. */
@BaseUrl("https://api.bilibili.com")
interface BangumiUniformPayApiService {

    @FormUrlEncoded
    @POST("/pgc/pay/api/season/ticket/use")
    fun payByTicket(
            @Field("access_key") accessKey: String,
            @Field("season_id") seasonId: String,
            @Field("season_type") seasonType: Int
    ): ApiCall<BangumiApiResponse<BangumiTicketResult>>
}
