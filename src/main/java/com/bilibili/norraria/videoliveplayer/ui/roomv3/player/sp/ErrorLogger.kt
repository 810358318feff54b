/*
 * Rx error handler for the StartLiveEvent stream: when LiveLog enables level 1, it logs the
 * StartLiveEvent class name and the throwable's message to BLog under the serializedRxData tag.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.StartLiveEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * Error logger
 */
object ErrorLogger : Action1<Throwable> {
    override fun call(it: Throwable) {
        if (LiveLog.isLevelEnabled(1)) {
            val msg = try {
                "handle ${StartLiveEvent::class.java.simpleName} onerror:" + it.message
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("serializedRxData", msg ?: "")
        }

    }
}
