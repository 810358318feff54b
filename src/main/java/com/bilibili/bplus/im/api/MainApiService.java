/*
 * Manages the special-follow tag: fetch the list of followed ids, add one, or remove one.
 */
package com.bilibili.bplus.im.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 主站api service
 */
@BaseUrl("https://api.main.example")
public interface MainApiService {

    /**
     * Its CacheControl value is 5 * 60 * 1000 = 300000; the list comes back as plain Long ids.
     */
    @CacheControl(5 * 60 * 1000)
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/x/relation/tag/special")
    ApiCall<GeneralResponse<List<Long>>> requestSpecialFollow();

    /**
     * Removes fid from the special tag; setSpecialFollow below takes the same field and adds it.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/x/relation/tag/special/del")
    ApiCall<GeneralResponse<Void>> cancelSpecialFollow(@Field("fid") long fid);

    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/x/relation/tag/special/add")
    ApiCall<GeneralResponse<Void>> setSpecialFollow(@Field("fid") long fid);


}
