package com.bilibili.bilibililive.ui.livestreaming.report

import com.bilibili.base.BiliContext

/**
 * Where a streamer's report comes from: the package of the app that streams.
 */
object ReportSource {
    @JvmStatic
    fun from(): String = BiliContext.application()?.packageName ?: ""
}
