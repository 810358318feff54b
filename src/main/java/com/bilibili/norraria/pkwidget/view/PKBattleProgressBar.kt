/*
 * Draws a pill-shaped two-sided progress bar: an outline, a gradient fill whose color split sits
 * at a fraction of the width, and a label plus a value at each end. startPrepare animates the
 * split from 0 to 0.5 and then switches to progress status. updateProgress turns the two values
 * into a target split and throttles how often it animates there by posting this Runnable.
 * setPKStatus picks the gradient, and startBuzzer or stopBuzzer cycle the outline color. onDraw
 * and calculateRatio share animatedRatio and leftTextX/rightTextX, which drawing rewrites and
 * calculateRatio reads to keep the split off the value text.
 */
package com.bilibili.norraria.pkwidget.view

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.player.DensityUtils2
import app.player.R

/**
 * Implementing Runnable lets updateProgress post and remove this view itself with postDelayed and
 * removeCallbacks(this), so pending animations can be replaced.
 */
class PKBattleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), Runnable {

    companion object {
        /**
         * Minimum gap in ms between immediate animations; an update arriving sooner is deferred by
         * this much.
         */
        private const val DDELAY: Long = 200
        private const val PREPARE_DURATION: Long = 800
        private const val PROGRESS_DURATION: Long = 2000
        private const val BUZZER_DURATION: Long = 1200
        /**
         * Tiny gap between gradient stops so the two colors meet in a near-hard edge at the split.
         */
        private const val BUZZER_OFFSET = 0.0009f

        /**
         * STATUS_IDLE equals the literal 0 that updateProgress tests.
         */
        private const val STATUS_IDLE = 0
        private const val STATUS_PREPARE = 1
        private const val STATUS_PROGRESS = 2
        private const val STATUS_BUZZER = 3
    }

    private lateinit var sidePaint: Paint
    private var colorAnimator: ValueAnimator? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Current outline color; the buzzer animator changes it and drawSide applies it.
     */
    private var sideColor: Int = 0
    private lateinit var srcPaint: Paint
    private lateinit var textPaint: Paint
    private var centerX: Int = 0
    /**
     * Pixel width left after subtracting the label width and padding; it is the base for maxDelta
     * and maxRatioDelta.
     */
    private var innerWidth: Int = 0
    /**
     * Bar width in dp; calculateRatio converts it back to pixels to turn text positions into
     * ratios.
     */
    private var barWidth: Float = 0.toFloat()
    /**
     * dp value of twice innerWidth; it caps the split offset in proportion to how uneven the two
     * shares are.
     */
    private var maxDelta: Float = 0.toFloat()
    private var strokeWidth: Float = 0.toFloat()

    private var idleColors: IntArray
    private var prepareColors: IntArray
    private var progressColors: IntArray
    private var buzzerColors: IntArray
    private var initColors: IntArray
    private var lastUpdateTime: Long = 0
    /**
     * Upper bound on how far the split ratio may move from 0.5.
     */
    private var maxRatioDelta: Float = 0.toFloat()
    private var leftValue: Float = 0.toFloat()
    private var rightValue: Float = 0.toFloat()
    /**
     * Pixel x where the left value text starts and where the right label's value area ends; init
     * sets them and each draw overwrites them.
     */
    private var leftTextX: Float = 0.toFloat()
    private var rightTextX: Float = 0.toFloat()

    private var pkStatus = 0
    private var isLand: Boolean = false

    /**
     * Split position drawn right now, as a fraction of the width.
     */
    private var animatedRatio = 0.5f

    /**
     * Split fraction that animateToTarget moves animatedRatio toward.
     */
    private var targetRatio = 0.5f

    /**
     * Label drawn at both ends; its measured width reduces innerWidth.
     */
    private var descStr: String = getResources().getString(R.string.widget_live_pk_battle_magic_text)


