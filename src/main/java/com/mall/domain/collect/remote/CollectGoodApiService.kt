/*
 * Declares two POST calls for favorited goods: one loads the list and one removes entries. Both
 * take a prepared RequestBody and return an ApiCall wrapping a GeneralResponse. Each runs through
 * CommonParamsInterceptor with connect, read and write timeouts of 20000.
 */
package com.mall.domain.collect.remote

import android.support.annotation.Keep

import app.player.ApiCall

import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import com.bilibili.okretro.anno.Timeout
import com.mall.base.BaseModel
import com.mall.base.net.CommonParamsInterceptor
import com.mall.domain.collect.bean.CollectGoodDataBean

import okhttp3.RequestBody

import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.POST

@Keep
@BaseUrl("https://mall.example")
interface CollectGoodApiService {

    /**
     * The load result parses into CollectGoodDataBean, whose vo carries the page list and
     * hasNextPage.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor::class)
    @POST("/mall-c/user/storelist")
    fun loadGoodCollect(@Body body: RequestBody): ApiCall<GeneralResponse<CollectGoodDataBean>>

    /**
     * Removal parses only into BaseModel, with no page data.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor::class)
    @POST("/mall-c/items/wish/set/na")
    fun cancelGoodCollect(@Body body: RequestBody): ApiCall<GeneralResponse<BaseModel>>
}
