/*
 * Shows a countdown whose layout and drawing are done by a CountdownRenderer, while this view owns
 * the timer and the listeners. Construction passes the styled attributes to the renderer and then
 * finishes its setup. onMeasure takes the renderer's content size and hands the final size back
 * through layoutInView. Each tick of the PkCountDownTimer goes through updateRemainTime, which
 * splits the millis into fields, may notify the tick listener and invalidates so that onDraw
 * repaints. On finish the display is zeroed and the end listener is called, and detaching cancels
 * the timer.
 */
package com.bilibili.norraria.pkwidget.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import app.player.ResourceIds5

import kotlin.math.max

import tv.danmaku.android.log.BLog

/**
 * 比比倒计时控件
 */
class BibiCountdownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var endListener: CountdownEndListener? = null
    private var tickListener: CountdownTickListener? = null

    // 当前剩余时间（毫秒）
    var remainTime: Long = 0
        /**
         * Only updateRemainTime writes this; resetDisplay and the finish callback leave the last
         * value in place.
         */
        private set

    private val renderer: CountdownRenderer = object : CountdownRenderer() {}
    private var lastTickMillis: Long = 0

    /**
     * applyAttributes must run before finishSetup, because finishSetup builds the paints and
     * measures suffixes and digits from the flags just read.
     */
    init {
        val ta = context.obtainStyledAttributes(attrs, ResourceIds5.styleable.ViewCountdown)
        renderer.applyAttributes(context, ta)
        ta.recycle()
        renderer.finishSetup()
    }

    private var countDownTimer: PkCountDownTimer? = null

    private var tickIntervalMillis: Long = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val contentWidth = renderer.getTotalWidth()
        val contentHeight = renderer.getDigitHeight()

        val width = measureDimension(1, contentWidth, widthMeasureSpec)
        val height = measureDimension(2, contentHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        renderer.layoutInView(this, width, height, contentWidth)
    }

    /**
     * In EXACTLY mode this returns the larger of the content size and the spec size, so an exact
     * size smaller than the content is ignored. Any other mode returns the content plus the
     * padding on that axis, where type 1 is horizontal. Example: content width 120 with 4px left
     * and right padding under AT_MOST gives 128.
     */
    private fun measureDimension(dimensionType: Int, contentSize: Int, measureSpec: Int): Int {
        val mode = View.MeasureSpec.getMode(measureSpec)
        val size = View.MeasureSpec.getSize(measureSpec)
        return if (mode == View.MeasureSpec.EXACTLY) {
            max(contentSize, size)
        } else {
            when (dimensionType) {
                1 -> paddingLeft + paddingRight + contentSize
                else -> paddingTop + paddingBottom + contentSize
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountdown()
    }

    fun startCountdown(millisecond: Long) {
        BLog.d("BibiCountdownView", "millisecond = $millisecond")
        // A non-positive duration returns at once and leaves any running timer untouched.
        if (millisecond <= 0) return
        lastTickMillis = 0

        // The old timer is cancelled first so that two timers never feed the same view.
        countDownTimer?.cancel()
        countDownTimer = null

        // Only in millisecond mode is the full duration pushed to the display before the timer
        // starts; the 10 ms interval keeps the millisecond field moving.
        val countUpInterval: Long = if (renderer.isShowMillisecond) {
            updateRemainTime(millisecond)
            10L
        } else {
            1000L
        }

        countDownTimer = object : PkCountDownTimer(millisecond, countUpInterval, 1) {
            override fun onTick(millisUntilFinished: Long) {
                BLog.d("PkCountDownTimer", "millisUntilFinished = $millisUntilFinished")
                updateRemainTime(millisUntilFinished)
            }

            override fun onFinish() {
                resetDisplay()
                endListener?.onCountdownEnd(this@BibiCountdownView)
            }
        }
        countDownTimer?.start()
    }

    fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    fun updateRemainTime(millis: Long) {
        remainTime = millis
        updateTimeFields(millis)
        resetTick(millis)
        invalidate()
    }

    /**
     * Throttles the tick listener. The first call after a start only records a reference time, and
     * later calls fire once the countdown has dropped by at least the interval. Example: with
     * interval 5000 and a first call at 60000, the listener fires at 55000 and the reference moves
     * there. An interval of 0 or less disables this.
     */
    private fun resetTick(millis: Long) {
        if (tickIntervalMillis <= 0) return
        if (lastTickMillis == 0L) {
            lastTickMillis = millis
        } else {
            if (lastTickMillis >= millis + tickIntervalMillis) {
                lastTickMillis = millis
                tickListener?.onCountdownTick(this, remainTime)
            }
        }
    }

    /**
     * 重新measure和layout，用于动态显示/隐藏时间单位后
     */
    private fun relayout() {
        renderer.remeasure()
        requestLayout()
    }

    /**
     * 从毫秒时间更新分秒
     */
    private fun updateTimeFields(millis: Long) {
        // Hours wrap at one day, so whole days are dropped. Example: 3723456 ms gives hour 1,
        // minute 2, second 3 and millisecond 456.
        val hour = ((millis % 86400000L) / 3600000L).toInt()
        val minute = ((millis % 3600000L) / 60000L).toInt()
        val second = ((millis % 60000L) / 1000L).toInt()
        val millisecondRemainder = (millis % 1000L).toInt()
        BLog.d("BibiCountdownView",
            "hour = $hour, ms = $millis , minute = $minute , second = $second , millisecond = $millisecondRemainder")

        renderer.setTime(hour, minute, second, millisecondRemainder)
    }

    fun getMinute(): Int {
        return renderer.getMinuteValue()
    }

    fun getSecond(): Int {
        return renderer.getSecondValue()
    }

    /**
     * Zeroes only the drawn fields; remainTime and the timer are left as they are.
     */
    fun resetDisplay() {
        renderer.setTime(0, 0, 0, 0)
        invalidate()
    }

    fun setOnCountdownEndListener(listener: CountdownEndListener?) {
        endListener = listener
    }

    fun setTickListener(interval: Long, listener: CountdownTickListener?) {
        tickIntervalMillis = interval
        tickListener = listener
    }

    /**
     * A null config changes nothing. Otherwise isShowHour takes the enabled value, or false when
     * that is null, and relayout remeasures the renderer and requests layout so that onMeasure
     * picks up the new width.
     */
    fun applyShowConfig(config: ToggleConfig?) {
        var needRelayout = false
        BLog.d("TAG", "dynamicShow")
        config?.let {
            renderer.isShowHour = it.enabled ?: false
            BLog.d("TAG", "mCountdownBibi.isShowHour = ${renderer.isShowHour}")
            needRelayout = true
        }

        if (needRelayout) {
            relayout()
        }
    }

    /**
     * 倒计时结束回调
     */
    fun interface CountdownEndListener {
        fun onCountdownEnd(countdownView: BibiCountdownView)
    }

    fun interface CountdownTickListener {
        fun onCountdownTick(countdownView: BibiCountdownView, millis: Long)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderer.drawCountdown(canvas)
    }

    companion object
}
