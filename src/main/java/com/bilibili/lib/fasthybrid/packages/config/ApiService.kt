/*
 * Declares the Retrofit endpoints, relative to the mini-app base URL, for fetching one app's info
 * and config and for fetching the global runtime limits.
 */
package com.bilibili.lib.fasthybrid.packages.config

import app.player.ApiCall
import com.bilibili.lib.fasthybrid.HybridEnv.AppIdUtils
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.RuntimeLimitation
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.Timeout
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

@BaseUrl("https://miniapp.bilibili.com/")
internal interface ApiService {

    /**
     * Both headers default to the query values: the build type is repeated and the id is appId and
     * vAppId composed, so callers usually pass only the query arguments; Retrofit leaves a null
     * storageId out of the query.
     */
    @Timeout(conn = 30_000, read = 30_000, write = 30_000)
    @GET(value = "api/miniapp/configs") // 单个小程序基本信息+配置文件
    fun getAppInfo(@Query(value = "buildType") buildType: Int,
                   @Query(value = "appId") appId: String,
                   @Query(value = "vAppId") vAppId: String,
                   @Query(value = "storageId") storageId: Int?,
                   @Header(value = "APPLET-BUILD-TYPE") appletBuildType: Int = buildType,
                   @Header(value = "APPLET-ID") appletId: String = AppIdUtils.composeAppId(appId, vAppId)): ApiCall<GeneralResponse<InnerResponse<AppInfo>>>

    /**
     * Here GeneralResponse.data holds RuntimeLimitation directly, without the InnerResponse
     * wrapper that getAppInfo uses.
     */
    @Timeout(conn = 30_000, read = 30_000, write = 30_000)
    @GET("api/miniapp/configs/global") // 小程序全局配置
    fun getAppsConfig(): ApiCall<GeneralResponse<RuntimeLimitation>>
}
