/*
 * Declares the buyer image upload endpoint, which takes a multipart body. It uses the same host,
 * 20-second timeouts and CommonParamsInterceptor as BuyerApiService.
 */
package com.mall.domain.buyer;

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
 * The path has no leading slash, so Retrofit resolves it relative to this base URL; with a
 * host-only base the result is the root path.
 */
@BaseUrl("https://show.mall.example")
public interface PhotoUploadApi {


    /**
     * 购票人图片上传
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("api/ticket/upload/imageUpload")
    ApiCall<GeneralResponse<UploadPhotoBean>> uploadPhoto(@Body RequestBody bodyBuilder);

}
