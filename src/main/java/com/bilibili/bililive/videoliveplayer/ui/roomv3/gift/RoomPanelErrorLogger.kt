/*
 * Logs an Rx error under the mainRxData tag only when LiveLog.isLevelEnabled(1) is true. The
 * message names EmptyState and appends the throwable's message.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyState
import rx.functions.Action1
import tv.danmaku.android.log.BLog

object RoomPanelErrorLogger : Action1<Throwable> {

	private fun Throwable.logError() {
		if (LiveLog.Companion.isLevelEnabled(1)) {
			// A failure while building the text is logged under LiveLog, and an empty string is
			// logged instead.
			val logMessage = try {
				"handle ${EmptyState::class.java.simpleName} onerror:$message"
			} catch (e: Exception) {
				BLog.e("LiveLog", "getLogMessage", e)
				null
			}
			BLog.e("mainRxData", logMessage ?: "")
		}
	}

	override fun call(t: Throwable) = t.logError()
}
