/*
 * Declares the photo upload endpoint, whose relative path resolves under the base URL's mall-c
 * directory.
 */
package com.mall.domain.ar.api

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.Timeout
import okhttp3.RequestBody
import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.POST

@BaseUrl("https://shop.example/mall-c/")
interface ImageUploadApi {

    /**
     * Each timeout is 60 seconds, computed in milliseconds.
     */
    @Timeout(conn = 60 * 1000L, read = 60 * 1000L, write = 60 * 1000L)
    @POST("picture/image")
    fun uploadPhoto(@Body reqBody: RequestBody): ApiCall<GeneralResponse<String>>
}
