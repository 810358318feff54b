package com.bilibili.lib.fasthybrid.biz.follow

import app.player.ApiCall
import com.alibaba.fastjson.JSONObject
import com.bilibili.okretro.GeneralResponse
import okhttp3.RequestBody
import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The small apps' follow API: following an app's owner (or the owner's shop) and reading whether
 * the user follows it. A follow status is 1 when followed, 0 when not.
 */
@BaseUrl("https://miniapp.bilibili.com/")
internal interface ApiService {

    /** Follows (1) or unfollows (0) the app: {"appId", "vAppId", "follow"}; the data is the new status. */
    @POST("api/miniapp/follow")
    fun postFollow(@Body body: RequestBody): ApiCall<GeneralResponse<Int>>

    /** Follows (act 1) or unfollows (act 2) from the menu's sheet; the data may carry a "message". */
    @POST("api/miniapp/follow/act")
    fun postAct(@Body body: RequestBody): ApiCall<GeneralResponse<JSONObject>>

    /** The follow status of the app (vAppId null: of the app itself). */
    @GET("api/miniapp/follow/status")
    fun getFollowStatus(@Query("appId") appId: String, @Query("vAppId") vAppId: String?): ApiCall<GeneralResponse<Int>>

    /** Whether the user follows the app's owner: {"is_followed": bool}. */
    @GET("api/miniapp/follow/summary")
    fun getFollowSummary(): ApiCall<GeneralResponse<JSONObject>>
}
