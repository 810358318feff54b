/*
 * Launches gift icons from a given point along random curved paths toward a y limit, fading each
 * one out as it flies. addFlyingIcon writes the start point, the y limit and the width into
 * fields. It then adds an ImageView and starts a set from buildIconAnimator: a 400ms fade and
 * scale-in runs in parallel with a 2500ms path animator. createPathAnimator takes its four points
 * from getPointFs, which reads those fields, so each call's values must be written before the
 * animator is built. The icon removes itself when its set ends.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.DensityUtil
import app.player.ErrorReporter2
import app.player.GiftAnimations
import app.player.LiveLog
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.dipToPx
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import tv.danmaku.android.log.BLog
import java.util.Random

class BlowViewLayoutV3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) , LogTagProvider{
    override val logTag: String
        get() = "BlowViewLayoutV3"
    /**
     * 单个飞花的尺寸
     */
    val FLY_ICON_PARAMS_DP = 40
    /**
     * 单个飞花起始点相对传入位置的偏移距离
     */
    val FLY_ICON_MARGIN_DP = 26
    /**
     * 贝塞尔控制点第一点y坐标与第三点y坐标的间隔距离
     */
    val FLY_ICON_BOTTOM_OFFSET_DP = 20
    /**
     * 第一阶段淡入缩放动画的持续时间
     */
    val FLY_ICON_FIRST_ANIMATION_DURATION = 400
    /**
     * 飞行动画起点位置的坐标
     */
    private var location: IntArray = IntArray(2)
    /**
     * 除起点外所有飞花都会经过的一个点的y坐标
     */
    private var minY: Int = 0
    /**
     * 控件的测量高度
     */
    private var measuredHeight: Int = 0
    /**
     * 屏幕宽度
     */
    private var maxX: Int = 0

    /**
     * init sizes this single instance to 40dp square, and every icon reuses it; each addFlyingIcon
     * call overwrites its margins.
     */
    private var iconLayoutParams: LayoutParams
    /**
     * 飞行状态的动画总持续时间
     */
    private val ANIMATION_DURATION = 2500
    /**
     * the first element is used by the path animation,if you need multi real interpolators,you can add more here and take the index to define the animation
     */
    private val interpolators = arrayOfNulls<Interpolator>(4)


    init {
        iconLayoutParams = LayoutParams(dipToPx(context, FLY_ICON_PARAMS_DP.toFloat()),
                dipToPx(context, FLY_ICON_PARAMS_DP.toFloat()))
        interpolators[0] = AccelerateDecelerateInterpolator()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.measuredHeight = getMeasuredHeight()
    }

    /**
     * Random.nextInt needs a positive bound, so screenWidth must be positive and location[1] must
     * exceed screenHeight. Otherwise the exception is caught and reported to ErrorReporter2, and
     * no animation starts. index is the child position passed to addView.
     */
    fun addFlyingIcon(giftId: Long, location: IntArray, screenHeight: Int, screenWidth: Int, index: Int) {
        //handle exception when display animation
        try {
            // getPointFs reads these three fields while buildIconAnimator runs below, so they must
            // be assigned first.
            this.minY = screenHeight
            this.location = location
            this.maxX = screenWidth
            val icon = ImageView(context)
            // Places the icon 26dp right of and 26dp above location; getPointFs also offsets the
            // path's first point by 26dp.
            iconLayoutParams.leftMargin = location[0] + dipToPx(context, FLY_ICON_MARGIN_DP.toFloat())
            iconLayoutParams.topMargin = location[1] - dipToPx(context, FLY_ICON_MARGIN_DP.toFloat())
            icon.layoutParams = iconLayoutParams
            icon.setImageDrawable(GiftPropsCache.getIconDynamic(giftId))
            addView(icon, index)
            val set = this.buildIconAnimator(icon)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    icon.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (LiveLog.isLevelEnabled(Log.DEBUG)) {
                        val message = try {
                            "24"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.i("gift_panel", message ?: "")
                    }
                    // Runs after the whole set ends, which means after the longer 2500ms path
                    // animation, so the icon stays until its flight is done.
                    removeView(icon)
                }
            })
            set.start()

        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }

    }

    private fun buildIconAnimator(view: ImageView): AnimatorSet {
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f)
        val xIn = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1f)
        val yIn = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f)
        val scaleIn = AnimatorSet()
        scaleIn.playTogether(fadeIn, xIn, yIn)
        scaleIn.setDuration(FLY_ICON_FIRST_ANIMATION_DURATION.toLong())

        val pathAni = createPathAnimator(view)

        val animatorSet = AnimatorSet()
        // The scale-in covers only the first 400ms of the 2500ms flight, so the set lasts 2500ms.
        animatorSet.playTogether(scaleIn, pathAni)
        animatorSet.setTarget(view)
        return animatorSet
    }

    private fun createPathAnimator(icon: ImageView): ValueAnimator {
        val pointFs = getPointFs()
        // Points 1 and 2 are passed as the curve's control points, and points 0 and 3 are its
        // start and end values.
        val valueAnimator = ValueAnimator.ofObject(GiftAnimations.CubicBezierEvaluator(pointFs[1], pointFs[2]), pointFs[0],
                pointFs[3])
        valueAnimator.addUpdateListener { animation ->
            val point = animation.animatedValue as PointF
            // Screen y grows downward, so this keeps the icon from going above minY (the passed
            // screenHeight) even if the curve overshoots.
            if (point.y <= minY) {
                point.y = minY.toFloat()
            }
            icon.x = point.x
            icon.y = point.y
            // Alpha drops from 1 to 0 as the path animation progresses.
            icon.alpha = 1 - animation.animatedFraction
            postInvalidate()
        }
        valueAnimator.setTarget(icon)
        valueAnimator.setDuration(ANIMATION_DURATION.toLong())
        valueAnimator.setInterpolator(interpolators[0])
        return valueAnimator
    }

    /**
     * Example with location (100, 800), screenHeight 200 and 26dp = 52px: start (152, 748),
     * control y values in [200, 800) and [160, 760), end (random x, 200).
     */
    private fun getPointFs(): Array<PointF?> {
        val pointFs = arrayOfNulls<PointF>(4)
        for (i in pointFs.indices) {
            pointFs[i] = PointF()
        }
        pointFs[0]!!.x = (location[0] + DensityUtil.dpToPx(context, FLY_ICON_MARGIN_DP)).toFloat()
        pointFs[0]!!.y = (location[1] - DensityUtil.dpToPx(context, FLY_ICON_MARGIN_DP)).toFloat()

        pointFs[1]!!.x = Random().nextInt(maxX).toFloat()
        // nextInt(location[1] - minY) + minY gives y in [minY, location[1]). The second control
        // point is then moved 20dp higher.
        pointFs[1]!!.y = (Random().nextInt(location[1] - minY) + minY).toFloat()

        pointFs[2]!!.x = Random().nextInt(maxX).toFloat()
        pointFs[2]!!.y = (Random().nextInt(location[1] - minY) + minY -
                DensityUtil.dpToPx(context, FLY_ICON_BOTTOM_OFFSET_DP)).toFloat()

        pointFs[3]!!.x = Random().nextInt(maxX).toFloat()
        // The path always ends at y = minY, at a random x in [0, maxX).
        pointFs[3]!!.y = minY.toFloat()
        return pointFs
    }
}
