/*
 * Handles an Rx error by logging it under the mainRxData tag, but only while
 * LiveLog.isLevelEnabled(1) returns true. The text names FreeGiftBubbleEvent, followed by the
 * throwable's message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.FreeGiftBubbleEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object RoomPlayerErrorLogger : Action1<Throwable> {

        private fun Throwable.logError() {
            if (LiveLog.Companion.isLevelEnabled(1)) {
                // If building the text throws, that exception goes to the LiveLog tag and
                // mainRxData receives an empty string.
                val logMessage = try {
                    "handle ${FreeGiftBubbleEvent::class.java.simpleName} onerror:$message"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e("mainRxData", logMessage ?: "")
            }
        }

        override fun call(t: Throwable) = t.logError()
}
