/*
 * Draws a horizontal two-sided vote bar as a View: a rounded outer stroke, a gradient fill split
 * at the current progress, the two vote captions, and an optional dark mask. Callers feed vote
 * totals through updateVotes, which recomputes the target split and throttles refreshes to one
 * animation start per 200 ms by posting the view itself as a Runnable. The shared fields
 * mProgress, mTargetProgress and mInitState decide what onDraw paints. Until votes arrive, the
 * fill comes from an intro animation in which both side colours grow toward the centre.
 * onSizeChanged must run before progress can move off 0.5, because the width-based limits start at
 * zero.
 */
package com.bilibili.norraria.pkwidget.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import res.LiveStringRes.ColorRes
import res.LiveStringRes.LiveStrings
import tv.danmaku.android.log.BLog

/**
 * Implements Runnable so that updateVotes can post and remove this view as its own delayed refresh
 * task, and run() starts the progress animation.
 */
class PKProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs), Runnable {

    /**
     * Fraction of the width where the left colour ends: 0.5 means an even split, and values above
     * 0.5 favour the left side.
     */
    private var mProgress: Float = 0.5f            // 当前进度
    private var mLeftTextStr: String
    private var mRightTextStr: String
    private var mLeftVotes: Float = 0f            // 左边分数
    private var mRightVotes: Float = 0f           // 右边分数
    private var mLastUpdateTime: Long = 0         // 最后一次刷新时间
    private lateinit var mSidePaint: Paint
    private lateinit var mSrcPaint: Paint
    private lateinit var mTextPaint: Paint

    private var mMaskPaint: Paint? = null
    private var mShowMask: Boolean = false
    private var mRound: Int = 0   // 圆角半径
    private val mPadding: Float     // 内部空白距离
    private val mSideWidth = 10f
    /**
     * Value that the next progress animation moves toward, set by calculateProgress.
     */
    private var mTargetProgress = 0.5f
    /**
     * Filled by onSizeChanged through toDimensionPx with COMPLEX_UNIT_PX, so it holds the view
     * width in pixels unchanged, and it stays 0 until the first layout.
     */
    private var mWidthDp: Float = 0.toFloat() // 区域宽度
    private var mOffsetRatio: Float = 0.toFloat() // 最大偏移值的屏幕占比

    private var mMaxOffset: Float = 0.toFloat()   // 最大偏移
    private var mProgressWidth: Int = 0
    private var mProgressAnimator: ValueAnimator? = null

    private var mInitState: Boolean
    private var mInitProgress: Float = 0.toFloat()    // 初始状态动画进度
    /**
     * Four stops: left start and end, then right start and end, with the hard split placed at
     * mProgress in drawProgress.
     */
    private lateinit var mColorArr: IntArray
    /**
     * Six stops for the intro: the left gradient, two background entries for the middle, then the
     * right gradient.
     */
    private lateinit var mInitColorArr: IntArray


    init {
        mLeftTextStr = resources.getString(LiveStrings.pk_init_left_text)
        mRightTextStr = resources.getString(LiveStrings.pk_init_right_text)
        // About 3.33 px: the fill, mask and text rects are inset by this amount so the outer side
        // stroke stays visible around them.
        mPadding = mSideWidth / 3
        mInitState = true
        initColors(context)
        initPaints(context)
    }

    private fun initColors(context: Context) {
        mColorArr = intArrayOf(ContextCompat.getColor(context, ColorRes.pk_left_share_start),
            ContextCompat.getColor(context, ColorRes.pk_left_share_end),
            ContextCompat.getColor(context, ColorRes.pk_right_share_start),
            ContextCompat.getColor(context, ColorRes.pk_right_share_end))
        mInitColorArr = intArrayOf(ContextCompat.getColor(context, ColorRes.pk_left_share_start),
            ContextCompat.getColor(context, ColorRes.pk_left_share_end),
            ContextCompat.getColor(context, ColorRes.pk_init_bg),
            ContextCompat.getColor(context, ColorRes.pk_init_bg),
            ContextCompat.getColor(context, ColorRes.pk_right_share_start),
            ContextCompat.getColor(context, ColorRes.pk_right_share_end))
    }

    private fun initPaints(context: Context) {
        mSidePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mSidePaint.style = Paint.Style.STROKE
        mSidePaint.color = ContextCompat.getColor(context, ColorRes.pk_progress_side_bg)
        mSidePaint.strokeWidth = mSideWidth

        mSrcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint.textSize = spToPx(context, 14f).toFloat()
        mTextPaint.color = Color.WHITE
    }

    constructor(context: Context) : this(context, null) {}

    fun showMask() {
        mShowMask = true
        invalidate()
    }

    /**
     * Returns -1 when the left side leads, 1 when the right side leads and 0 on a tie, including
     * before any votes.
     */
    val pkProgressStatus: Int
        get() = if (mLeftVotes > mRightVotes) {
            -1
        } else if (mRightVotes > mLeftVotes) {
            1
        } else {
            0
        }

