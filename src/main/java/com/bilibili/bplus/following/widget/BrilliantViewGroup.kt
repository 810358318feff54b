/*
 * Wraps a content child in a frame that turns a vertical nested scroll running past the child's
 * top or bottom edge into a drag that shrinks the child toward the center and fades this view's
 * background. The nested scroll callbacks add overscroll into pullDistance and set state. On every
 * frame, dispatchDraw turns state, pullDistance and the three animator progress fields into one
 * matrix and a set of alpha values. onStopNestedScroll hands the final distance to releasePull. A
 * drag beyond closeAbleHeight plays the leave animation and reports a CloseState to
 * onCloseListener, while a shorter one springs back to REST through reset. New drags are accepted
 * only in REST.
 */
package com.bilibili.bplus.following.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.support.v4.view.NestedScrollingParent
import android.support.v4.view.NestedScrollingParentHelper
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import app.player.DensityUtils
import app.R

import com.bilibili.bplus.followingcard.helper.MathUtils
import com.bilibili.magicasakura.widgets.TintFrameLayout

/**
 * Expects a background drawable and at least one child, because dispatchDraw sets background.alpha
 * and onFinishInflate rounds getChildAt(0).
 */
class BrilliantViewGroup : TintFrameLayout, NestedScrollingParent {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 缩小到此值
     */
    val scaleMiniMax = 0.6f

    /**
     * 缩小到此值
     */
    val scaleLeave = 0.5f

    /**
     * 超过此距离松手即关闭
     */
    val closeAbleHeight = DensityUtils.scaleByDensity(getContext(), 160f)
    /**
     * 退出动画的进度 用来计算位移 和缩放
     */
    var leaveProcess = 0f
    /**
     * 回弹进度
     */
    var backProcess = 0f
    /**
     * 进入动画进度
     */
    var inProcess = 0f
    /**
     * 下拉或上滑整个过程的进度
     *
     */
    var centerProgress: OffsetListener? = null
    /**
     * Receives the final CloseState once leaveAnimator ends.
     */
    var onCloseListener: CloseStateListener? = null
    /**
     * Overscroll in pixels since the nested scroll was accepted. It is added as a positive amount
     * whichever edge was passed, and it is compared with closeAbleHeight on release.
     */
    private var pullDistance: Float = 0f
    private var nestedTarget: View? = null
    /**
     * 当前的状态
     */
    var state = State.REST
    /**
     * 是否下拉关闭
     */
    var pull = true

