/*
 * Provides the NewFansMedalEvent Rx error action plus two helpers shared across this package: the
 * mainRxData log tag, and getLogMessage, which builds log strings without letting a formatting
 * exception escape.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.NewFansMedalEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class MainRxNewFansMedalEventErrorLogger : Action1<Throwable?> {

    companion object {
        val instance = MainRxNewFansMedalEventErrorLogger()
    }

    override fun call(t: Throwable?) {
        logError(t)
    }

    fun logError(t: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            BLog.e(MAIN_RX_DATA_FRAGMENT_TAG, getLogMessage { "handle ${NewFansMedalEvent::class.java.simpleName} onerror:${t!!.message}" })
        }
    }
}

/**
 * The shared tag under which every MainRx error logger here writes its entries.
 */
internal const val MAIN_RX_DATA_FRAGMENT_TAG = "mainRxData"

/**
 * 构造日志内容；构造过程出错时记录该错误并返回空串
 */
internal inline fun getLogMessage(message: () -> String): String {
    // Because the function is inline, the lambda runs in the caller's frame, and any Exception it
    // throws, such as a failed !!, is caught here. That exception is recorded under the LiveLog
    // tag.
    val result = try {
        message()
    } catch (e: Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
    }
    return result ?: ""
}
