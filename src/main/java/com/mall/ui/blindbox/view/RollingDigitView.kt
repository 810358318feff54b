/*
 * A vertical reel that draws a list of bitmaps stacked one view-height apart, then draws a
 * background bitmap over them. The bitmaps are decoded once at construction from the drawable ids
 * given. scrollTo animates an offset from currentIndex to a target, and onDraw places every bitmap
 * by that offset. The companion builds either a ten-image digit reel or a two-image unit reel.
 */
package com.mall.ui.blindbox.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.player.ResourceIds

/**
 * The order of mDrawableIdList sets the index of each image for scrollTo.
 */
class RollingDigitView @JvmOverloads constructor(
    mDrawableIdList: ArrayList<Int>,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var animating = false
    private var currentIndex = 0
    private val paint = Paint()
    private val digitBitmaps = ArrayList<Bitmap>()
    /**
     * baseOffset is currentIndex times the height at scroll start; animatedOffset is how far the
     * running animation has moved past it.
     */
    private var baseOffset = 0.0f
    private var animatedOffset = 0.0f
    /**
     * Decoded on first draw with default options, unlike the digit images.
     */
    private val mBackgroundBitmap by lazy {BitmapFactory.decodeResource(context.resources, ResourceIds.DrawableRes.mall_magic_digit_bg)}

    init {
        val options = BitmapFactory.Options()
        // RGB_565 keeps no alpha channel, so the digit images are drawn opaque.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        mDrawableIdList.forEach {
            digitBitmaps.add(BitmapFactory.decodeResource(context.resources, it, options))
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Image i is drawn at top height * i - baseOffset - animatedOffset. Example: with height
        // 100 and a scroll from 2 to 5, baseOffset is 200 and animatedOffset runs 0 to 300, so
        // image 5 ends with its top at 0.
        for ((i, bmp) in digitBitmaps.withIndex()) {
            val bitmap1 = scaleBitmap(bmp, measuredWidth, measuredHeight)
            canvas?.drawBitmap(
                bitmap1,
                0.0f,
                (measuredHeight * i).toFloat() - baseOffset - animatedOffset,
                paint
            )
        }
        // Drawn last so that it lies over the images.
        val newBitmap = scaleBitmap(mBackgroundBitmap, measuredWidth, measuredHeight)
        canvas?.drawBitmap(newBitmap, 0.0f, 0.0f, paint)
    }

    /**
     * Makes a new scaled copy, with filtering, on each call; onDraw calls it for every image on
     * every frame.
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val matrix = Matrix()
        val scaleWidth = width.toFloat() / w
        val scaleHeight = height.toFloat() / h
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true)
    }

    /**
     * Ignored while a scroll is running. The index is not range-checked: a target past the list
     * leaves no image in view, and a lower index scrolls upward.
     */
    fun scrollTo(index: Int) {
        if (!animating) {
            baseOffset = currentIndex.toFloat() * measuredHeight
            invalidate()
            val values: ValueAnimator =
                ValueAnimator.ofFloat(0f, (index - currentIndex).toFloat() * measuredHeight)
            values.duration = 1000
            values.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // currentIndex moves only when the animation ends; after a cancel it keeps the
                    // old index.
                    currentIndex = index
                    animating = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
            values.addUpdateListener { animation ->
                animatedOffset = animation.animatedValue as Float
                invalidate()
            }
            values.start()
        }
    }

    companion object {

        private val digitDrawableIds = arrayListOf(
            ResourceIds.DrawableRes.mall_magic_digit_0, ResourceIds.DrawableRes.mall_magic_digit_1, ResourceIds.DrawableRes.mall_magic_digit_2,
            ResourceIds.DrawableRes.mall_magic_digit_3, ResourceIds.DrawableRes.mall_magic_digit_4, ResourceIds.DrawableRes.mall_magic_digit_5,
            ResourceIds.DrawableRes.mall_magic_digit_6, ResourceIds.DrawableRes.mall_magic_digit_7, ResourceIds.DrawableRes.mall_magic_digit_8,
            ResourceIds.DrawableRes.mall_magic_digit_9
        )

        private val unitDrawableIds = arrayListOf(
            ResourceIds.DrawableRes.mall_magic_digit_unit, ResourceIds.DrawableRes.mall_magic_digit_plus
        )

        /**
         * Each factory builds a reel from one fixed id list; the digit reel has ten images and the
         * unit reel has two.
         */
        @JvmStatic
        fun createDigitView(context: Context): RollingDigitView {
            return RollingDigitView(digitDrawableIds, context)
        }

        @JvmStatic
        fun createUnitView(context: Context): RollingDigitView {
            return RollingDigitView(unitDrawableIds, context)
        }
    }
}
