/*
 * Declares a Retrofit-style GET that reports a lifecycle event for an appId and vAppId pair to the
 * mini-app use-report endpoint, with platform defaulting to android.
 */
package com.bilibili.lib.fasthybrid.report

import app.player.ApiCall
import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://miniapp.example")
interface HistoryTab {
    @GET("/api/miniapp/report/use")
    fun reportUse(@Query("appId") appId: String,
                  @Query("vAppId") vAppId: String,
                  @Query("lifeEvent") lifeEvent: Int,
                  @Query("platform") platform: String = "android"): ApiCall<GeneralResponse<JSONObject>>
}