    // 增加票数
    fun updateVotes(left: Float, right: Float) {
        // Leaving the intro state makes drawProgress switch to the split gradient from now on.
        mInitState = false
        calculateProgress(left, right)

        // 200ms内执行最后一次刷新
        val time = System.currentTimeMillis()
        // mLastUpdateTime changes only on the immediate path, so a steady stream of calls keeps
        // pushing the delayed run back and only the last one inside the window animates.
        if (time - mLastUpdateTime < 200) {
            removeCallbacks(this)
            postDelayed(this, 200)
        } else {
            removeCallbacks(this)
            run()
            mLastUpdateTime = System.currentTimeMillis()
        }
    }

    // 计算进度
    private fun calculateProgress(left: Float, right: Float) {
        // Totals only ever rise: a smaller value passed in than one already held is ignored until
        // resetState clears them.
        mLeftVotes = Math.max(left, mLeftVotes)
        mRightVotes = Math.max(right, mRightVotes)
        mLeftTextStr = (resources.getString(LiveStrings.pk_left_vote_text)
                + mLeftVotes.toInt().toString())
        mRightTextStr = (mRightVotes.toInt().toString()
                + resources.getString(LiveStrings.pk_right_vote_text))

        // 偏移值 = 对数差值
        val diff = mLeftVotes - mRightVotes
        // Offset is the smaller of 10·ln(|diff|+1) and a share-based cap. With left 30 and right
        // 10, 10·ln 21 ≈ 30.45 and the cap is mMaxOffset·|0.75−0.5|. With mMaxOffset at 750, the
        // cap is 187.5, so the offset is 30.45. Zero total votes gives a cap and offset of 0.
        val offset = Math.min(
            Math.log(Math.pow(Math.abs(diff.toDouble()) + 1, 10.0)).toFloat(),
            if (mLeftVotes + mRightVotes == 0f) {
                0f
            } else {
                mMaxOffset * Math.abs(mLeftVotes / (mLeftVotes + mRightVotes) - 0.5).toFloat()
            }
        )

        // 更新当前进度
        mTargetProgress = 0.5f + (if (mWidthDp == 0f) 0f else Math.min(2.5f * offset / mWidthDp, mOffsetRatio)) * Math.signum(diff)
    }

