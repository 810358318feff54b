/*
 * Rx error callback for start-live events. When log level 1 is enabled, it writes the throwable's
 * message as an error under the tag serializedRxData.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.StartLiveEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object StartLiveEventErrorLogger : Action1<Throwable> {

    override fun call(t: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            // A null throwable fails at t!!. That failure is logged under LiveLog and the entry
            // falls back to an empty message.
            val message = try {
                "handle ${StartLiveEvent::class.java.simpleName} onerror:${t!!.message}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("serializedRxData", message ?: "")
        }
    }
}
