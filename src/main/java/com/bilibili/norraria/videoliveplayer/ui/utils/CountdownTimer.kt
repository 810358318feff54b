/*
 * Runs a once-per-second countdown on the main looper. start stores the count and callback and
 * schedules tickRunnable, which decrements the count, reports it, and reschedules itself until the
 * count reaches zero. The Handler is created lazily, so stop does nothing before the first start.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import android.os.Handler
import android.os.Looper
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

/**
 * Counts down once per interval on the main thread and reports each remaining count.
 */
class CountdownTimer {
    private val uiHandler : Lazy<Handler> = lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper())}
    private val mUiHandler by uiHandler
    private val intervalMillis = 1000L
    private var remainingCount = 0
    private lateinit var callback: CountingDownCallback

    interface CountingDownCallback {
        fun onCountDown(count: Int)
    }

    fun start(count: Int, liveCountingDownCallBack: CountingDownCallback) {
        remainingCount = count
        callback = liveCountingDownCallBack
        // Dropping any pending tick first keeps a restart from running two chains at once. For
        // example, start(3, cb) reports 2, then 1, then 0, one second apart.
        mUiHandler.removeCallbacks(tickRunnable)
        mUiHandler.postDelayed(tickRunnable, intervalMillis)
    }

    fun stop() {
        if(uiHandler.isInitialized()) {
            remainingCount = 0
            mUiHandler.removeCallbacks(tickRunnable)
        }
    }

    private val tickRunnable = object : Runnable {
        override fun run() {
            if (remainingCount <= 0) {
                mUiHandler.removeCallbacks(this)
            } else {
                remainingCount--
                callback.onCountDown(remainingCount)
                mUiHandler.postDelayed(this, intervalMillis)
            }
        }
    }
}
