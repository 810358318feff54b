/*
 * Declares the single GET endpoint used by LiveStreamSpeedUpApi, with the path and query both
 * supplied by the caller.
 */
package com.bilibili.bilibililive.api.livestream;

import app.player.ApiCall;

import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo;
import com.bilibili.okretro.GeneralResponse;

import java.util.HashMap;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@BaseUrl("http://api.live.bilibili.com")
public interface LiveStreamSpeedUpService {
    @GET
    ApiCall<GeneralResponse<LiveStreamingSpeedUpInfo>> getSpeedUpUrl(@Url String url, @QueryMap HashMap<String, String> params);
}
