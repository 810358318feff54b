/*
 * Declares a POST that uploads an image as a raw request body, with 60000 ms connect, read and
 * write timeouts, answered with a wrapped string.
 */
package com.bilibili.lib.fasthybrid.utils

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.Timeout
import okhttp3.RequestBody
import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.POST

@BaseUrl("https://mall.shop.example/mall-c/")
interface PhotoService {
    @Timeout(conn = 60000, read = 60000, write = 60000)
    @POST("picture/image")
    fun uploadPhoto(@Body body: RequestBody): ApiCall<GeneralResponse<String>>
}
