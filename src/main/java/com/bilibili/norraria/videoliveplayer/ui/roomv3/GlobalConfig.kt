package com.bilibili.norraria.videoliveplayer.ui.roomv3

import android.app.Application
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext

/** The app the room runs in. */
object GlobalConfig {
    val app: Application
        get() = BiliContext.application()!!
}

/** An API failure's code (BiliApiException), 0 for any other failure. */
fun getJavaCode(t: Throwable?): Int = (t as? BiliApiException)?.mCode ?: 0

fun getErrorMessage(t: Throwable?): String = t?.message ?: ""
