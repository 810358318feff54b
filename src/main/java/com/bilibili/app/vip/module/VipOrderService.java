/*
 * Declares the Retrofit form-POST endpoints for creating VIP orders, each taking a field map and
 * returning a GeneralResponse that wraps a JSON object.
 */
package com.bilibili.app.vip.module;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Both methods give absolute URLs, which Retrofit uses in place of this base URL.
 */
@BaseUrl("https://vip.example")
public interface VipOrderService {

    /*
    * 下单
    */
    @POST("https://api.vip.example/x/vip/order/create")
    @FormUrlEncoded
    ApiCall<GeneralResponse<JSONObject>> createOrder(@FieldMap Map<String, Object> params);

    /**
     * tv下单
     */
    @POST("https://api.vip.example/x/tv/vip/order/bpay_mobi/create?platform=android")
    @FormUrlEncoded
    ApiCall<GeneralResponse<JSONObject>> createTvOrder(@FieldMap Map<String, Object> params);

}
