package com.bilibili.comm.charge.api;

import com.bilibili.okretro.GeneralResponse;

import java.util.Map;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Charging an up: creating the pay order, asking for its state, and leaving a message after it. */
@BaseUrl("https://api.bilibili.com")
public interface ChargeApiService {
    @FormUrlEncoded
    @POST("/x/ugcpay/trade/elec/create")
    ApiCall<GeneralResponse<PayOrderResponse>> createPayOrder(@FieldMap Map<String, String> params);

    @GET("/x/ugcpay/trade/elec/order")
    ApiCall<GeneralResponse<ChargeOrderResult>> queryChargeOrderResult(@Query("access_key") String accessKey,
                                                                      @Query("order_id") String orderId);

    @FormUrlEncoded
    @POST("/x/ugcpay/trade/elec/message")
    ApiCall<GeneralResponse<Void>> elecCommit(@FieldMap Map<String, String> params);
}
