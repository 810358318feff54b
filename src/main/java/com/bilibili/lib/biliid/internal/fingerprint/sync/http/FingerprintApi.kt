/*
 * Declares the fingerprint POST, which sends a JSON request body with an optional access_key query
 * and returns a wrapped FingerprintResponse; FingerprintHttpClient executes it synchronously.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import app.player.ApiCall
import app.player.UrlResponseTransformer
import okhttp3.RequestBody
import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@BaseUrl("https://app.bilibili.com")
interface FingerprintApi {
    @RequestInterceptor(UrlResponseTransformer::class)
    @POST("/x/resource/fingerprint")
    fun fingerprint(
        @Query("access_key") accessKey: String?,
        @Body body: RequestBody
    ): ApiCall<GeneralResponse<FingerprintResponse>>
}
