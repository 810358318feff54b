package com.bilibili.pegasus.api;

import app.player.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The feed's danmaku overlay source: a card's hot danmaku texts, read as raw JSON ({"data": [...]}). */
@BaseUrl("https://app.example")
public interface PegasusApiService {

    @GET("/x/v2/feed/danmaku")
    ApiCall<String> getRedisDanmakus(@Query("aid") long aid);
}
