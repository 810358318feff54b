package com.bilibili.pegasus.api

import app.player.ApiCall
import com.bilibili.pegasus.api.model.BiliNotice
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Notice endpoint: plat=0 is fixed in the path, while channel, type and ver come from the
 * arguments.
 */
@BaseUrl("https://app.bilibili.com")
interface NoticeService {
    /**
     * 获取提示信息
     */
    @GET("/x/v2/notice?plat=0")
    fun getNotice(@Query("channel") channel: String?, @Query("type") type: Int, @Query("ver") version: String?): ApiCall<BiliNotice>
}
