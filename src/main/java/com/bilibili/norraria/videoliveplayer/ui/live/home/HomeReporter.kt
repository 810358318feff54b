package com.bilibili.norraria.videoliveplayer.ui.live.home

import android.os.SystemClock
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask

/**
 * The live home's load events of one refresh (23 loaded, 24 failed, 25 render time, 26 load time),
 * each carrying the refresh's id; renderStartTime is when the refresh began.
 */
class HomeReporter {
    var refreshId = ""
    var renderStartTime = -1L
        private set

    fun reset() {
        renderStartTime = SystemClock.elapsedRealtime()
    }

    @JvmOverloads
    fun reportEvent(code: Int, value: Any? = null) {
        LiveClickEventTask.Builder()
                .setEventId("live_index_load")
                .setValue(code.toString())
                .setMessage(value?.toString() ?: "")
                .setSessionId(refreshId)
                .build()
                .report()
    }
}
