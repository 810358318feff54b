package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.os.Handler
import android.os.Looper

/**
 * Reloads the live home while it stays in sight: start runs the reload every REFRESH_INTERVAL_MS
 * until stop.
 */
class LiveHomeRefreshHelper {
    private val handler = Handler(Looper.getMainLooper())
    private var reload: (() -> Unit)? = null
    private val tick = object : Runnable {
        override fun run() {
            reload?.invoke()
            handler.postDelayed(this, REFRESH_INTERVAL_MS)
        }
    }

    fun start(reload: () -> Unit) {
        this.reload = reload
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, REFRESH_INTERVAL_MS)
    }

    fun stop() {
        handler.removeCallbacks(tick)
        reload = null
    }

    companion object {
        private const val REFRESH_INTERVAL_MS = 5 * 60 * 1000L
    }
}
