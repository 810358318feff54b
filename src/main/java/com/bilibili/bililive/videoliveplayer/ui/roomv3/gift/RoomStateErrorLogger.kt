/*
 * Logs an Rx error under the mainRxData tag whenever LiveLog.isLevelEnabled(1) is true. The
 * message names EmptyMarkerTwo and appends the throwable's message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.EmptyMarkerTwo
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object RoomStateErrorLogger : Action1<Throwable> {

    private fun Throwable.logError() {
        if (LiveLog.Companion.isLevelEnabled(1)) {
            // Should formatting throw, the exception is logged under LiveLog and an empty string
            // is logged instead.
            val logMessage = try {
                "handle ${EmptyMarkerTwo::class.java.simpleName} onerror:$message"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("mainRxData", logMessage ?: "")
        }
    }

    override fun call(t: Throwable) = t.logError()
}
