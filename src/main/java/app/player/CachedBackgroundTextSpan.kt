/*
 * Draws a run of text as a label with a rounded outline, painting it once into an offscreen bitmap
 * and reusing that bitmap on later draws. getSize reserves the text width plus horizontal padding,
 * and widens the line's font metrics by the vertical padding. For three- and four-character runs,
 * the first measured width is stored in GuardResources and returned afterwards. draw centers the
 * padded text height in the line, then either draws the cached bitmap or builds it by stroking the
 * outline and filling the text on a temporary canvas. Every measurement and draw goes through
 * runWithTextSize, so a positive SpanParams.textSize overrides the paint's size for that call
 * only.
 */
package app.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider

/**
 * 自定义缓存式文字背景Span实现类.
 *
 * 首次绘制时生成缓存位图,后续绘制行为直接绘制该缓存图片.
 *
 * @param mParams 具体参数定义类
 *
 * @see [CachedBackgroundTextSpan.SpanParams]
 */
class CachedBackgroundTextSpan(val mParams: SpanParams) : ReplacementSpan(), LogTagProvider {

    private var cacheDrawCount = 0
    private var drawCount = 0
    /**
     * Built on the first draw and reused until it is recycled; a recycled bitmap makes the next
     * draw build a fresh one.
     */
    private var cachedBitmap: Bitmap? = null

    override val logTag: String get() {
        return "InteractionLevelBackgroundTextSpan"
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        runWithTextSize(paint, object : Runnable {
            override fun run() {
                //预留原始字体高度
                var p = (paint.descent() - paint.ascent() + mParams.paddingTop + mParams.paddingBottom)
                //计算偏移量
                p = Math.max((bottom - top - p) / 2, 0f)
                //添加垂直方向偏移量
                val tTop = top + p
                // Example: descent minus ascent of 40 with top and bottom padding of 4 gives 48,
                // so a 60px line yields an offset of 6, tTop = top + 6, tBottom = bottom - 6 and a
                // 48px band. A band taller than the line clamps the offset to 0.
                val tBottom = bottom - p
                // The cached bitmap already holds both outline and text, so it is drawn at x and
                // tTop without measuring again. The return leaves only run(), so runWithTextSize
                // still restores the text size.
                cachedBitmap?.takeIf { !it.isRecycled }?.let {
                    canvas.drawBitmap(it, x, tTop, paint)
                    cacheDrawCount++
                    LiveLog.logDebug(logTag) { "draw use cache (${hashCode()}, $cacheDrawCount)" }
                    return
                }
                //注意,下列操作仅在没有缓存时使用,以节约计算时间
                //center vertically
                val textHeight = tBottom - tTop
                val fm = paint.fontMetrics
                // Baseline inside the bitmap: with textHeight 48, fm.top -32 and fm.bottom 9, (48
                // - 9 + 32) / 2 = 35.5, which centers the font's top-to-bottom extent in the band.
                val saveBaseline = (0 + textHeight - fm.bottom - fm.top) / 2

                // The rect is inset by 2px on each side so the stroked edge stays inside the
                // bitmap. A padded width of 62 and textHeight 48 give a rect of 2..60 by 2..46,
                // and adding the 4px back yields a 62 by 48 bitmap, with toInt truncating
                // fractions.
                val rect = RectF(2f, 2f, measureTextWithPadding(paint, text, start, end) - 2f, textHeight - 2f)
                val width = (rect.right - rect.left + 4).toInt()
                val height = (rect.bottom - rect.top + 4).toInt()

                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // Stored right away; later draws reuse it without checking text, start, end or
                // line bounds.
                cachedBitmap = bitmap

                val tempCanvas = Canvas(bitmap)

                // The outline is drawn first so the text is filled over it. Both helpers set
                // color, style and stroke width on the caller's paint and leave them set.
                drawRoundedBackground(tempCanvas, rect, paint)
                drawLabelText(tempCanvas, text, start, end, mParams.paddingLeft.toFloat(), saveBaseline, paint)
                //原始位置绘制
                canvas.drawBitmap(bitmap, x, tTop, paint)

                drawCount++
                LiveLog.logDebug(logTag) { "draw complete (${hashCode()}, $drawCount)" }
            }
        })
    }

    /**
     * @param canvas 画布
     * @param rect 要进行绘制的范围
     * @param paint 画笔
     */
    private fun drawRoundedBackground(canvas: Canvas, rect: RectF, paint: Paint) {
        paint.color = mParams.backgroundColor
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true
        paint.strokeWidth = mParams.strokeWidth.toFloat()

        canvas.drawRoundRect(rect, mParams.corner.toFloat(), mParams.corner.toFloat(), paint)
    }

    /**
     *
     * @param canvas 画布
     * @param text 要绘制的文本
     * @param start 绘制文本起始下标
     * @param end 绘制文本结束下标
     * @param x 起始x坐标
     * @param y 起始y坐标
     * @param paint 画笔
     */
    private fun drawLabelText(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
        paint.pathEffect = null
        paint.strokeWidth = 1f
        paint.style = Paint.Style.FILL
        paint.color = mParams.mTextColor
        canvas.drawText(text, start, end, x, y, paint)
    }

