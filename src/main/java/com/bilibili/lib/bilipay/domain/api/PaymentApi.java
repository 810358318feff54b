/*
 * Declares the payment HTTP endpoints as an annotated interface resolved against the base URL
 * below. Each method POSTs a RequestBody that the caller has already built and returns an ApiCall
 * yielding a PaymentResponse that wraps typed data. PaymentCallback unwraps such responses into
 * data or a failure. getPayParam answers with the cashier-package ChannelPayInfo, which carries
 * queryOrderReqVO, not with the same-named class in this package.
 */
package com.bilibili.lib.bilipay.domain.api;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryRecharge;
import com.bilibili.lib.bilipay.domain.bean.recharge.AssetsRechargeParamResultInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.QuickRechargeParamResultInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargePanelInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargeParamResultInfo;
import com.bilibili.okretro.anno.RequestInterceptor;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Every method runs PaymentHeaderInterceptor, so each request gets the fingerprint and buildId
 * headers. Methods with a cookie parameter pass it verbatim as the Cookie header; the others set
 * no Cookie header here.
 */
@BaseUrl("https://pay.bilibili.com")
public interface PaymentApi {

    /**
     * 获取收银台信息
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/payplatform/pay/getPayChannel")
    ApiCall<PaymentResponse<CashierInfo>> getPayChannelInfo(@Body RequestBody requestBody, @Header("Cookie") String cookie);

    /**
     * 获取调起底层需要的参数
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/payplatform/pay/pay")
    ApiCall<PaymentResponse<com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo>> getPayParam(@Body RequestBody requestBody, @Header("Cookie") String cookie);

    /*充值相关*/

    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/paywallet/recharge/getRechargePanel")
    ApiCall<PaymentResponse<RechargePanelInfo>> getRechargePanelInfo(@Body RequestBody requestBody, @Header("Cookie") String cookie);

    /**
     * Takes the same cookie header as the panel lookup above, and its body is built by the caller.
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/paywallet/recharge/requestRecharge")
    ApiCall<PaymentResponse<RechargeParamResultInfo>> requestRechargePayment(@Body RequestBody requestBody, @Header("Cookie") String cookie);

    /**
     * Unlike the recharge request above, this takes no cookie argument.
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/paywallet/recharge/queryOrder")
    ApiCall<PaymentResponse<ResultQueryRecharge>> queryRechargeOrder(@Body RequestBody requestBody);

    /**
     * Data comes back as a raw JSONObject rather than a typed bean, so callers read its keys
     * themselves.
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/payplatform/pay/common/getPayChannelAll")
    ApiCall<PaymentResponse<JSONObject>> getPayChannelAll(@Body RequestBody requestBody);

    /**
     * 查询支付状态
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/payplatform/pay/query")
    ApiCall<PaymentResponse<ResultQueryPay>> queryPayResult(@Body RequestBody requestBody);

    /**
     * Recharge request on a customer's behalf; it still needs the cookie argument.
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/paywallet/recharge/requestServiceRecharge")
    ApiCall<PaymentResponse<QuickRechargeParamResultInfo>> requestPayParamByCustomer(@Body RequestBody requestBody, @Header("Cookie") String cookie);

    /**
     * Posts to the fund-out recharge path and, unlike requestPayParamByCustomer, takes no cookie.
     */
    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST("/payplatform/fund/out/recharge/req")
    ApiCall<PaymentResponse<AssetsRechargeParamResultInfo>> requestAssetsPayParamByCustomer(@Body RequestBody requestBody);

    @RequestInterceptor(PaymentHeaderInterceptor.class)
    @POST
    ApiCall<PaymentResponse<JSONObject>> bCoinPayment(@Body RequestBody requestBody, @Url String url);

}
