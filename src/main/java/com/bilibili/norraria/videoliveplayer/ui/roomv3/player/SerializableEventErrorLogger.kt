/*
 * Rx error callback for serializable events. When log level 1 is enabled, it writes the
 * throwable's message as an error under the tag mainRxData.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SerializableEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object SerializableEventErrorLogger : Action1<Throwable> {

    override fun call(t: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            // A null throwable fails at t!!. That failure is logged under LiveLog and the entry
            // falls back to an empty message.
            val message = try {
                "handle ${SerializableEvent::class.java.simpleName} onerror:${t!!.message}"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e("mainRxData", message ?: "")
        }
    }
}
