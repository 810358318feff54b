/*
 * Draws a segmented experience bar for a title level, with a label under each threshold. setLevel
 * stores the thresholds and the current experience, and setAddEx adds a preview of extra
 * experience. Each setter turns its value into per-segment fill ratios through computeFillRatios
 * and then invalidates the view. onDraw converts those ratios to pixels with fillWidth and paints
 * the track, then the lighter preview fill, then the gradient current fill over it. Threshold
 * labels and the current-experience text are drawn until the cap is reached; after that, a single
 * full-level message replaces them.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import app.player.R
import app.player.ThemeUtils
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import app.player.ScreenUtils
import app.player.DensityUtils3

class LiveTitleFactoryLevelView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {

    //item渐变色的起始样式
    private val gradientStart = Color.parseColor("#FFF2C4")
    private val gradientEnd = Color.parseColor("#FFC78E")
    private val levelTextColor = Color.parseColor("#9C5A22")
    private val lightColor = Color.parseColor("#F6DFCB")
    //每个等级对应的经验值
    private var levels: LongArray? = null
    //主播当前经验值
    private var currentExp: Long = 0
    //当前经验加上新增经验后的值
    private var pendingExp: Long = 0

    private val textColorSecondary: Int
    private val windowColor: Int
    private val cardColor: Int
    private val textSize: Float
    private val cornerRadius: Float
    /**
     * Fill fraction (0 to 1) for each segment at the current experience, written by setLevel. It
     * has four slots, indexed by segment.
     */
    private var levelFill: FloatArray = FloatArray(4)
    /**
     * Same layout as levelFill but for pendingExp. Only setAddEx writes it; setLevel leaves it as
     * it was.
     */
    private var addFill: FloatArray = FloatArray(4)
    private var gradient: LinearGradient? = null
    /**
     * Width the cached gradient was built for. The initial -1 forces the first build.
     */
    private var gradientWidth: Int = -1
    /**
     * Set by setLevel when exp is at or above the last threshold. It hides the threshold labels
     * and selects the full-level text.
     */
    private var isFull: Boolean = false

    private val bounds: RectF = RectF()
    private var progressWidth: Int = 0
    /**
     * Set in onDraw as width divided by the segment count, and read by fillWidth.
     */
    private var segmentWidth: Int = 0
    private var barHeight: Int = 0
    private var dividerX: Float = 0F
    /**
     * Gap between the text baseline and the bottom of the view.
     */
    private var textPadding: Int

    private val bgPaint: Paint
    private val trackPaint: Paint
    private val addPaint: Paint
    private val progressPaint: Paint
    private val dividerPaint: Paint
    private val textPaint: Paint

    private val clipPath: Path

    init {
        textColorSecondary = ThemeUtils.getThemeColor(context, R.color.daynight_color_text_supplementary_dark)
        windowColor = ThemeUtils.getThemeColor(context, R.color.daynight_color_background_window)
        cardColor = ThemeUtils.getThemeColor(context, R.color.daynight_color_background_card)
        // Besides sizing the text, this also caps the bar height in onDraw.
        textSize = DensityUtils3.dpToPx(context, 10f)
        cornerRadius = ScreenUtils.dpToPx(context, 2f).toFloat()
        textPadding = ScreenUtils.dpToPx(context, 2f)
        bgPaint = Paint().apply {
            color = cardColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        trackPaint = Paint().apply {
            color = windowColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        addPaint = Paint().apply {
            color = lightColor
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        progressPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        dividerPaint = Paint().apply {
            color = ThemeUtils.getThemeColor(context, R.color.theme_color_bg_white)
            isAntiAlias = true
            style = Paint.Style.FILL
            // drawLine uses this width for the dividers.
            strokeWidth = 5f
        }
        textPaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            textSize = this@LiveTitleFactoryLevelView.textSize
            style = Paint.Style.FILL
        }

        clipPath = Path()
    }

    fun setLevel(exp: Long, levels: LongArray) {
        this.levels = levels
        // The last threshold is the cap, and exp equal to it already counts as full. levels must
        // not be empty here, or the index lookup throws.
        val maxExp = levels[levels.size - 1]
        if (exp >= maxExp) {
            currentExp = maxExp
            isFull = true
        } else {
            isFull = false
            currentExp = exp
        }
        // Takes the unclamped exp. Above the cap every ratio still comes out as 1, because exp is
        // at least every threshold.
        levelFill = computeFillRatios(exp, this.levels)
        // Clears the preview value; addFill keeps its previous ratios.
        pendingExp = 0
        invalidate()
    }

    fun setAddEx(addExp: Long) {

        // Adds to currentExp, which setLevel has clamped to the cap. For example, 300 plus 200
        // gives 500. If setLevel has not run yet, levels is null and every ratio is 0.
        pendingExp = currentExp + addExp

        addFill = computeFillRatios(pendingExp, levels)

        invalidate()
    }

    /**
     * Walks consecutive thresholds. Segments fully passed get 1, the segment holding exp gets its
     * fraction, and the segments after it get 0. Example: with levels [0,100,300,600] and exp 200,
     * the result is [1, 0.5, 0, 0], since (200-100)/(300-100) = 0.5. start begins at 0 rather than
     * levels[0]. Null levels give all zeros.
     */
    private fun computeFillRatios(exp: Long, levels: LongArray?): FloatArray{
        val ratios = FloatArray(4)
        var before = true
        var start: Long = 0
        levels?.apply {
            for (i in 1 until size) {
                if (!before) {
                    ratios[i - 1] = 0f
                } else if (exp >= this[i]) {
                    ratios[i - 1] = 1f
                } else {
                    // Multiplying by 1f first makes this a float division, so fractions are not
                    // truncated to 0.
                    ratios[i - 1] = 1f * (exp - start) / (this[i] - start)
                    before = false
                }
                start = this[i]
            }

        }
        return ratios
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPaint(bgPaint)
        //没有等级数据时不绘制
        if (levels?.isEmpty() != false) {
            return
        }
        //分段数
        val segmentCount = (levels?.size ?: 2) - 1
        //每一段的长度
        segmentWidth = width / segmentCount
        //进度条高度默认为文本高度
        barHeight = minOf(textSize.toInt(), height / 2)
        //底部进度条背景色
        bounds.apply {
            left = 0f
            top = 0f
            right = width.toFloat()
            bottom = barHeight.toFloat()
        }
        // Full-width track that sits behind both fills.
        canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, trackPaint)
        clipPath.reset()

        // The preview fill is drawn first so that the current fill painted next covers its leading
        // part.
        progressWidth = fillWidth(addFill)
        bounds.apply {
            left = 0f
            top = 0f
            right = progressWidth.toFloat()
            bottom = barHeight.toFloat()
        }
        //底部进度条
        clipPath.addRoundRect(bounds, floatArrayOf(cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius), Path.Direction.CCW)
        canvas?.drawPath(clipPath, addPaint)

        clipPath.reset()

        progressWidth = fillWidth(levelFill)
        // Rebuilt whenever the fill width changes, so the gradient always spans the current fill.
        if (gradient == null || gradientWidth != progressWidth) {
            gradientWidth = progressWidth
            gradient = LinearGradient(0f, 0f, progressWidth.toFloat(), 0f, gradientStart, gradientEnd, Shader.TileMode.CLAMP)
        }
        progressPaint.shader = gradient
        bounds.apply {
            left = 0f
            top = 0f
            right = progressWidth.toFloat()
            bottom = barHeight.toFloat()
        }
        //底部进度条
        clipPath.addRoundRect(bounds, floatArrayOf(cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius), Path.Direction.CCW)
        canvas?.drawPath(clipPath, progressPaint)
        //绘制分割线和文字
        levels?.apply {
            // Only the interior thresholds are visited, skipping the first and last. With 4
            // thresholds, i is 1 and 2, putting dividers at segmentWidth and 2 * segmentWidth.
            for (i in 1..size - 2) {
                //分割线
                dividerX = i * (segmentWidth).toFloat()
                canvas?.drawLine(dividerX, 0f, dividerX, barHeight.toFloat(), dividerPaint)
                if (!isFull) {
                    textPaint.apply {
                        textAlign = Paint.Align.CENTER
                        color = textColorSecondary
                    }
                    //该等级的经验值
                    val text = formatLevel(this[i])
                    // The label is centred on the divider, with its baseline textPadding above the
                    // bottom of the view.
                    canvas?.drawText(text,
                            dividerX, (height - textPadding).toFloat(), textPaint)
                }
            }

            if (!isFull) {
                //最后一个等级也需要重新绘制颜色
                textPaint.apply {
                    // Right-aligned at the view's right edge, so the last label ends exactly at
                    // the border.
                    textAlign = Paint.Align.RIGHT
                    color = textColorSecondary
                }
                val text = formatLevel(this[this.size - 1])
                canvas?.drawText(text,
                        width.toFloat(), (height - textPadding).toFloat(), textPaint)
            }

        }
        if (!isFull) {
            textPaint.apply {
                textAlign = Paint.Align.LEFT
                color = levelTextColor
            }
            //当前经验
            var text = context.getString(R.string.live_center_title_factory_curr_number, formatLevel(currentExp))

            canvas?.drawText(text, 0f, (height - textPadding).toFloat(), textPaint)
        } else {
            textPaint.apply {
                textAlign = Paint.Align.CENTER
                color = levelTextColor
            }
            //表明经验已经达到最大值
            var text = context.getString(R.string.live_center_title_factory_full_level)
            // Centred horizontally on the same baseline as the other texts.
            canvas?.drawText(text, (width / 2).toFloat(), (height - textPadding).toFloat(), textPaint)
        }


    }

    /**
     * Sums ratio × segmentWidth and truncates each segment to whole pixels. With segmentWidth 100
     * and ratios [1, 0.5, 0, 0] this gives 150. The index runs over every segment, one fewer than
     * the levels. It relies on segmentWidth already being set in onDraw.
     */
    private fun fillWidth(ratios: FloatArray): Int {
        if (levels != null) {
            var progress = 0
            for (index in 0 until levels!!.size - 1) {
                progress += (ratios[index] * segmentWidth).toInt()
            }
            return progress
        }
        return 0
    }


    /**
     * Every number shown, thresholds and current experience alike, goes through the same count
     * formatter.
     */
    private fun formatLevel(level: Long): String {
        return LiveTextFormatter.formatCount(level)
    }

    companion object

}
