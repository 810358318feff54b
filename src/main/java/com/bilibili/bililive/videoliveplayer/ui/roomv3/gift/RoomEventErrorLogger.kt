/*
 * Reports an Rx error through BLog under the mainRxData tag, gated on LiveLog.isLevelEnabled(1).
 * The text names LuckGiftAwardInfoHolder and appends the throwable's message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LuckGiftAwardInfoHolder
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object RoomEventErrorLogger : Action1<Throwable> {

        private fun Throwable.logError() {
            if (LiveLog.Companion.isLevelEnabled(1)) {
                // If formatting throws, that exception is logged under the LiveLog tag, and
                // mainRxData then gets an empty string.
                val logMessage = try {
                    "handle ${LuckGiftAwardInfoHolder::class.java.simpleName} onerror:$message"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e("mainRxData", logMessage ?: "")
            }
        }

        override fun call(t: Throwable) = t.logError()
}