    /**
     * Returns the width reserved for the span. Lengths 3 and 4 go through shared caches in
     * GuardResources, and other lengths are measured on every call. Each path writes the padded
     * top and bottom into fm when it is non-null.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return when (end - start) {
            3 -> measureCachedWidth(paint, text, start, end, fm)
            4 -> measureCachedHeight(paint, text, start, end, fm)
            else -> measureSpanSize(paint, text, start, end, fm)
        }
    }

    /**
     * 仅在文本长度为3时调用
     * 需要调用[measureSpanSize]计算尺寸进行缓存
     *
     * @param paint 画笔
     * @param text 富文本
     * @param start 测量文本的起始下标
     * @param end 测量文本的结束下标
     * @param fmi 字体规格参数
     */
    private fun measureCachedWidth(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int = GuardResources.cachedWidth.takeIf { it > 0 }?.also { applyPaddedFontMetrics(paint, fmi) }
            ?: measureSpanSize(paint, text, start, end, fmi).apply {
                // The first width measured for any three-character span is kept globally and
                // returned for every later one, whatever its text. The cached path still applies
                // the padded font metrics, so the line height matches. A stored 0 counts as
                // missing.
                GuardResources.cachedWidth = this
            }

    /**
     * 仅在文本长度为4时调用
     * 需要调用[measureSpanSize]计算尺寸进行缓存
     *
     * @param paint 画笔
     * @param text 富文本
     * @param start 测量文本的起始下标
     * @param end 测量文本的结束下标
     * @param fmi 字体规格参数
     */
    private fun measureCachedHeight(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int = GuardResources.cachedHeight.takeIf { it > 0 }?.also { applyPaddedFontMetrics(paint, fmi) }
            ?: measureSpanSize(paint, text, start, end, fmi).apply {
                // Same scheme for four-character spans: the padded width from measureSpanSize is
                // kept in GuardResources.cachedHeight.
                GuardResources.cachedHeight = this
            }

    private fun applyPaddedFontMetrics(paint: Paint, fmi: Paint.FontMetricsInt?) {
        runWithTextSize(paint, Runnable {
            // Only top and bottom change, while ascent and descent keep the font's values.
            // Example: ascent -28 and descent 8 with padding 4 and 4 give top -32 and bottom 12,
            // growing the reserved extent by 8px.
            fmi?.apply {
                val fm = paint.fontMetricsInt
                top = fm.ascent - mParams.paddingTop
                bottom = fm.descent + mParams.paddingBottom
            }
        })
    }

    /**
     * 无缓存式计算总体富文本尺寸
     * 支持[SpanParams.textSize]修改造成的尺寸变化
     *
     * @param paint 画笔
     * @param text 富文本
     * @param start 测量文本起始下标
     * @param end 测量文本结束下标
     * @param fmi 文本测量结构
     */
    private fun measureSpanSize(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        applyPaddedFontMetrics(paint, fmi)
        // A Runnable cannot return a value, so the width is passed out through this captured
        // variable.
        var result = 0
        runWithTextSize(paint, Runnable {
            result = measureTextWithPadding(paint, text, start, end).toInt()
        })
        return result
    }

    /**
     * 根据偏移量计算总体尺寸
     * [Math.round]四舍五入后的结果
     *
     * @param paint 用于测量
     * @param text 富文本
     * @param start 测量文本起始下标
     * @param end 测量文本结束下标
     */
    private fun measureTextWithPadding(paint: Paint, text: CharSequence, start: Int, end: Int): Float = Math.round(
            paint.measureText(text, start, end)
                    + mParams.paddingLeft.toFloat()
                    + mParams.paddingRight.toFloat()
    ).toFloat()

    /**
     * 具体参数定义类
     * 用于定义具体样式
     *
     * @property backgroundColor 背景颜色
     * @property mTextColor 文字颜色
     * @property corner 背景圆角矩形圆角半径(圆角程度)
     */
    class SpanParams(val backgroundColor: Int,
                     val mTextColor: Int,
                     val corner: Int = 8) {
        var textSize = -1f
        val strokeWidth = 2

        var paddingLeft = 0
            private set
        var paddingTop = 0
            private set
        var paddingRight = 0
            private set
        var paddingBottom = 0
            private set

        /**
         * 设置span所占空间大小
         * 可单独设置对应位置偏移量
         *
         * 此处将被转换为[Paint.FontMetricsInt]的bottom-top,参与文字绘制时空间计算
         * 不单纯修改[android.graphics.RectF]大小
         *
         * @param paddingLeft 左偏移量
         * @param paddingTop 上偏移量
         * @param paddingRight 右偏移量
         * @param paddingBottom 下偏移量
         */
        fun setPadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
            this.paddingLeft = paddingLeft
            this.paddingTop = paddingTop
            this.paddingRight = paddingRight
            this.paddingBottom = paddingBottom
        }

        companion object
    }

    // 设置了字号时临时替换画笔字号执行,执行后恢复
    private fun runWithTextSize(paint: Paint, block: Runnable) {
        // A textSize of 0 or less, such as the default -1, runs the block with the paint
        // untouched. Otherwise the size is swapped in for the call and put back afterwards, so the
        // caller's paint keeps its own size.
        if (mParams.textSize <= 0) return block.run()
        val saveTextSize = paint.textSize
        paint.textSize = mParams.textSize
        block.run()
        paint.textSize = saveTextSize
    }
}
