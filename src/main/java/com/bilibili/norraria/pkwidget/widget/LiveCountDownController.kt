/*
 * Counts down whole seconds on the main thread. start stores the count and the callback, removes
 * any pending run of the shared runnable so a restart never leaves two chains running, and posts
 * it one interval later. Each run lowers the count, reports it and posts itself again until the
 * count reaches zero.
 */
package com.bilibili.norraria.pkwidget.widget

import android.os.Handler
import android.os.Looper

/**
 * 数字状态机
 */
class LiveCountDownController {
    private val intervalMillis: Long = 1000
    private var remainingSeconds: Int = 0
    private lateinit var mCountingDownCallBack: CountDownCallBack
    val mUiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val countDownRunnable = object :Runnable {
        override fun run() {
            if (remainingSeconds <= 0) {
                mUiHandler.removeCallbacks(this)
            } else {
                // The count is lowered before it is reported, so start(3) reports 2, 1 and 0, one
                // per second, and never reports 3. A start of 0 or less reports nothing.
                remainingSeconds--
                mCountingDownCallBack.onCountDown(remainingSeconds)
                mUiHandler.postDelayed(this, intervalMillis)
            }
        }
    }

    fun start(seconds: Int, liveCountingDownCallBack: CountDownCallBack) {
        remainingSeconds = seconds
        mCountingDownCallBack = liveCountingDownCallBack
        mUiHandler.removeCallbacks(countDownRunnable)
        mUiHandler.postDelayed(countDownRunnable, intervalMillis)
    }

    interface CountDownCallBack {
        fun onCountDown(second: Int)
    }
}
