/*
 * Declares the mall config endpoint. MallContext's config loader calls loadConfig with the home
 * cache timestamp, and each request passes through CommonParamsInterceptor.
 */
package com.mall.base.context;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://mall.example")
public interface ConfigApi {
    /**
     * Connect, read and write timeouts are each 20000 ms, which is 20 seconds.
     */
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c//common/config")
    @RequestInterceptor(CommonParamsInterceptor.class)
    ApiCall<GeneralResponse<JSONObject>> loadConfig(@Query("homeCache") long cacheTimestamp);
}
