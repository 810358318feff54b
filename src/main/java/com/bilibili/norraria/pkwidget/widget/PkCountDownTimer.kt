package com.bilibili.norraria.pkwidget.widget

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import tv.danmaku.android.log.BLog

/**
 * 倒计时计时器，为 android.os.CountDownTimer 的修改版，支持按 countDownMode 选择 onTick 的触发方式
 */
abstract class PkCountDownTimer(
    /**
     * Total countdown time in millis.
     */
    private var millisInFuture: Long,
    /**
     * The interval in millis that the user receives callbacks
     */
    private var countDownInterval: Long,
    private var countDownMode: Int
) {
    private val handler: CountDownHandler
    private var cancelled: Boolean = false
    private var paused: Boolean = false
    private var stopTimeMillis: Long = 0
    private var tickCount: Int = 0

    init {
        // The no-argument Handler binds to the Looper of the thread that builds this timer, so
        // that thread needs a Looper, and every onTick and onFinish runs on it.
        handler = CountDownHandler()
    }

    /**
     * Cancel the countdown.
     */
    @Synchronized
    fun cancel() {
        cancelled = true
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start() {
        startWithMillis(millisInFuture)
    }

    @Synchronized
    fun startWithMillis(countDownMillis: Long): PkCountDownTimer {
        cancelled = false
        tickCount = 0
        handler.removeCallbacksAndMessages(null)
        // A zero or negative length calls onFinish at once, inside this call, and schedules no
        // message.
        if (countDownMillis <= 0) {
            onFinish()
            return this
        }
        // elapsedRealtime keeps counting through deep sleep, and wall-clock changes do not move
        // the end time.
        stopTimeMillis = SystemClock.elapsedRealtime() + countDownMillis
        handler.sendMessage(handler.obtainMessage(MSG))
        return this
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()

    private inner class CountDownHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Handling holds the timer's lock, the same one cancel and start take, so a cancel
            // cannot land in the middle of a tick.
            synchronized(this@PkCountDownTimer) {
                // 模式 1 按已触发次数计算剩余时间，其余模式按结束时间计算
                if (countDownMode == 1) {
                    tick()
                } else {
                    scheduleNext()
                }
            }
        }
    }

    private fun tick() {
        if (!cancelled) {
            val millisLeft = stopTimeMillis - SystemClock.elapsedRealtime()
            BLog.i(TAG, "this is millisLeft = $millisLeft")
            // With under one second left there is a last onTick, then onFinish one second later,
            // and no further MSG is queued, so the chain ends here.
            if (millisLeft < 1000) {
                // Mode 1 reports time from the tick count, not the clock: millisInFuture 10000,
                // interval 1000 and tickCount 3 pass 7000.
                onTick(millisInFuture - countDownInterval * tickCount)
                handler.postDelayed({ onFinish() }, 1000)
            } else if (millisLeft < countDownInterval) {
                BLog.d(TAG, "this is normal else if  mCountdownInterval = $countDownInterval")
                // This branch is reached only when the interval is longer than one second, and it
                // reports the interval itself.
                onTick(countDownInterval)
                handler.sendMessageDelayed(handler.obtainMessage(MSG), millisLeft)
            } else {
                val lastTickStart = SystemClock.elapsedRealtime()
                onTick(millisInFuture - countDownInterval * tickCount)
                // take into account user's onTick taking time to execute
                var delay =
                    lastTickStart + countDownInterval - SystemClock.elapsedRealtime()

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0) {
                    // For example, interval 1000 and an onTick taking 1300 give a delay of -300,
                    // which is raised to 700.
                    delay += countDownInterval
                }

                handler.sendMessageDelayed(handler.obtainMessage(MSG), delay)
            }
            tickCount++
        }
    }

    private fun scheduleNext() {
        // A message already queued when cancelled is set does nothing and sends no follow-up, so
        // the chain stops.
        if (!cancelled && !paused) {
            val millisLeft = stopTimeMillis - SystemClock.elapsedRealtime()
            // 倒计时结束
            if (millisLeft <= 0) {
                onFinish()
            } else {
                // 开始时间，用于计算 onTick 所用时间
                val tickStart = SystemClock.elapsedRealtime()
                onTick(millisLeft)

                // onTick 所用时间
                val tickTime = SystemClock.elapsedRealtime() - tickStart

                // 些许时间不足够再完成一次 onTick, 留些余地立刻快进到下一次 onTick
                var next: Long
                if (millisLeft < countDownInterval) {
                    // With 400 left and an onTick taking 100, the next message comes after 300,
                    // right at the end time.
                    next = millisLeft - tickTime
                    // 剩余时间已被 onTick 耗尽，立即发送下一次
                    if (next < 0) {
                        next = 0
                    }
                } else {
                    next = countDownInterval - tickTime
                    // onTick 耗时超过间隔时跳到下一个间隔
                    while (next < 0) {
                        next += countDownInterval
                    }
                }

                handler.sendMessageDelayed(handler.obtainMessage(MSG), next)
            }
        }
    }

    companion object {

        private const val MSG = 1

        private const val TAG = "BibiCountDownTimer"
    }
}
