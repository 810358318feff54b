/*
 * Handles an Rx error by logging it with BLog under the mainRxData tag, but only while
 * LiveLog.isLevelEnabled(1) returns true. The logged text names EmptyPayload and appends the
 * throwable's message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyPayload
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object GiftPanelErrorLogger : Action1<Throwable> {

    private fun Throwable.logError() {
        if (LiveLog.Companion.isLevelEnabled(1)) {
            // If building the text throws, that failure is logged under LiveLog and an empty
            // string is sent instead.
            val logMessage = try {
                "handle ${EmptyPayload::class.java.simpleName} onerror:$message"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("mainRxData", logMessage ?: "")
        }
    }

    override fun call(t: Throwable) = t.logError()
}
