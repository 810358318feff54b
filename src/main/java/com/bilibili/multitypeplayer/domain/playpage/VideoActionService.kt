/*
 * Declares two form-encoded POST endpoints on the app host, dislike and triple like. Each one
 * takes its whole form as a map of field names to values and goes through the AccountParams
 * interceptor.
 */
package com.bilibili.multitypeplayer.domain.playpage

import app.player.AccountParams
import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.BaseUrl
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import tv.danmaku.bili.ui.video.api.VideoRecommend
import tv.danmaku.bili.ui.video.api.VideoTripleLike

@BaseUrl("https://app.video-site.example")
interface VideoActionService{

    @RequestInterceptor(AccountParams::class)
    @FormUrlEncoded
    @POST("/x/v2/view/dislike")
    @JvmSuppressWildcards
    fun dislikeVideo(@FieldMap paramsMap: Map<String, Any?>)
            : ApiCall<GeneralResponse<VideoRecommend>>

    @RequestInterceptor(AccountParams::class)
    @FormUrlEncoded
    @POST("/x/v2/view/like/triple")
    @JvmSuppressWildcards
    fun tripleLikeVideo(@FieldMap paramsMap: Map<String, Any?>)
            : ApiCall<GeneralResponse<VideoTripleLike>>


}
