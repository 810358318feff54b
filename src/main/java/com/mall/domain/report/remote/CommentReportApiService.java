/*
 * Retrofit-style interface for the two content-report endpoints: a GET that loads the report
 * reason config and a POST that submits a report. Both calls pass through CommonParamsInterceptor
 * and allow 20 seconds each to connect, read and write.
 */
package com.mall.domain.report.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.BaseModel;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.report.bean.ReportBaseModel;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

@BaseUrl("https://mall.example")
public interface CommentReportApiService {

    @RequestInterceptor(value = CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("/mall-c/ugc/content/report/config")
    @CacheControl
    ApiCall<GeneralResponse<ReportBaseModel>> loadReportReasonConfig();


    /**
     * The caller must build and encode the RequestBody itself. The reply is a bare BaseModel with
     * no payload type.
     */
    @RequestInterceptor(value = CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @POST("/mall-c/ugc/content/report")
    ApiCall<GeneralResponse<BaseModel>> commitReportInfo(@Body RequestBody body);

}
