package com.bilibili.lib.fasthybrid.packages.config

import android.support.annotation.Keep

/**
 * Inner response for [com.bilibili.okretro.GeneralResponse]
 */
@Keep
data class InnerResponse<T>(
        var errCode: Int = 0,
        var errMsg: String? = null,
        var errSubTitle: String? = null,// 服务端错误文案
        var vo: T? = null
)
