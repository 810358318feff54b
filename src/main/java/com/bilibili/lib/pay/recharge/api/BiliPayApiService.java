/*
 * Declares the Retrofit-style endpoints on the pay host that the recharge flow uses: creating
 * recharge orders, quick pay, fetching amount options, reporting a recharge result and reading the
 * wallet. Every method sends the access key and runs through AppKeyInterceptor, so each request
 * also carries that interceptor's common parameters. Each call returns an ApiCall wrapper. The
 * order-creating calls give a RechargeOrder inside a GeneralResponse, and quickPay and
 * reportChargeResult leave the reply as untyped fastjson JSON.
 */
package com.bilibili.lib.pay.recharge.api;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 充值请求接口
 */
@BaseUrl("https://pay.bilibili.com")
public interface BiliPayApiService {
    //充值请求接口
    @RequestInterceptor(AppKeyInterceptor.class)
    @POST("/api/recharge.add")
    @FormUrlEncoded
    ApiCall<GeneralResponse<RechargeOrder>> rechargeAdd(@Field("access_key") String accessKey,
                                                        @Field("money") float chargePrice,
                                                        @Field("channel_type") int channelType,
                                                        @Field("pay_order_no") String payOrderNo);

    /**
     * Same form as rechargeAdd but with no pay_order_no field. The amount is still sent as a float
     * money field.
     */
    @RequestInterceptor(AppKeyInterceptor.class)
    @POST("/api/recharge.only.add")
    @FormUrlEncoded
    ApiCall<GeneralResponse<RechargeOrder>> rechargeOnlyAdd(@Field("access_key") String accessKey,
                                                            @Field("money") float chargePrice,
                                                            @Field("channel_type") int channelType);

    /**
     * Submits an existing pay order number for quick payment. The reply comes back as a raw
     * JSONObject that the caller has to read field by field.
     */
    @RequestInterceptor(AppKeyInterceptor.class)
    @POST("/api/client.quick.pay.do")
    @FormUrlEncoded
    ApiCall<JSONObject> quickPay(@Field("access_key") String accessKey,
                                 @Field("pay_order_no") String payOrderNo);

    //充值面值请求接口
    @RequestInterceptor(AppKeyInterceptor.class)
    @GET("/api/recharge.denomination")
    ApiCall<GeneralResponse<RechargeDenomination>> getDenomination(@Query("access_key") String accessKey);

    //汇报充值情况
    @RequestInterceptor(AppKeyInterceptor.class)
    @FormUrlEncoded
    @POST("/recharge/api/v1/result")
    ApiCall<JSONObject> reportChargeResult(
            @Field("access_key") String accessKey,
            @Field("recharge_order_no") String orderNo,
            @Field("result_status") int status,
            @Field("result") String reason);

    /**
     * The balances arrive as strings in WalletInfo, and its getters turn them into numbers.
     */
    @RequestInterceptor(AppKeyInterceptor.class)
    @GET("/wallet/api/v1/info")
    ApiCall<GeneralResponse<WalletInfo>> queryWalletInfo(@Query("access_key") String accessKey);
}