    private fun startProgressAnimation() {
        // The start value is read before the previous animator is cancelled. Cancelling makes the
        // old listener jump mProgress to the new target, but this animator overwrites it on its
        // first frame.
        val progressAnimator = ValueAnimator.ofFloat(mProgress, mTargetProgress)
        progressAnimator.addUpdateListener { animation ->
            mProgress = animation.animatedValue as Float
            invalidate()
        }
        progressAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Pins the exact target once the animation ends or is cancelled, so that drawing does
            // not stay on an intermediate frame value.
            override fun onAnimationEnd(animation: Animator) {
                mProgress = mTargetProgress
            }

            override fun onAnimationCancel(animation: Animator) {
                mProgress = mTargetProgress
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.duration = 2000
        // Only one progress animator runs at a time, and the newest one replaces any animation
        // still in flight.
        mProgressAnimator?.cancel()
        mProgressAnimator = progressAnimator
        progressAnimator.start()
    }

    fun startInitAnimation() {
        // Animates the intro stops from 0 to 0.5 in 500 ms, so the left and right colours each
        // grow inward until they meet at the centre.
        val initAnimator = ValueAnimator.ofFloat(0f, 0.5f)
        initAnimator.addUpdateListener { animation ->
            mInitProgress = animation.animatedValue as Float
            BLog.d(TAG, "initAnimator= $mInitProgress")
            invalidate()
        }
        initAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Ending the intro hands drawing over to the split gradient at mProgress, which is
                // 0.5 unless votes have already moved it.
                mInitProgress = 0f
                mInitState = false
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        initAnimator.interpolator = LinearInterpolator()
        initAnimator.duration = 500
        initAnimator.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidthDp = toDimensionPx(context, measuredWidth)
        BLog.d(TAG, "onSizeChanged mWidthDp = $mWidthDp")
        // A radius of half the height gives fully rounded, pill-shaped ends.
        mRound = height / 2
        BLog.d(TAG, "mRound = $mRound")
        // 左右空白为控件高度
        val text = resources.getString(LiveStrings.pk_progress_bar_text_area)
        val rectF = RectF(0f, 0f, mTextPaint.measureText(text), 1f)
        // The bar's usable width is the view width minus the measured width of the reference text
        // and minus one height. For example, a 1000 px width with 200 px of text and a 50 px
        // height gives 750.
        mProgressWidth = measuredWidth - (rectF.right - rectF.left).toInt() - height
        mMaxOffset = toDimensionPx(context, mProgressWidth).toFloat()
        // Caps how far progress can move from 0.5. In the example above, 750 / 2000 = 0.375.
        mOffsetRatio = mProgressWidth.toFloat() / (measuredWidth * 2)

        // Once votes have arrived, the target is recomputed against the new size and the bar is
        // animated to it.
        if (!mInitState) {
            updateVotes(mLeftVotes, mRightVotes)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawSideBg(canvas)
        drawProgress(canvas)

        drawText(canvas, mLeftTextStr, mRightTextStr)

        // The mask is painted last so that it darkens the fill and both captions.
        if (mShowMask)
            drawMask(canvas)
    }

    private fun drawMask(canvas: Canvas) {
        if (mMaskPaint == null)
            mMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Color.TRANSPARENT is 0, so setting alpha 160 afterwards yields a semi-transparent black
        // over the fill area.
        mMaskPaint!!.color = Color.TRANSPARENT
        mMaskPaint!!.alpha = 160
        canvas.drawRoundRect(RectF(mPadding, mPadding, width - mPadding, height - mPadding),
            mRound.toFloat(), mRound.toFloat(), mMaskPaint)
    }

    private fun drawSideBg(canvas: Canvas) {
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectF, mRound.toFloat(), mRound.toFloat(), mSidePaint)
    }

    // 绘制当前值
    private fun drawProgress(canvas: Canvas) {
        var shader: Shader? = null
        if (mInitState) {
            // The min and max clamps around 0.5 keep the six stop positions in non-decreasing
            // order as mInitProgress reaches 0.5. The 0.0009 gap gives a sharp edge between each
            // side gradient and the background.
            shader = LinearGradient(0f, 0f, width.toFloat(), 0f, mInitColorArr,
                floatArrayOf(0f, mInitProgress, Math.min(mInitProgress + 0.0009f, 0.5f), Math.max(1 - mInitProgress - 0.0009f, 0.5f), 1 -
                        mInitProgress, 1f), Shader.TileMode.CLAMP)
            mSrcPaint.shader = shader
            BLog.d(TAG, "drawProgressBg= $mInitProgress")

        } else {

            // Left colours run from 0 to mProgress and right colours from just past mProgress to
            // 1, which gives a hard split at the progress point.
            shader = LinearGradient(0f, 0f, width.toFloat(), 0f, mColorArr,
                    floatArrayOf(0f, mProgress, mProgress + 0.0009f, 1f), Shader.TileMode.CLAMP)
            mSrcPaint.shader = shader
        }

        val rect = RectF(mPadding, mPadding, width - mPadding, height - mPadding)
        canvas.drawRoundRect(rect, mRound.toFloat(), mRound.toFloat(), mSrcPaint)
    }

    private fun drawText(canvas: Canvas, leftText: String, rightText: String) {
        val rectF = RectF(mPadding, mPadding, width - mPadding, height - mPadding)
        val fontMetrics = mTextPaint.fontMetrics
        // Adding half the font height minus its bottom to the rect's centre Y places the baseline
        // so that the glyphs are vertically centred.
        val baseLine = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
                + rectF.centerY())
        drawLeftText(leftText, canvas, rectF, baseLine)
        drawRightText(rightText, canvas, rectF, baseLine)
    }

    private fun drawLeftText(text: String, canvas: Canvas, rectF: RectF, baseLine: Float) {
        mTextPaint.isFakeBoldText = true
        // The x position uses the rect's centre Y, about half the height, so the left caption
        // starts inset by roughly the corner radius.
        canvas.drawText(text, rectF.centerY(), baseLine, mTextPaint)
        BLog.d(TAG,"X = ${rectF.centerX()}")
    }

    private fun drawRightText(text: String, canvas: Canvas,rectF: RectF,
                             baseLine: Float) {
        mTextPaint.isFakeBoldText = false
        // Right-aligns the caption with the same inset of about half the height from the right
        // edge.
        val xPos = width - rectF.centerY() - mTextPaint.measureText(text)
        canvas.drawText(text, xPos, baseLine, mTextPaint)
        BLog.d(TAG,"Y = ${rectF.centerX()}")
    }

    private fun spToPx(context: Context, spVal: Float): Int {
        // Adds 0.5 before truncating, so the result rounds to the nearest pixel for positive
        // values.
        return (0.5f + spVal * context.resources.displayMetrics.scaledDensity).toInt()
    }

    private fun toDimensionPx(context: Context, pixel: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixel.toFloat(),
            context.resources.displayMetrics)
    }

    fun resetState() {
        removeCallbacks(this)
        // The animator is cancelled before the progress fields are reset, because its cancel
        // listener writes the old target into mProgress.
        mProgressAnimator?.cancel()
        mProgressAnimator = null
        mInitState = true
        mTargetProgress = 0.5f
        mProgress = 0.5f
        mLeftTextStr = resources.getString(LiveStrings.pk_init_left_text)
        mRightTextStr = resources.getString(LiveStrings.pk_init_right_text)
        mLeftVotes = 0f
        mRightVotes = 0f
        mShowMask = false
        invalidate()
    }

    /**
     * Runs on the UI thread, either directly from updateVotes or from the delayed post.
     */
    override fun run() {
        startProgressAnimation()
    }

    companion object {
        private const val TAG = "PKProgressBar"
    }
}
