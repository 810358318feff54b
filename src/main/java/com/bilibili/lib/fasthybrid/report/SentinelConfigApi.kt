/*
 * Declares one GET that fetches the sentinel configuration, returning ConfigBean wrapped in
 * SAResponse inside GeneralResponse.
 */
package com.bilibili.lib.fasthybrid.report

import app.player.ApiCall
import com.bilibili.lib.fasthybrid.biz.passport.remote.SAResponse
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET

@BaseUrl("https://miniapp.example")
interface SentinelConfigApi {
    @GET("/api/applet/config")
    fun getSentinelConfig(): ApiCall<GeneralResponse<SAResponse<ConfigBean>>>
}
