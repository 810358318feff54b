/*
 * Declares four GET endpoints, each reading a static JSON file from one shared host and parsing it
 * into an ApiCall of the matching type. The error config arrives as a two-level string map.
 */
package com.bilibili.biligame.api.config;

import app.player.ApiCall;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

@BaseUrl("https://static.cdn-host.example/")
public interface BiligameApiService2 {

    /**
     * 获取配置项
     */
    @GET("gamesdk/native_android_config.json")
    ApiCall<BiligameConfig> getConfig();

    /**
     * 获取错误码映射
     */
    @GET("gamesdk/native_android_error_config.json")
    ApiCall<Map<String, Map<String, String>>> getErrorConfig();

    /**
     * 获取热更新配置
     */
    @GET("gamesdk/native_android_hotconfig.json")
    ApiCall<BiligameHotConfig> getHotConfig();

    /**
     * 获取国际化配置
     */
    @GET("gamesdk/native_android_international_config.json")
    ApiCall<BiligameInternationalConfig> getInternationalConfig();

}
