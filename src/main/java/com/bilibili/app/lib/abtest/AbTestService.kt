/*
 * Retrofit interface for fetching experiment assignments: one GET request whose query parameters
 * describe the device and account, answered with a GeneralResponse wrapping TestUpdate.
 */
package com.bilibili.app.lib.abtest

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://app.example")
interface AbTestService {
    @GET("/x/resource/abtest/abserver")
    fun abtest(
        @Query("buvid") buvid: String,
        @Query("device") device: String,
        @Query("access_key") accessKey: String?,
        @Query("brand") brand: String?,
        @Query("model") model: String?,
        @Query("osver") osver: String?
    ): ApiCall<GeneralResponse<TestUpdate>>
}
