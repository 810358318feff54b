/*
 * Declares the form-encoded POST that fetches the AR scan result.
 */
package com.mall.domain.ar.api

import app.player.ApiCall
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@BaseUrl("https://events.example")
interface ArScanApi {

    /**
     * When called with no argument, the token defaults to the current account's access key, read
     * anew at each call.
     */
    @FormUrlEncoded
    @POST("/api/activity/index/act919/ar")
    fun getScanResult(
        @Field(value = "access_key") token: String? = BiliAccount.get(BiliContext.application()).accessKey
    ): ApiCall<GeneralResponse<ARScanResult>>

}
