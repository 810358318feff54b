/*
 * Declares the mini-app host's HTTP endpoints as a Retrofit-style interface. Login, user info and
 * session check all send appId and vAppId as query parameters, and the last two also send a token.
 * Every call returns an ApiCall wrapping a GeneralResponse of a raw fastjson JSONObject, so
 * callers read fields by key themselves.
 */
package com.bilibili.lib.fasthybrid.biz.passport.remote

import app.player.ApiCall
import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://miniapp.bilibili.com/")
interface NavigateAppApi {

    //登录接口
    @GET("api/applet/login")
    fun login(@Query("appId") appID: String,
              @Query("vAppId") vAppId: String): ApiCall<GeneralResponse<JSONObject>>

    //用户信息获取
    @GET("api/applet/user_info/get")
    fun getUserInfo(@Query("withCredentials") withCredentials: Boolean,
                    @Query("vAppId") vAppId: String,
                    @Query("appId") appID: String,
                    @Query("token") token: String,
                    @Query("lang") lang: String): ApiCall<GeneralResponse<JSONObject>>

    //用户session检查
    @GET("api/applet/session/check")
    fun checkSession(@Query("appId") appID: String,
                     @Query("vAppId") vAppId: String,
                     @Query("token") token: String): ApiCall<GeneralResponse<JSONObject>>


    /**
     * Unlike the calls above, it takes no app ID, vAppId or token.
     */
    @GET("api/miniapp/navigate/app/list")
    fun getNavigateAppList(): ApiCall<GeneralResponse<JSONObject>>

}
