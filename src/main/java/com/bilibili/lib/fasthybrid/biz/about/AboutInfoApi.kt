/*
 * Retrofit interface for the about-info endpoint, sending appId and vAppId as query parameters and
 * returning the wrapped AboutInfo.
 */
package com.bilibili.lib.fasthybrid.biz.about

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://miniapp.example/")
interface AboutInfoApi {
    @GET("api/miniapp/info/main")
    fun requestAboutInfo(@Query("appId") appId: String, @Query("vAppId") vAppId: String): ApiCall<GeneralResponse<AboutInfo>>
}
