/*
 * Retrofit interface with one POST that uploads an image body and returns UploadPhotoBean;
 * OrderSubmitRepository sends its photo uploads here.
 */
package com.mall.domain.create.submit.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.create.submit.customer.UploadPhotoBean;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Uses the same host as the district service, with the same 20-second timeouts and common-params
 * interceptor as the order calls.
 */
@BaseUrl("https://show.example")
public interface TicketUploadApiService {

    //上传证件
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("api/ticket/upload/imageUpload")
    ApiCall<GeneralResponse<UploadPhotoBean>> uploadPhoto(@Body RequestBody file);
}
