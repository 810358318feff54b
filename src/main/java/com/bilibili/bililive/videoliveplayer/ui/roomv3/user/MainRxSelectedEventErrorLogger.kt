/*
 * Rx error action for SelectedEvent. Each error becomes a single error entry tagged mainRxData,
 * and only while level 1 logging is enabled.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SelectedEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class MainRxSelectedEventErrorLogger : Action1<Throwable?> {

    companion object {
        val instance = MainRxSelectedEventErrorLogger()
    }

    override fun call(t: Throwable?) {
        logError(t)
    }

    fun logError(t: Throwable?) {
        if (LiveLog.isLevelEnabled(1)) {
            // A null t causes the lambda to throw, and getLogMessage then substitutes an empty
            // message.
            BLog.e(MAIN_RX_DATA_FRAGMENT_TAG, getLogMessage { "handle ${SelectedEvent::class.java.simpleName} onerror:${t!!.message}" })
        }
    }
}
