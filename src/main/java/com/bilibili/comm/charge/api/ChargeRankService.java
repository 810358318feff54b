/*
 * Declares the Retrofit endpoints for monthly charge rankings, each returning an ApiCall that
 * wraps a GeneralResponse. The up ranking sends whatever query map the caller builds, while the
 * video ranking binds up_mid and av_id directly and carries a cache-control annotation.
 */
package com.bilibili.comm.charge.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@BaseUrl("https://api.service.example")
public interface ChargeRankService {

    @GET("/x/ugcpay-rank/v1/elec/month/up")
    ApiCall<GeneralResponse<ChargeRankResult>> queryOrderRankV2(
            @QueryMap Map<String, String> params
    );

    @CacheControl(120000)
    @GET("/x/ugcpay-rank/v1/elec/month")
    ApiCall<GeneralResponse<ChargeRankResultForVideo>> queryVideoRankV2(
            @Query("up_mid") long upMid,
            @Query("av_id") String avid);
}
