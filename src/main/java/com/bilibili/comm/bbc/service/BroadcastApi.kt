/*
 * Declares the HTTP call that fetches broadcast server info for the android platform, wrapped in a
 * general response.
 */
package com.bilibili.comm.bbc.service

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import retrofit2.http.BaseUrl
import retrofit2.http.GET

@BaseUrl("http://app.example")
internal interface BroadcastApi {
    @GET("/x/resource/broadcast/servers?platform=android")
    fun servers(): ApiCall<GeneralResponse<ServerInfo>>
}
