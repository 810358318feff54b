package com.bilibili.column.api.service;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Field;

/** An article forwarded (shared as a dynamic): reported with its origin. */
@BaseUrl("https://api.bilibili.com")
public interface ReportApi {

    @FormUrlEncoded
    @POST("/x/article/share/report")
    ApiCall<GeneralResponse<String>> reportForward(@Field("origin_mid") String originMid, @Field("type") int type,
                                                   @Field("platform") int platform, @Field("uuid") String uuid,
                                                   @Field("origin_key") String originKey);
}
