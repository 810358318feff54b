package com.bilibili.pegasus.api

import com.bilibili.api.BiliConfig
import com.bilibili.okretro.OkRetroGeneralCallback
import com.bilibili.okretro.ServiceFactory
import com.bilibili.pegasus.api.model.BiliNotice

/**
 * Fetches a notice asynchronously. It sends the app key as the channel parameter, with type and
 * version, and delivers the result to the callback.
 */
object NoticeApi {

    @JvmStatic
    fun fetchNotice(callback: OkRetroGeneralCallback<BiliNotice>, type: Int, version: String?) {
        ServiceFactory.create(NoticeService::class.java)
            .getNotice(BiliConfig.getAppKey(), type, version)
            .enqueue(callback)
    }
}
