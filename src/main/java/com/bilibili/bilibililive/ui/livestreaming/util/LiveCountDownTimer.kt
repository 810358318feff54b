/*
 * Counts down whole seconds on the main looper, decrementing before each onTick: start(3) gives
 * onTick(2), onTick(1), onTick(0) at 1, 2 and 3 seconds, then one more run sees 0 and stops.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.os.Handler
import android.os.Looper

class LiveCountDownTimer{
    private val interval = 1000L
    private var remainingSeconds = 0
    private lateinit var mCountingDownCallBack: CountDownCallback

    val mUiHandler by lazy { Handler(Looper.getMainLooper()) }

    private val tickRunnable = object: Runnable{
        override fun run() {
            if (remainingSeconds <= 0){
                mUiHandler.removeCallbacks(this)
            }else{
                remainingSeconds -= 1
                mCountingDownCallBack.onTick(remainingSeconds)
                mUiHandler.postDelayed(this, interval)
            }

        }

    }

    fun start(seconds: Int, liveCountingDownCallBack: CountDownCallback) {
        remainingSeconds = seconds
        mCountingDownCallBack = liveCountingDownCallBack

        // Dropping any pending tick first lets start restart the countdown without two tick chains
        // running.
        mUiHandler.removeCallbacks(tickRunnable)
        mUiHandler.postDelayed(tickRunnable, interval)

    }

    interface CountDownCallback{
        fun onTick(remainingSeconds: Int)
    }
}
