/*
 * Logs an Rx error under the mainRxData tag when LiveLog.isLevelEnabled(1) holds. The message
 * names SourceMasterInfo, followed by the throwable's own message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SourceMasterInfo
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object RoomDanmuErrorLogger : Action1<Throwable> {

    private fun Throwable.logError() {
        if (LiveLog.Companion.isLevelEnabled(1)) {
            // Any exception while building the text is logged under LiveLog, and an empty string
            // is logged in its place.
            val logMessage = try {
                "handle ${SourceMasterInfo::class.java.simpleName} onerror:$message"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("mainRxData", logMessage ?: "")
        }
    }

    override fun call(t: Throwable) = t.logError()
}
