/*
 * Declares the form-encoded POST calls used to pay for a season. Two calls create an order: a
 * sponsor order for a given amount, or a purchase order. Two calls check an order by its order_id.
 * Each call returns an ApiCall wrapping a BangumiApiResponse, typed as a check result, a raw JSON
 * object or a pay result.
 */
package com.bilibili.bangumi.data.page.newpay

import app.player.ApiCall
import app.player.BangumiHelper
import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import com.bilibili.bangumi.data.page.detail.entity.BangumiPayResult
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@BaseUrl("https://api.bilibili.com")
interface PgcPayApi {
    @FormUrlEncoded
    @POST("/pgc/pay/api/sponsor/order/check")
    fun checkOrder(
            @Field("order_id") orderId: String,
            @Field("season_type") seasonType: Int,
            @Field("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<SponsorCheckResult>>

    @POST("/pgc/pay/api/sponsor/order/create")
    @FormUrlEncoded
    fun createSponsorOrder(
        @Field("season_id") seasonId: String,
        @Field("season_type") seasonType: Int,
        @Field("money") money: Int,
        @Field("is_quick") isQuick: Int = 0,
        @Field("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<JSONObject>>

    @POST("pgc/pay/api/season/order/create")  //获取订单号
    @FormUrlEncoded
    fun creatPayOrder(
        @Field("season_id") seasonId: String,
        @Field("season_type") seasonType: Int,
        @Field("is_quick") isQuick: Int = 0,
        @Field("access_key") accessKey: String = BangumiHelper.getAccountToken()
    ): ApiCall<BangumiApiResponse<JSONObject>>


    @POST("/pgc/pay/api/season/order/check")
    @FormUrlEncoded
    fun checkUniversePayResult(
            @Field("access_key") accessKey: String,
            @Field("season_type") seasonType: Int,
            @Field("order_id") orderId: String
    ): ApiCall<BangumiApiResponse<BangumiPayResult>>

}
