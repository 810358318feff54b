/*
 * Rx backpressure-drop callback that records that a close-live event was discarded. It ignores the
 * dropped item itself and writes under the tag serializedRxData.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.CloseLiveEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object CloseLiveEventDropLogger : Action1<Any?> {

    override fun call(data: Any?) {
        // Forced logging is checked first and writes at debug level. Otherwise the info line needs
        // both levels 4 and 3 enabled. If neither holds, nothing is written.
        if (LiveLog.isForceLog()) {
            // Building the string is guarded, so a failure is logged under LiveLog and the entry
            // falls back to an empty message.
            val message = try {
                "handle ${CloseLiveEvent::class.java.simpleName} onBackpressureDrop"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d("serializedRxData", message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "handle ${CloseLiveEvent::class.java.simpleName} onBackpressureDrop"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("serializedRxData", message ?: "")
        }
    }
}
