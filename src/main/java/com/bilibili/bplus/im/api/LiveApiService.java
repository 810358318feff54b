/*
 * Endpoint declarations for the live-streaming host: follow status, wallet balance and fan-medal
 * details.
 */
package com.bilibili.bplus.im.api;

import app.player.ApiCall;
import app.player.ImSignInterceptor;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.im.entity.FollowStatus;
import com.bilibili.bplus.im.entity.Money;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.live.example")
public interface LiveApiService {
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("https://api.live.example/feed/v1/feed/isFollowed")
    ApiCall<GeneralResponse<FollowStatus>> upIsFollowed(@Field("follow") long follow);

    /**
     * 获取账户余额数量
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/userext/v1/user/detail")
    ApiCall<GeneralResponse<Money>> getMyMoneyInfo(@Query("wallet") String walletArg);

    /**
     * Medal details for the ids in uids relative to one master_id, returned as an untyped
     * JSONObject.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/fans_medal/v1/fans_medal/details")
    ApiCall<GeneralResponse<JSONObject>> getUserIMDetails(@Query("uids") String uids, @Query("master_id") long master_id);
}
