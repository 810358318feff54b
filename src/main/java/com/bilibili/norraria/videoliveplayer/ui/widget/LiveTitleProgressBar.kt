/*
 * Lays out a row of inflated title-level items separated by tinted divider images, and paints a
 * gradient fill behind them up to the current level. setData rebuilds the children for a level
 * count, and onDraw caches the first child's laid-out width as itemWidth. measureWidth then turns
 * the current level into a pixel width, and the remaining track is painted from there to the right
 * edge. The painting happens in onDraw, which runs before the children are drawn, so the items sit
 * on top of the bar. setWillNotDraw(false) is what lets this LinearLayout call onDraw at all.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.player.R
import app.player.ScreenUtils2
import app.player.ThemeUtils
import app.player.ScreenUtils

/**
 * 称号等级的进度条
 */
class LiveTitleProgressBar @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr) {

    private val startPadding = ScreenUtils.dpToPx(context, 12f)
    private val dividerWidth = ScreenUtils.dpToPx(context, 50f)
    private val itemPadding = ScreenUtils.dpToPx(context, 24f)
    private val edgePadding = ScreenUtils.dpToPx(context, 24f)
    private val centerOffset = ScreenUtils.dpToPx(context, 66f)
    private val cornerRadius = ScreenUtils.dpToPx(context, 4f).toFloat()
    private val bounds: RectF = RectF()

    private val startColor = Color.parseColor("#FFF2C4")
    private val endColor = Color.parseColor("#FFC78E")
    private val bgColor = ThemeUtils.getThemeColor(context, R.color.daynight_color_background_window)

    private var fillPaint: Paint? = null
    private var bgPaint: Paint? = null
    private var gradient: LinearGradient? = null

    /**
     * Width the cached gradient was built for. It starts at 0, so the first nonzero fill width
     * triggers a build.
     */
    private var prevWidth: Int = 0
    private var progressWidth: Int = 0
    /**
     * Cached once from the first child plus itemPadding on both sides. setData does not reset it.
     */
    private var itemWidth: Int = 0

    private var currentLevel: Int = 0
    private var levelCount: Int = 0
    /**
     * True for two or fewer levels. It selects the wide item offset and makes currLocation 0.
     */
    private var isCompact = false

    init {
        // Without this, a LinearLayout with no background skips onDraw.
        setWillNotDraw(false)

        fillPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        bgPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = bgColor
        }
    }

    fun setData(level: Int, count : Int) {
        currentLevel = level
        levelCount = count
        //去除以前的元素
        removeAllViews()
        isCompact = (count <= 2)
        (1 until count).forEach {
            val levelItem = LayoutInflater.from(context).inflate(R.layout.bili_live_center_title_view, this, false)
            levelItem.layoutParams = FrameLayout.LayoutParams(calcStartOffset(isCompact), ViewGroup.LayoutParams.MATCH_PARENT)
            addView(levelItem)
            val dividerIv = ImageView(context)
            dividerIv.setImageDrawable(tintedDrawable(context, R.drawable.live_center_title_progress_divider, R.color.theme_color_bg_white))
            dividerIv.layoutParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(dividerIv)
        }
        val levelItem = LayoutInflater.from(context).inflate(R.layout.bili_live_center_title_view, this, false)
        levelItem.layoutParams = FrameLayout.LayoutParams(calcStartOffset(isCompact), ViewGroup.LayoutParams.MATCH_PARENT)
        addView(levelItem)
    }

    /**
     * mutate() is called before tinting so that the tint does not change other drawables loaded
     * from the same resource. The method returns null when getDrawable gives null.
     */
    private fun tintedDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        drawable?.apply {
            val wrapped = DrawableCompat.wrap(mutate())
            DrawableCompat.setTint(wrapped, ThemeUtils.getThemeColor(context, colorRes))
            return wrapped
        }
        return null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Draws nothing until setData has supplied a nonzero level and count.
        if (levelCount == 0 || currentLevel == 0) {//待初始化过了才能绘制
            return
        }
        // The first child's width is only known after layout. If there is no child yet, this pass
        // draws nothing and the next pass tries again.
        if (itemWidth == 0) {
            (getChildAt(0))?.apply {
                width.apply {
                    itemWidth = this
                    itemWidth += (itemPadding * 2)
                }
            }?:run {
                return
            }
        }
        progressWidth = measureWidth(currentLevel)
        // The gradient is rebuilt only when the fill width changes, so it always spans the current
        // fill.
        if (prevWidth != progressWidth) {
            prevWidth = progressWidth
            gradient = LinearGradient(0f, 0f, progressWidth.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
        }
        fillPaint?.shader = gradient
        fillPaint?.apply {
            bounds.left = 0f
            bounds.top = 0f
            bounds.right = progressWidth.toFloat()
            bounds.bottom = height.toFloat()
            canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, this)
        }
        bgPaint?.apply {
            // The track starts where the fill ends and has its own rounded corners.
            bounds.left = progressWidth.toFloat()
            bounds.top = 0f
            bounds.right = width.toFloat()
            bounds.bottom = height.toFloat()
            canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, this)
        }

    }

    /**
     * Levels below 1 give 0. Example: itemWidth 200, dividerWidth 150, startPadding 36 and level 2
     * give 200*2 + 150 + 36 = 586.
     */
    private fun measureWidth(currentLevel: Int): Int {
        if (currentLevel < 1) {
            return 0
        }

        return itemWidth * currentLevel + (currentLevel - 1) * dividerWidth + startPadding
    }

    /**
     * In non-compact mode this is itemWidth * (level - 1) + dividerWidth, so level 3 with 200 and
     * 150 gives 550. Before onDraw has cached itemWidth, only dividerWidth remains.
     */
    val currLocation: Int
        get() {
            if (!isCompact) {
                return itemWidth * (currentLevel - 1) + dividerWidth
            } else {
                return 0
            }

        }


    /**
     * Compact items share what is left of the screen after both edge paddings and one divider.
     * With a screen of 1080, edges of 72 and a divider of 150, (1080-144-150)/2 gives 393.
     * Otherwise the fixed centerOffset is used.
     */
    private fun calcStartOffset(isCompact : Boolean) =
            if (isCompact) {
                ((ScreenUtils2.getScreenWidth(context) - edgePadding * 2 - dividerWidth) / 2)
            } else {
                centerOffset
            }

    companion object

}
