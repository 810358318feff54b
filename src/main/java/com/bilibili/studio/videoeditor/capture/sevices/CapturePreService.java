/*
 * Retrofit interface for the capture pre-load request: a GET carrying the access key as a query
 * parameter, answered with a CapturePreResult wrapped in GeneralResponse.
 */
package com.bilibili.studio.videoeditor.capture.sevices;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.bilibili.com")
public interface CapturePreService {
    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<CapturePreResult>> getCapturePreData(@Query("access_key") String access_key);
}