    /**
     * Sent to onCloseListener when the leave ends. animateClose sets it, and a leave after an
     * upward drag turns PULLING into LOADING.
     */
    var close = CloseState.PULLING
    /**
     * 当前的矩阵
     */
    val martrix = Matrix()
    private val nestedHelper: NestedScrollingParentHelper = NestedScrollingParentHelper(this)
    /**
     * Draws the close label under the content, and its alpha follows the drag scale.
     */
    private var paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.textSize = DensityUtils.scaleByDensity(getContext(), 12f)
        paint.color = -0x1
    }

    /**
     * 退出动画，结束时通知 onCloseListener
     */
    val leaveAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 280
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // pull is false after a drag past the bottom edge, so a close still at its default
                // becomes LOADING. animateClose forces pull to true, so the value it was given is
                // kept.
                if (close == CloseState.PULLING && !pull)
                    close = CloseState.LOADING
                onCloseListener?.onCloseStateChanged(close)
            }
        })
        // Each frame stores the value in leaveProcess, which dispatchDraw reads only while state
        // is ANIMATE_LEAVE.
        addUpdateListener {
            leaveProcess = it.animatedValue as Float
            invalidateView()
        }
    }

    /**
     * 松手回弹动画
     */
    val backAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // No duration is set, so the animator keeps ValueAnimator's default, and ending goes back
        // to REST with a redraw.
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                reset(true)
            }
        })
        addUpdateListener {
            backProcess = it.animatedValue as Float
            invalidateView()
        }
    }

    /**
     * 进入动画
     */
    val inAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // defaultDuration is read when this view is constructed, so changing it later only affects
        // views created afterward.
        duration = defaultDuration
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                reset(true)
            }
        })
        addUpdateListener {
            inProcess = it.animatedValue as Float
            invalidateView()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Clips the first child to a 4dp rounded rectangle. The provider reads the child's size
        // each time the outline is queried, so it follows later layout changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val child = getChildAt(0)
            child.post {
                child.outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(Rect(0, 0, child.width, child.height),
                                DensityUtils.scaleByDensity(getContext(), 4f))
                    }
                }
                child.clipToOutline = true
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Everything below, including the clip, is undone by restoreToCount at the end.
        val saveCont = canvas.save()
        martrix.reset()
        when (state) {
            State.ANIMATE_LEAVE -> {
                // Moves the content by height × (0.5 + scaleLeave / 2) × leaveProcess. With a
                // height of 1000 and scaleLeave 0.5 this reaches 750 px, downward after a
                // pull-down and upward otherwise.
                val translate = (height.toFloat() * (0.5f + scaleLeave / 2) * leaveProcess)
                // Continues from scaleMiniMax, where the drag left off, down to scaleLeave, while
                // the background alpha goes from 127 to 0.
                val scale = MathUtils.instance.interpolate(leaveProcess, 0f, 1f, scaleMiniMax, scaleLeave).toFloat()

                background.alpha = MathUtils.instance.interpolate(leaveProcess, 0f, 1f, 127, 0).toInt()
                martrix.postScale(scale, scale, (width / 2).toFloat(), (height / 2).toFloat())
                martrix.postTranslate(0f, if (pull) translate else -translate)
            }
            State.ANIMATE_IN -> {
                // Slides the content up from one full height below into place while the background
                // alpha rises from 0 to 255.
                martrix.postTranslate(0f, MathUtils.instance.interpolate(inProcess, 0f, 1f, height.toFloat(), 0f).toFloat())
                background.alpha = MathUtils.instance.interpolate(inProcess, 0f, 1f, 0, 255).toInt()
            }
            State.ANIMATE_BACK -> {
                // pullDistance stays fixed during the spring back, so process falls from
                // pullDistance to 0. For example, pullDistance 80 at backProcess 0.5 gives 40,
                // which is then passed with the same range pairs as a drag.
                val process = pullDistance * (1 - backProcess)
                val scale = MathUtils.instance.interpolate(process, closeAbleHeight, 0f, scaleMiniMax, 1f).toFloat()
                centerProgress?.onOffsetChanged(MathUtils.instance.interpolate(process, closeAbleHeight, 0f, 1f, 0f).toFloat(), pull)
                paint.alpha = MathUtils.instance.interpolate(process, closeAbleHeight, 0f, 255, 100).toInt()
                background.alpha = MathUtils.instance.interpolate(process, closeAbleHeight, 0f, 127, 255).toInt()
                martrix.postScale(scale, scale, (width / 2).toFloat(), (height / 2).toFloat())
            }
            // No transform here, and the background keeps whatever alpha the last animation left.
            State.REST -> {
            }
            else -> {
                val pull: Float
                // Past closeAbleHeight the scale stays at scaleMiniMax: a 200dp drag against the
                // 160dp threshold still draws at 0.6, so the leave animation starts from the same
                // size.
                if (pullDistance > closeAbleHeight) {
                    pull = scaleMiniMax
                } else {
                    pull = MathUtils.instance.interpolate(pullDistance, closeAbleHeight, 0f, scaleMiniMax, 1f).toFloat()
                }
                // The local pull is a scale that shadows the field, hence this.pull below. Scale
                // scaleMiniMax is paired with label alpha 255, background 127 and offset 1, and
                // scale 1 with 100, 255 and 0.
                paint.alpha = MathUtils.instance.interpolate(pull, scaleMiniMax, 1f, 255, 100).toInt()
                background.alpha = MathUtils.instance.interpolate(pull, scaleMiniMax, 1f, 127, 255).toInt()
                centerProgress?.onOffsetChanged(MathUtils.instance.interpolate(pull, scaleMiniMax, 1f, 1f, 0f).toFloat(), this.pull)
                martrix.postScale(pull, pull, (width / 2).toFloat(), (height / 2).toFloat())
            }
        }
        // The clip is in view coordinates, set before the matrix, so the shrunk content and the
        // label never draw outside this view.
        canvas.clipRect(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawColor(Color.TRANSPARENT)
        // The background is drawn before concat, so it stays full size and only its alpha changes.
        background.draw(canvas)
        canvas.concat(martrix)
        super.dispatchDraw(canvas)
        if (this.state != State.ANIMATE_LEAVE)
            // The baseline sits 21dp below the bottom edge in content coordinates, so it is
            // clipped away at scale 1. Scaling about the center lifts it: at scale 0.6 it lands at
            // 0.8 × height + 12.6dp.
            canvas.drawText(context.getString(R.string.close), (width - paint.measureText(context.getString(R.string.close))) / 2, height + DensityUtils.scaleByDensity(context, 21f), paint)
        canvas.restoreToCount(saveCont)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // Accepts only vertical scrolls, and only from REST, so a running animation never gets a
        // new drag mixed in.
        return state == State.REST && nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        nestedHelper.onNestedScrollAccepted(child, target, axes)
        // Each accepted gesture starts measuring from zero.
        pullDistance = 0f
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        nestedTarget = target
        // Overscroll past the child's top starts a pull-down, and the block below is the mirrored
        // LOADING case past the bottom. Both add a positive amount.
        if (dyUnconsumed < 0 && !target.canScrollVertically(-1)) {
            state = State.PULLING
            pull = true
            pullDistance += Math.abs(dyUnconsumed).toFloat()
            invalidateView()
        }
        if (dyUnconsumed > 0 && !target.canScrollVertically(1)) {
            state = State.LOADING
            pull = false
            pullDistance += dyUnconsumed.toFloat()
            invalidateView()
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // While a pull-down shows, scrolling back gives up distance before the child scrolls. With
        // pullDistance 30 and dy 50, this consumes 30, returns to REST and leaves 20 for the
        // child.
        if (state == State.PULLING && dy > 0 && pullDistance > 0) {
            if (dy > pullDistance) {
                consumed[1] = pullDistance.toInt()
                reset(false)
            } else {
                pullDistance -= dy.toFloat()
                consumed[1] = dy
            }
            invalidateView()
        }
        // Mirror for LOADING with a negative dy, so consumed is negative. For example,
        // pullDistance 30 and dy -10 leave 20.
        if (state == State.LOADING && dy < 0 && pullDistance > 0) {
            if (Math.abs(dy) > pullDistance) {
                consumed[1] = -pullDistance.toInt()
                reset(false)
            } else {
                pullDistance += dy.toFloat()
                consumed[1] = dy
            }
            invalidateView()
        }
    }

    override fun getNestedScrollAxes(): Int {
        return nestedHelper.getNestedScrollAxes()
    }

    override fun onStopNestedScroll(target: View) {
        nestedHelper.onStopNestedScroll(target)
        // Any remaining distance decides between closing and springing back, while zero just
        // returns to REST without a redraw.
        if (pullDistance > 0) {
            releasePull(pullDistance)
        } else {
            reset(false)
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // Below API 21 this returns false without calling super, and any exception from super also
        // counts as not consumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false
        return try {
            super.onNestedPreFling(target, velocityX, velocityY)
        } catch (e: Exception) {
            false
        }
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false
        return try {
            super.onNestedFling(target, velocityX, velocityY, consumed)
        } catch (e: Exception) {
            false
        }
    }

    private fun invalidateView() {
        // postInvalidate schedules the redraw, so animator callbacks and callers on any thread can
        // use it.
        postInvalidate()
    }

    private fun releasePull(distance: Float) {
        // The comparison is strict, so a drag of exactly closeAbleHeight springs back.
        if (distance > closeAbleHeight) {
            startLeave()
        } else {
            state = State.ANIMATE_BACK
            backAnimator.start()
        }
    }

    fun startLeave() {
        state = State.ANIMATE_LEAVE
        leaveAnimator.start()
    }

    /**
     * reset(true) at the end of inAnimator returns the view to REST.
     */
    fun startIn() {
        state = State.ANIMATE_IN
        inAnimator.start()
    }

    fun animateClose(closeState: CloseState) {
        pull = true
        state = State.ANIMATE_LEAVE_X
        close = closeState
        // Moves pullDistance from 0 to closeAbleHeight + 1 over 150 ms, drawn by the else branch
        // of dispatchDraw. The extra pixel passes the threshold, so the scale reaches scaleMiniMax
        // before startLeave continues from it.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 150
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    startLeave()
                }
            })
            addUpdateListener {
                pullDistance = MathUtils.instance.interpolate(it.animatedValue as Float, 0f, 1f, 0f, closeAbleHeight + 1).toFloat()
                invalidateView()
            }
            start()
        }
    }

    /**
     * 回到静止状态
     */
    fun reset(syncRedraw: Boolean) {
        // Also clears leaveProcess and backProcess but not inProcess, and reports offset 0 to
        // centerProgress. With syncRedraw false no redraw is requested; onNestedPreScroll redraws
        // right after.
        pullDistance = 0f
        state = State.REST
        leaveProcess = 0f
        backProcess = 0f
        centerProgress?.onOffsetChanged(0f, pull)
        if (syncRedraw) {
            invalidateView()
        }
    }

    /**
     * defaultDuration is a mutable JVM static shared by every instance.
     */
    companion object {
        /**
         * 进入动画时长
         */
        @JvmField
        var defaultDuration = 350L
    }
}
