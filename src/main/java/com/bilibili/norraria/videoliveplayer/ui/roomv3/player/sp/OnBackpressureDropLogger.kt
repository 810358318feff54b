/*
 * Callback for onBackpressureDrop on the StartLiveEvent stream: it ignores the dropped item and
 * logs only that a drop happened, at debug level when logging is forced, otherwise at info level.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp

import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.StartLiveEvent
import rx.functions.Action1
import tv.danmaku.android.log.BLog

/**
 * Backpressure logger
 */
object OnBackpressureDropLogger : Action1<Any> {
    override fun call(obj: Any) {
        if (LiveLog.isForceLog()) {
            BLog.d("serializedRxData", "handle ${StartLiveEvent::class.java.simpleName} onBackpressureDrop")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i("serializedRxData", "handle ${StartLiveEvent::class.java.simpleName} onBackpressureDrop")
        }

    }
}