    init {
        idleColors = intArrayOf(ContextCompat.getColor(context, R.color.pk_battle_init_bg_start), ContextCompat.getColor(context, R.color.pk_battle_init_bg_end))
        prepareColors = intArrayOf(ContextCompat.getColor(context, R.color.pk_battle_left_progress_start), ContextCompat.getColor(context, R.color.pk_battle_left_progress_end), ContextCompat.getColor(context, R.color.pk_battle_init_bg_end), ContextCompat.getColor(context, R.color.pk_battle_init_bg_end), ContextCompat.getColor(context, R.color.pk_battle_right_progress_start), ContextCompat.getColor(context, R.color.pk_battle_right_progress_end))
        progressColors = intArrayOf(ContextCompat.getColor(context, R.color.pk_battle_left_progress_start), ContextCompat.getColor(context, R.color.pk_battle_left_progress_end), ContextCompat.getColor(context, R.color.pk_battle_right_progress_start), ContextCompat.getColor(context, R.color.pk_battle_right_progress_end))
        buzzerColors = intArrayOf(ContextCompat.getColor(context, R.color.pk_battle_left_buzzer_start), ContextCompat.getColor(context, R.color.pk_battle_left_buzzer_end), ContextCompat.getColor(context, R.color.pk_battle_right_buzzer_start), ContextCompat.getColor(context, R.color.pk_battle_right_buzzer_end))
        initColors = intArrayOf(ContextCompat.getColor(context, R.color.pk_init_bg), ContextCompat.getColor(context, R.color.pink))
        sidePaint = Paint()
        sidePaint.isAntiAlias = true
        sidePaint.style = Paint.Style.STROKE
        sidePaint.setColor(ContextCompat.getColor(context, R.color.pk_battle_progress_side_bg))
        strokeWidth = DensityUtils2.dpToPx(context, 3f).toFloat()
        sidePaint.setStrokeWidth(strokeWidth)
        sideColor = ContextCompat.getColor(context, R.color.pk_battle_progress_side_bg)

        srcPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.setTextSize(spToPx(context, 11f).toFloat())
        textPaint.setColor(Color.WHITE)

        // isLand selects a default width of 365 dp or 270 dp until the real size is known.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PkLayout)
        isLand = ta.getBoolean(R.styleable.PkLayout_isLand, false)
        ta.recycle()

        val w = DensityUtils2.dpToPx(context, (if (isLand) 365 else 270).toFloat())
        val h = DensityUtils2.dpToPx(context, 32f)

        // These preset values let updateProgress work before the first onSizeChanged.
        barWidth = (if (isLand) 365 else 270).toFloat()
        centerX = (if (isLand) 365 else 270) / 2
        val span = textPaint.measureText(descStr)
        val textBounds = RectF(0f, 0f, span, 1f)
        // Example: 270 dp at density 2 gives 540 px; with a 60 px label innerWidth = 540 - 60 - 32
        // = 448.
        innerWidth = w - (textBounds.right - textBounds.left).toInt() - 32
        maxDelta = pxToDp(context, innerWidth * 2)
        // With the example above this is 448 / 540 ≈ 0.83.
        maxRatioDelta = innerWidth.toFloat() / ((if (isLand) 365 else 270) * 2)

        val contentRect = RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth)
        // contentRect.centerY() equals h/2, so the label is inset by the radius of the rounded
        // end; the value then starts after the label and a 6.5 dp gap.
        leftTextX = contentRect.centerY() + measureTextWidth(descStr) + DensityUtils2.dpToPx(getContext(), 6.5f)
        rightTextX = w - contentRect.centerY() - measureTextWidth(descStr) - DensityUtils2.dpToPx(context, 6.5f)
    }

    /**
     * Ignored while idle. The target is computed at once. Within 200 ms of the last immediate run,
     * the pending post is replaced, so only the last of a burst animates, 200 ms after it arrived.
     * lastUpdateTime is set only on the immediate path.
     */
    fun updateProgress(leftValue: Float, rightValue: Float) {
        if (pkStatus == 0) {
            return
        }
        calculateRatio(leftValue, rightValue)
        if (System.currentTimeMillis() - lastUpdateTime < DDELAY) {
            removeCallbacks(this)
            postDelayed(this, DDELAY)
        } else {
            removeCallbacks(this)
            run()
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    /**
     * The offset from 0.5 is the smaller of 10·ln(|l−r|+1) and maxDelta·|l/(l+r) − 0.5|, then
     * scaled by 2.5/barWidth and capped at maxRatioDelta. Example: l=30, r=10, maxDelta=448.5,
     * barWidth=270: min(30.4, 112.1)=30.4, giving 30.4·2.5/270≈0.28, so the target is about 0.78.
     */
    private fun calculateRatio(leftValue: Float, rightValue: Float) {
        this.leftValue = leftValue
        this.rightValue = rightValue
        val value = leftValue - rightValue

        // A zero total forces the second term to 0. Equal values give ln(1)=0, so both cases leave
        // the target at 0.5.
        var delta = Math.min(Math.log(Math.pow(Math.abs(value.toDouble()) + 1, 10.0)).toFloat(), if (leftValue + rightValue == 0f) 0f else maxDelta * Math.abs(leftValue / (leftValue + rightValue) - 0.5).toFloat())
        delta = if (barWidth == 0f) 0f else Math.min(delta * 2.5f / barWidth, maxRatioDelta)
        targetRatio = 0.5f + delta * Math.signum(value)

        // The split may not pass the end of the left value text, measured in pixels over the bar's
        // pixel width. The right clamp runs last, so it wins if the two limits cross.
        var min = (leftTextX + measureTextWidth(leftValue.toString())) / DensityUtils2.dpToPx(context, barWidth)
        if (targetRatio < min) {
            targetRatio = min
        }
        min = (rightTextX - measureTextWidth(rightValue.toString())) / DensityUtils2.dpToPx(context, barWidth)
        if (targetRatio > min) {
            targetRatio = min
        }
    }

    /**
     * Starts from the current animatedRatio, so a retarget mid-animation continues smoothly. The
     * start value is read before the old animator is cancelled, so the cancel listener's snap to
     * targetRatio does not move the new starting point.
     */
    private fun animateToTarget() {
        val animator = ValueAnimator.ofFloat(animatedRatio, targetRatio)
        animator.addUpdateListener { animation ->
            animatedRatio = animation.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Snaps to the exact target so float rounding in the last frame cannot leave the
                // split slightly off.
                animatedRatio = targetRatio
            }

            override fun onAnimationCancel(animation: Animator) {
                animatedRatio = targetRatio
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.interpolator = LinearInterpolator()
        animator.duration = PROGRESS_DURATION
        progressAnimator?.cancel()
        progressAnimator = animator
        animator.start()
    }

    /**
     * Grows both side colors from the edges over 800 ms. When it ends, status becomes progress so
     * the two-color gradient takes over.
     */
    fun startPrepare() {
        pkStatus = STATUS_PREPARE
        val animator = ValueAnimator.ofFloat(0f, 0.5f)
        animator.addUpdateListener { animation ->
            animatedRatio = animation.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                pkStatus = STATUS_PROGRESS
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.interpolator = LinearInterpolator()
        animator.duration = PREPARE_DURATION
        animator.start()
    }

    /**
     * Going idle first centers the split and zeroes both values. postInvalidate schedules the
     * redraw with the new status.
     */
    fun setPKStatus(pkStatus: Int) {
        if (pkStatus == STATUS_IDLE) {
            resetState()
        }
        this.pkStatus = pkStatus
        postInvalidate()
    }

    /**
     * An empty string keeps the previous label. innerWidth is only recomputed on the next size
     * change.
     */
    fun setPkBattleValueDesc(descStr: String) {
        if (!TextUtils.isEmpty(descStr)) {
            this.descStr = descStr
        }
    }

    /**
     * The animator is created once and reused. Each 1200 ms loop moves the outline from its base
     * color through a second color and back, repeating until stopBuzzer.
     */
    fun startBuzzer() {
        if (colorAnimator == null) {
            colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
                    ContextCompat.getColor(context, R.color.pk_battle_progress_side_bg),
                    ContextCompat.getColor(context, R.color.widget_color_AB3737),
                    ContextCompat.getColor(context, R.color.pk_battle_progress_side_bg)

            )
            colorAnimator?.addUpdateListener { animation ->
                sideColor = animation.animatedValue as Int
                invalidate()
            }
            colorAnimator?.interpolator = LinearInterpolator()
            colorAnimator?.duration = BUZZER_DURATION
            colorAnimator?.repeatCount = ValueAnimator.INFINITE
        }
        colorAnimator?.start()
    }

    /**
     * Cancels the loop and restores the base outline color; the animator is kept for the next
     * startBuzzer.
     */
    fun stopBuzzer() {
        colorAnimator?.cancel()
        sideColor = ContextCompat.getColor(context, R.color.pk_battle_progress_side_bg)
        invalidate()
    }

    fun getPKStatus(): Int {
        return pkStatus
    }

    /**
     * Recomputes the layout numbers from the real size; here the padding subtracted is the view
     * height rather than 32.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        barWidth = pxToDp(context, getMeasuredWidth())
        centerX = getWidth() / 2
        val span = textPaint.measureText(descStr)
        val textBounds = RectF(0f, 0f, span, 1f)
        innerWidth = getMeasuredWidth() - (textBounds.right - textBounds.left).toInt() - getHeight()
        maxDelta = pxToDp(context, innerWidth * 2)
        maxRatioDelta = innerWidth.toFloat() / (getMeasuredWidth() * 2)
    }

    /**
     * Draw order matters: outline first, then fill, then text on top. Values are drawn truncated
     * to whole numbers.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawSide(canvas)
        drawProgress(canvas)
        drawValues(canvas, leftValue.toInt().toString(), rightValue.toInt().toString())
    }

    private fun drawSide(canvas: Canvas) {
        // The outline is inset by half the stroke so the whole stroke lies inside the view; a
        // radius of half the height makes pill ends.
        val outerBar = RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2)
        sidePaint.setColor(sideColor)
        canvas.drawRoundRect(outerBar, (getHeight() - strokeWidth) / 2, (getHeight() - strokeWidth) / 2, sidePaint)
    }

    private fun drawProgress(canvas: Canvas) {
        when (pkStatus) {
            STATUS_IDLE -> {
                // Idle uses a top-to-bottom two-color gradient with no split.
                srcPaint.shader = LinearGradient(0f, 0f, 0f, getHeight().toFloat(), idleColors, floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
            }
            STATUS_PREPARE -> {
                // Left colors run in from the left edge up to animatedRatio, and right colors run
                // in from the right edge to 1 − animatedRatio, with background between them.
                srcPaint.shader = LinearGradient(0f, 0f, getWidth().toFloat(), 0f, prepareColors, floatArrayOf(0f, animatedRatio, animatedRatio + BUZZER_OFFSET, 1 - animatedRatio + BUZZER_OFFSET, 1 - animatedRatio, 1f), Shader.TileMode.CLAMP)
            }
            STATUS_PROGRESS -> {
                // The two middle stops sit 0.0009 on either side of the split, so left and right
                // colors meet in a sharp edge at animatedRatio.
                srcPaint.shader = LinearGradient(0f, 0f, getWidth().toFloat(), 0f, progressColors, floatArrayOf(0f, animatedRatio + BUZZER_OFFSET, animatedRatio - BUZZER_OFFSET, 1f), Shader.TileMode.CLAMP)
            }
            STATUS_BUZZER -> {
                srcPaint.shader = LinearGradient(0f, 0f, getWidth().toFloat(), 0f, buzzerColors, floatArrayOf(0f, animatedRatio + BUZZER_OFFSET, animatedRatio - BUZZER_OFFSET, 1f), Shader.TileMode.CLAMP)
            }
            else -> {
            }
        }

        // The fill is inset by the full stroke so it sits inside the outline.
        val content = RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth)
        canvas.drawRoundRect(content, (getHeight() - strokeWidth * 2) / 2, (getHeight() - strokeWidth * 2) / 2, srcPaint)
    }

    private fun drawValues(canvas: Canvas, leftStr: String, rightStr: String) {
        val outerBar = RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth)
        val metrics = textPaint.fontMetrics
        // Shifts the text's vertical center onto the bar's center line to get the baseline.
        val baseline = (metrics.bottom - metrics.top) / 2 - metrics.bottom + outerBar.centerY()
        drawLeftText(leftStr, canvas, outerBar, baseline)

        drawRightText(rightStr, canvas, outerBar, baseline)
    }

    /**
     * Draws the label at x = half the content height, then the value after it. It stores leftTextX
     * for the next calculateRatio, and changes the shared paint's bold flag and color on each
     * call.
     */
    private fun drawLeftText(leftStr: String, canvas: Canvas, outerBar: RectF, baseline: Float) {
        textPaint.setFakeBoldText(true)
        textPaint.setColor(ContextCompat.getColor(context, R.color.pk_battle_magic_text_color))
        canvas.drawText(descStr, outerBar.centerY(), baseline, textPaint)

        textPaint.setColor(Color.WHITE)
        leftTextX = outerBar.centerY() + measureTextWidth(descStr) + DensityUtils2.dpToPx(context, 6.5f)
        canvas.drawText(leftStr, leftTextX, baseline, textPaint)
    }

    private fun drawRightText(rightStr: String, canvas: Canvas, outerBar: RectF, baseline: Float) {
        textPaint.setFakeBoldText(true)
        textPaint.setColor(ContextCompat.getColor(context, R.color.pk_battle_magic_text_color))
        // The right label ends at width minus half the height, mirroring the left inset.
        rightTextX = getWidth() - outerBar.centerY() - measureTextWidth(descStr)
        canvas.drawText(descStr, rightTextX, baseline, textPaint)

        textPaint.setColor(Color.WHITE)
        rightTextX -= DensityUtils2.dpToPx(context, 6.5f)
        // The value is right-aligned so it ends 6.5 dp before the label.
        canvas.drawText(rightStr, rightTextX - measureTextWidth(rightStr), baseline, textPaint)
    }

    private fun spToPx(context: Context, sp: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Adding 0.5 before truncation rounds to the nearest pixel.
        return (sp * fontScale + 0.5f).toInt()
    }

    private fun pxToDp(context: Context, px: Int): Float {
        val scale = context.resources.displayMetrics.density
        // The result stays a float with nothing truncated, so it is the exact dp value plus 0.5.
        return px / scale + 0.5f
    }

    /**
     * 用于发送补间动画
     */
    override fun run() {
        // Runs either directly or from the delayed post in updateProgress.
        animateToTarget()
    }

    /**
     * 计算文字宽度
     */
    private fun measureTextWidth(text: String): Int {
        // Uses the ink bounds of the glyphs rather than their advance width, returned as whole
        // pixels.
        val rect = Rect()
        textPaint.getTextBounds(text, 0, text.length, rect)
        return rect.width()
    }

    /**
     * 复位
     */
    private fun resetState() {
        // Centers the split and zeroes the shown values.
        animatedRatio = 0.5f
        leftValue = 0f
        rightValue = 0f
    }
}
