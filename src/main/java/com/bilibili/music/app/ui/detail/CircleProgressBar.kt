/*
 * A circular seek bar view that draws a white ring, a grey secondary arc and a gradient progress
 * arc, all starting at the top and running clockwise, plus an indicator drawable rotated to the
 * current angle. The indicator is chosen by state: a Lottie drag animation while dragging, a
 * Lottie pause animation while paused, otherwise a static icon. A touch that lands on the
 * indicator's hit rect starts a seek. Each later move turns the finger position into an angle,
 * pins it if it would wrap across the top, and reports progress through the listener. Up or cancel
 * ends the seek, and setProgress is ignored while the indicator is held.
 */
package com.bilibili.music.app.ui.detail

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import res.R
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.OnCompositionLoadedListener
import app.player.DensityUtils
import kotlin.math.min

class CircleProgressBar constructor(context: Context,
                                    attrs: AttributeSet?,
                                    defStyle: Int)
    : View(context, attrs, defStyle) {
    /**
     * onSeekStart fires on a DOWN that hits the indicator and onSeekEnd on UP or CANCEL after such
     * a hit. onSeekProgress fires on every indicator update, with forcedChange true only for
     * updates caused by drag moves.
     */
    interface OnProgressBarSeekListener {
        fun onSeekStart(bar: CircleProgressBar)
        fun onSeekProgress(bar: CircleProgressBar, progress: Float, forward: Boolean, forcedChange: Boolean)
        fun onSeekEnd(bar: CircleProgressBar)
    }

    //已经播放的角度
    private var progressDegrees = 0F
    //播放的比率
    private var progressFraction = 0F
    //当前touch角度
    private var currentAngle = 0F
    //二级进度的角度
    private var secondaryAngle = 0F
    //圆心位置
    private var centerX = 0F
    private var centerY = 0F
    //圆的半径
    private var radius = 0F
    //敲击movement
    private var touchY = 0F
    //是否在拖动
    private var dragging = false
    //tv正在被按
    private var tvPressed = false
    //是否是暂停
    private var paused = true
    //拖动方向
    private var forward = false
    private var seekListener: OnProgressBarSeekListener? = null
    /**
     * Bounds are set to the intrinsic size here because the draw call uses the bounds. This icon
     * is shown only when the bar is neither dragging nor paused.
     */
    private val playingTv: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.music_icon_player_indicator)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }
    //拖动的tv,采用LottieComposition动画
    private val dragDrawable = LottieDrawable()
    //暂停的tv，采用LottieComposition动画
    private val pauseDrawable = LottieDrawable()

    private val progressPaint by lazy { Paint() }
    private val secondaryPaint by lazy { Paint() }
    private val bgPaint by lazy { Paint() }
    //二级进度颜色
    private val secondaryColor by lazy { Color.parseColor("#cccccc") }
    private val progressStartColor by lazy { Color.parseColor("#FF99B6") }
    private val progressEndColor by lazy { Color.parseColor("#f8f8ff") }
    private val bgColor by lazy { Color.parseColor("#FFFFFF") }
    /**
     * Both stroke widths are converted from dp to pixels once, on first use.
     */
    private val bgWidth by lazy { DensityUtils.dpToPx(context, 2f).toFloat() }
    private val progressWidth by lazy { DensityUtils.dpToPx(context, 4f).toFloat() }
    //预留空间，tv可超出view的bound
    private val space by lazy { DensityUtils.dpToPx(context, 60f) }
    //tv在view中的坐标点，绕着view中心点去旋转
    private val tvRect by lazy { RectF() }
    private val globalRect by lazy { Rect() }
    private val progressRect by lazy { RectF() }
    //tv变换矩阵
    private val tvMatrix by lazy { Matrix() }

    /**
     * This listener is attached only to pauseDrawable, and it redraws only while dragging or
     * paused, so the playing state doesn't redraw on every pause animation frame.
     */
    private val updateListener by lazy {
        object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (dragging || paused) {
                    invalidateIfVisible()
                }
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The sweep starts at the 3 o'clock position, so rotating it by -91 degrees puts the colour
     * seam just before the top, where the arcs start at -90. The arc then begins in the start
     * colour and fades clockwise. It reads centerX and centerY, so it must be built after
     * measuring.
     */
    private fun createGradient(): SweepGradient {
        val matrix = Matrix()
        matrix.preRotate(-91f, centerX, centerY)
        val gradient = SweepGradient(centerX, centerY, progressStartColor, progressEndColor)
        gradient.setLocalMatrix(matrix)
        return gradient
    }

    init {
        bgPaint.isAntiAlias = true
        bgPaint.color = bgColor
        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeWidth = bgWidth

        progressPaint.isAntiAlias = true
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = progressWidth

        secondaryPaint.isAntiAlias = true
        secondaryPaint.color = secondaryColor
        secondaryPaint.style = Paint.Style.STROKE
        secondaryPaint.strokeCap = Paint.Cap.ROUND
        secondaryPaint.strokeWidth = progressWidth

        // Compositions load asynchronously. The view becomes each drawable's callback only once
        // its composition has arrived.
        LottieComposition.Factory.fromRawFile(context, R.raw.tv_drag, object : OnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                dragDrawable.callback = this@CircleProgressBar
                dragDrawable.setComposition(composition)
            }
        })

        LottieComposition.Factory.fromRawFile(context, R.raw.tv_pause, object : OnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                pauseDrawable.callback = this@CircleProgressBar
                pauseDrawable.setComposition(composition)
                // Recomputes the indicator matrix and hit rect now that the pause drawable has
                // content, because it is the indicator while paused, which is the initial state.
                updateTvMatrix(currentAngle, false)
            }
        })

        //config dragDrawable
        dragDrawable.repeatCount = -1
        // A repeatCount of -1 means repeat forever, and a repeatMode of 1 restarts each cycle from
        // the beginning, matching ValueAnimator.INFINITE and RESTART.
        dragDrawable.repeatMode = 1

        //config pauseDrawable
        pauseDrawable.repeatCount = -1
        pauseDrawable.repeatMode = 1
        // The pause animation plays at half speed.
        pauseDrawable.speed = 0.5f
        pauseDrawable.addAnimatorUpdateListener(updateListener)
    }

    /**
     * The first measure pass is overwritten. The view is sized to the requested size plus space on
     * each axis, so the indicator can extend past the ring. For example, with a 300px width and
     * height and space of 120px, the view measures 420, the center is at 210, the radius is 150
     * and the ring spans 60 to 360.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width + space, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height + space, MeasureSpec.EXACTLY))

        centerX = measuredWidth / 2F
        centerY = measuredHeight / 2F
        radius = min(width * 0.5F, height * 0.5F)

        progressRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)

        // gradient is created here, after centerX/centerY are set, so it follows the current
        // measured center.
        progressPaint.setShader(createGradient())
    }

    /**
     * Each arc sweeps clockwise from -90 degrees (the top) by its angle. The indicator is drawn by
     * rotating the canvas about the center and then offsetting it above the top of the ring. The
     * scale values only shift the drawable and don't resize it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, bgPaint)
        canvas.drawArc(progressRect, -90F, secondaryAngle, false, secondaryPaint)
        canvas.drawArc(progressRect, -90F, currentAngle, false, progressPaint)

        canvas.save()
        canvas.rotate(currentAngle, centerX, centerY)
        canvas.translate(centerX - tvDrawable!!.intrinsicWidth * tvScaleX,
                centerY - radius - tvDrawable!!.intrinsicHeight * tvScaleY)
        tvDrawable?.draw(canvas)
        canvas.restore()
    }

    /**
     * Dragging takes priority over paused. Reading this property while paused also starts the
     * pause animation, so onDraw and updateTvMatrix both keep it running.
     */
    private val tvDrawable: Drawable?
        get() = when {
            dragging -> dragDrawable
            paused -> {
                startPauseAnimation()
                pauseDrawable
            }

            else -> playingTv
        }

    /**
     * These are fractions of the intrinsic size used as draw offsets in onDraw. The pause drawable
     * falls into the 0.7 branch.
     */
    private val tvScaleX: Float
        get() = when(tvDrawable) {
            dragDrawable -> 0.4f
            playingTv -> 0.5f

            else -> 0.7f
        }

    private val tvScaleY: Float
        get() = when(tvDrawable) {
            dragDrawable -> 0.75f
            playingTv -> 0.5f

            else -> 0.7f
        }

    fun showPlayIcon() {
        paused = false
        pauseDrawable.cancelAnimation()
        invalidateIfVisible()
    }

    fun showPauseIcon() {
        paused = true
        startPauseAnimation()
        invalidateIfVisible()
    }

    fun getProgress(): Float = progressFraction

    /**
     * A fraction becomes degrees, so 0.25 gives 90. Updates are skipped while the indicator is
     * held, so playback can't move it under the finger, and an exact 0 is dropped. Values are not
     * clamped, so 1.5 gives 540.
     */
    fun setProgress(progress: Float) {
        //tv被按住或进度为0时不更新
        if (!tvPressed && progress != 0f) {
            progressFraction = progress
            progressDegrees = progressFraction * 360
            currentAngle = progressDegrees
            updateTvMatrix(currentAngle, false)
            invalidateIfVisible()
        }
    }

    /**
     * This value is not blocked by a press and not clamped, so 0.5 draws a 180 degree grey arc.
     */
    fun setSecondaryProgress(progress: Float) {
        secondaryAngle = 360 * progress
        invalidateIfVisible()
    }

    /**
     * On DOWN, the result is whether the indicator was hit. A false result means the view normally
     * gets no further events for that gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.actionMasked
        val moveY = event?.y
        var result = true

        when {
            action == MotionEvent.ACTION_DOWN -> {
                touchY = moveY!!
                result = isTvHit(event!!.x, event.y)
                if (result) {
                    tvPressed = true
                    seekListener?.onSeekStart(this)
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            action == MotionEvent.ACTION_MOVE -> {
                // The first MOVE only switches to the drag state, and the angle starts updating
                // from the second MOVE on.
                if (!dragging) {
                    dragging = true
                } else {
                    startDragAnimation()
                    val degress = Math.toDegrees(angleOf(event!!.x, event.y).toDouble()).toFloat()
                    // When the move is not pinned, forward records whether the angle grew. When it
                    // is pinned, progressDegrees keeps its pre-wrap value, so later moves are
                    // still compared against the side the finger came from.
                    if (!clampAngle(degress)) {
                        forward = degress - progressDegrees > 0
                        currentAngle = degress
                        progressDegrees = degress
                    }
                    // The fraction is taken from currentAngle, so a pin at 360 reports 1 and a pin
                    // at 0 reports 0.
                    progressFraction = currentAngle / 360
                    updateTvMatrix(currentAngle, true)
                    invalidateIfVisible()
                    touchY = moveY!!
                }
            }

            // onSeekEnd is reported only if the gesture started on the indicator. The drag state
            // is cleared either way, so the indicator falls back to the pause or play drawable.
            action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL -> {
                if (tvPressed) {
                    seekListener?.onSeekEnd(this)
                }
                if (dragDrawable.isAnimating) {
                    dragDrawable.cancelAnimation()
                }
                dragging = false
                tvPressed = false
                result = super.onTouchEvent(event)
            }

            else -> result = super.onTouchEvent(event)
        }

        return result
    }

    private fun isTvHit(x: Float, y: Float): Boolean = tvRect.contains(x, y)

    private fun startPauseAnimation() {
        if (!pauseDrawable.isAnimating) {
            pauseDrawable.playAnimation()
        }
    }

    private fun startDragAnimation() {
        if (!dragDrawable.isAnimating) {
            dragDrawable.playAnimation()
        }
    }

    /**
     * getLocalVisibleRect returns false when no part of the view is visible, so the redraw is
     * skipped.
     */
    private fun invalidateIfVisible() {
        if (getLocalVisibleRect(globalRect)) {
            invalidate()
        }
    }

    /**
     * The drawable is centered on the top of the ring and then rotated about the center. The
     * rotation uses currentAngle, while current only decides whether to rotate at all. The hit
     * rect is the drawable's bounds grown to three times their size. For bounds (0,0,40,40) this
     * gives (-40,-40,80,80), which is then mapped to the axis-aligned box of the rotated rect.
     */
    private fun updateTvMatrix(current: Float, withAnimation: Boolean) {
        tvMatrix.reset()
        tvMatrix.preTranslate(
                centerX - tvDrawable!!.intrinsicWidth / 2,
                centerY - radius - tvDrawable!!.intrinsicHeight / 2)
        if (current != 0f)
            tvMatrix.postRotate(currentAngle, centerX, centerY)

        val br = tvDrawable!!.bounds
        tvRect.set(br.left - br.width().toFloat(), br.top - br.height().toFloat(), 2f * br.right,
                2f * br.bottom)
        tvMatrix.mapRect(tvRect)

        seekListener?.onSeekProgress(this, progressFraction, forward, withAnimation)
    }

    /**
     * Returns the clockwise angle from 12 o'clock in radians, in the range 0 to 2π. A point
     * straight right gives 100/0 = +Infinity, so atan is π/2, or 90 degrees. A point straight
     * below gives -0.0 plus π, or 180 degrees. A point straight left gives -π/2 plus 2π, or 270
     * degrees.
     */
    private fun angleOf(x: Float, y: Float): Float {
        var angle = Math.atan(((x - centerX) / (centerY - y)).toDouble()).toFloat()
        when {
            (x >= centerX && y > centerY) -> angle += Math.PI.toFloat()
            x < centerX && y > centerY -> angle += Math.PI.toFloat()
            x < centerX && y <= centerY -> angle = (angle + 2 * Math.PI).toFloat()
        }
        return angle
    }

    /**
     * Stops the drag from wrapping across the top. With progress at 350 degrees and the finger at
     * 10, crossUp pins the angle at 360. With progress at 20 and the finger at 300, crossDown pins
     * it at 0. The angle stays pinned until the finger comes back to the side it came from.
     */
    private fun clampAngle(angle: Float): Boolean {
        val crossUp = progressDegrees > 270 && progressDegrees <= 360 && angle >= 0 && angle < 180
        val crossDown = progressDegrees >= 0 && progressDegrees < 90 && angle > 180 && angle <= 360

        if (crossUp) {
            currentAngle = 360F
        }

        if (crossDown) {
            currentAngle = 0F
        }

        return crossUp || crossDown
    }

    fun setOnProgressBarSeekListener(listener: OnProgressBarSeekListener) {
        this.seekListener = listener
    }

    /**
     * This is true from a DOWN that hits the indicator until the next UP or CANCEL.
     */
    fun isTvPressed(): Boolean = tvPressed

    //关闭所有动画
    fun release() {
        // Detaches the redraw listener, stops the pause animation and frees its bitmaps.
        pauseDrawable.removeAnimatorUpdateListener(updateListener)
        pauseDrawable.cancelAnimation()
        pauseDrawable.recycleBitmaps()
    }

    companion object
}
