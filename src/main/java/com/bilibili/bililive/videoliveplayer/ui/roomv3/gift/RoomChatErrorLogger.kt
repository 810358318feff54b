/*
 * Handles an Rx error by logging it under the mainRxData tag, only while LiveLog.isLevelEnabled(1)
 * is true. The text names CardRecordIdEvent and appends the throwable's message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.CardRecordIdEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object RoomChatErrorLogger : Action1<Throwable> {

    private fun Throwable.logError() {
        if (LiveLog.Companion.isLevelEnabled(1)) {
            // When building the text throws, the failure goes to the LiveLog tag and an empty
            // string is logged.
            val logMessage = try {
                "handle ${CardRecordIdEvent::class.java.simpleName} onerror:$message"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("mainRxData", logMessage ?: "")
        }
    }

    override fun call(t: Throwable) = t.logError()
}
