package com.bilibili.lib.fasthybrid.report

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The small apps' use report: an app (and its version id) was opened, kept, reused or released (action). */
@BaseUrl("https://miniapp.example")
interface ReportApi {
    @FormUrlEncoded
    @POST("/api/applet/report/use")
    fun reportUse2(@Field("app_id") appId: String, @Field("v_app_id") vAppId: String?,
                   @Field("action") action: Int): ApiCall<GeneralResponse<Void>>
}
