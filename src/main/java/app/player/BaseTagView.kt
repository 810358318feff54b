/*
 * Draws one text tag, with an optional rounded background and border, onto a canvas; its look is
 * read from XML attributes into a TagParams when the view is built. The constructor passes the
 * styled attributes to setStyle, which fills mTagParams and hands any attribute it does not handle
 * to the readAttribute hook. At draw time a subclass calls drawTag. drawTag sizes the text with
 * applyTextSize and measureExtraWidth, and cuts or ellipsizes it against the view's padded edges.
 * It then paints the background through drawBackground and the text through drawText, using one
 * shared Paint, and returns the width it used so tags can be chained. The nested ParamsFactory
 * builds new params and hands them on through its abstract refresh.
 */
package app.player

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bilibili.magicasakura.widgets.TintView

/**
 * Subclasses call drawTag to paint and measureWidth or measureHeight to size themselves; T is the
 * builder type returned by createTagParams.
 */
abstract class BaseTagView<T : TipBuilder<T, TagParams>> : TintView {
    companion object {
        /**
         * A one-character string holding the horizontal ellipsis, appended to cut text; its
         * measured width is reserved whenever params.cancelable is true.
         */
        val ellipsis =String(charArrayOf('…'))
    }

    /**
     * Shared by every draw step. drawBackground saves and restores its stroke width, color and
     * style, while drawText overwrites the path effect, stroke width, style and color on each
     * call.
     */
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Reused across draws: drawBackground resets it and adds one rounded rect before each fill or
     * stroke.
     */
    protected val mBackgroundPath = Path()
    /**
     * Bounds of the current tag's background, set by drawTag before drawBackground reads them;
     * applyBorderInset shrinks them for a moment and then puts them back.
     */
    protected val mBackgroundRect = RectF()
    /**
     * Filled from XML in setStyle; it is nullable, and setStyle does nothing when it is null.
     */
    protected var mTagParams: TagParams? = TagParams()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        val array = context.obtainStyledAttributes(attrs, TagsResources.BaseTagViewStyleable.BaseTagView)
        // The TypedArray is recycled in finally, so it is released even if setStyle throws.
        try {
            setStyle(array)
        } finally {
            array.recycle()
        }
    }

    private fun setStyle(array: TypedArray) {
        // -1 marks that no cornerRadius attribute was given; an explicit 0 still counts and
        // squares the enabled corners.
        var radius = -1
        val size = array.indexCount
        val style = this.mTagParams ?: return
        var roundTopLeft = true
        var roundTopRight = true
        var roundBottomLeft = true
        var roundBottomRight = true

        // Only attributes present in the XML are visited (getIndex over indexCount), so fields
        // whose attribute is absent keep their TagParams defaults, which are also the fallback
        // values passed to each getter.
        for (i in 0..size - 1) {
            val type = array.getIndex(i)
            if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_backgroundStyle) {
                style.strokeWidth = array.getInt(type,style.strokeWidth)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_backgroundColor) {
                style.setBackgroundRes(array.getResourceId(type, style.backgroundColor.colorResId))
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_vertical_padding) {
                style.setHorizontalMargin(array.getDimensionPixelSize(type, style.paddingStart))
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_horizontal_padding) {
                style.setVerticalMargin(array.getDimensionPixelSize(type, style.paddingTop))
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_needEllipsis) {
                style.cancelable = array.getBoolean(type, style.cancelable)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_maxLength) {
                style.maxHeight = array.getInt(type, style.maxHeight)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_maxWidth) {
                style.maxLines = array.getDimensionPixelSize(type, style.maxLines)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_textSize) {
                style.padding = array.getDimensionPixelSize(type, style.padding)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_text) {
                style.text = array.getText(type)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_borderlessTextSize) {
                style.maxWidth = array.getDimensionPixelSize(type, style.maxWidth)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_textColor) {
                style.setTextRes(array.getResourceId(type, style.textColor.colorResId))
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_night_alpha) {
                style.alphaFactor = array.getFloat(type, style.alphaFactor)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_borderColor) {
                style.setBorderRes(array.getResourceId(type, style.borderColor.colorResId))
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_borderWidth) {
                style.elevation = array.getDimensionPixelSize(type, style.elevation.toInt()).toFloat()
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_roundTopLeft) {
                // Corner flags default to true and take effect only after the loop, once the
                // radius is known, so the order of attributes does not matter.
                roundTopLeft = array.getBoolean(type, true)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_roundTopRight) {
                roundTopRight = array.getBoolean(type, true)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_roundBottomLeft) {
                roundBottomLeft = array.getBoolean(type, true)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_roundBottomRight) {
                roundBottomRight = array.getBoolean(type, true)
            } else if (type == TagsResources.BaseTagViewStyleable.BaseTagView_tag_cornerRadius) {
                radius = array.getDimensionPixelSize(type, 0)
            } else {
                // Indices not handled above go to the subclass hook along with the same params
                // object.
                readAttribute(type, array, style)
            }
        }
        // An explicit radius wins; otherwise only the disabled corners of the existing radii are cleared
        if (radius >= 0) {
            // With cornerRadius 8px and roundBottomLeft false, the radii become 8, 8, 8, 0 in
            // top-left, top-right, bottom-right, bottom-left order.
            style.setCornerRadii(
                    if (roundTopLeft)
                        radius.toFloat()
                    else 0f, if (roundTopRight) radius.toFloat() else 0f, if (roundBottomRight) radius.toFloat() else 0f, if (roundBottomLeft) radius.toFloat() else 0f)
        } else if (!roundTopLeft || !roundTopRight || !roundBottomRight || !roundBottomLeft) {
            // Indices 0, 2, 4 and 6 are the first value of each corner pair in Path's eight-value
            // radii order, so an enabled corner keeps its existing radius.
            style.setCornerRadii(if (roundTopLeft) style.cornerRadii[0] else 0.0f, if (roundTopRight) style.cornerRadii[2] else 0.0f, if (roundBottomRight) style.cornerRadii[4] else 0.0f, if (roundBottomLeft) style.cornerRadii[6] else 0.0f)
        }
    }

    /**
     * No-op by default; subclasses override it to read their own attributes into params. It is
     * called once for each unrecognised index during construction.
     */
    protected open fun readAttribute(index: Int, array: TypedArray, params: TagParams) {}

    /** A builder of this view's tag, starting from the params its attributes gave. */
    abstract fun createTagParams(): T


    /**
     * Sets the shared paint's text size: maxWidth when strokeWidth is 4 and maxWidth is positive,
     * otherwise padding.
     */
    protected fun applyTextSize(tagItem: TagParams) {
        if (tagItem.strokeWidth == 4 && tagItem.maxWidth > 0) {
            paint.textSize = tagItem.maxWidth.toFloat()
        } else {
            paint.textSize = tagItem.padding.toFloat()
        }

    }

    // direction 0 lays the tag out to the right of start, any other value to the left of it
    protected fun drawTag(params: TagParams?, start: Float, direction: Int, canvas: Canvas): Float {
        // Returns the horizontal space the tag used (offset plus width). It returns 0 when params
        // or text is null or blank, or when a sticky tag does not fit, so callers can chain tags
        // by adding the result to start.
        if (params != null) {
            val string = params.text
            if (string != null) {
                if (!string.isBlank()) {
                    applyTextSize(params)
                    val fullText = string.toString()
                    // maxHeight serves as a character cap here: longer text is cut to its first
                    // maxHeight characters before it is measured.
                    val truncated = fullText.length > params.maxHeight
                    var str: String
                    if (truncated) {
                        str = fullText.substring(0, params.maxHeight)
                    } else {
                        str = fullText
                    }
                    // The width covers the text plus the params' paddingTop and verticalPadding,
                    // rounded to whole pixels.
                    var tagWidth = measureExtraWidth(paint, str, params)
                    // end is the far edge the tag would reach; for example, direction 0, start 10,
                    // width 50 and offset 4 give 64.
                    val end = if (direction == 0) (start + tagWidth + params.offset) else start - tagWidth - params.offset
                    val rightLimit: Int
                    val leftLimit: Int
                    // A positive maxLines bounds how far from the padded start edge a tag may
                    // reach. For example, paddingLeft 10 and maxLines 100 put rightLimit at 110
                    // and leftLimit at width - paddingRight - 100. Otherwise the padded view edges
                    // are the limits.
                    if (params.maxLines > 0) {
                        rightLimit = paddingLeft + params.maxLines
                        leftLimit = width - paddingRight - params.maxLines
                    } else {
                        rightLimit = width - paddingRight
                        leftLimit = paddingLeft
                    }
                    // Overflow is checked only on the side the tag grows toward.
                    if (if (direction == 0) end > rightLimit else end < leftLimit) {
                        // Sticky tags are dropped whole rather than shortened.
                        if (params.sticky) {
                            return 0f
                        }
                        // The width shrinks to the room left before the limit and the text is cut
                        // to fit it; for example, rightLimit 60, start 10 and offset 4 give 46.
                        tagWidth = calcOffset(params, start, direction, leftLimit, rightLimit)
                        str = ellipsize(params, str, paint, tagWidth)
                    } else if (truncated && params.cancelable) {
                        val ellipsisWidth = paint.measureText(ellipsis)
                        val overflows = (if (direction == 0) end + ellipsisWidth > rightLimit else end - ellipsisWidth < leftLimit)
                        if (overflows) {
                            tagWidth = calcOffset(params, start, direction, leftLimit, rightLimit)
                            str = ellipsize(params, str, paint, tagWidth)
                        } else {
                            str += ellipsis
                            tagWidth += ellipsisWidth
                        }
                    }
                    // Full font height, from ascent to descent, at the current text size.
                    val textHeight = (paint.descent() - paint.ascent())
                    val contentHeight = params.paddingStart + textHeight + params.verticalPaddingEnd
                    val layoutHeight = layoutParams.height
                    val tagHeight: Float
                    val baseline: Float
                    // With a fixed positive layout height, the tag fills that height less the view
                    // padding and the text is centred. For example, height 40, no padding, text
                    // height 20 and descent 5 give baseline 40 - 10 - 5 = 25.
                    if (layoutHeight > 0) {
                        tagHeight = (layoutHeight.toFloat() - paddingTop - paddingBottom)
                        baseline = (paddingTop + tagHeight
                                - (tagHeight - textHeight) / 2
                                - paint.descent())
                    } else {
                        // Otherwise the tag is as tall as its content but no taller than the
                        // padded view, and the baseline sits verticalPaddingEnd above its bottom.
                        tagHeight = minOf(contentHeight, ((height - paddingTop) - paddingBottom).toFloat())
                        baseline = (paddingTop + tagHeight - paint.descent()
                                - params.verticalPaddingEnd)
                    }
                    // Left edge: offset past start when the tag grows right, or width plus offset
                    // before start when it grows left.
                    val left = (if (direction == 0) params.offset + start else start
                            - tagWidth
                            - params.offset)
                    // The rect is built at the origin and then moved, so its top lands on the
                    // view's top padding.
                    mBackgroundRect.set(0.0f, 0.0f, tagWidth, tagHeight)
                    mBackgroundRect.offset(left, paddingTop.toFloat())
                    // A strokeWidth of 4 draws text only, with no background or border.
                    if (params.strokeWidth != 4) {
                        drawBackground(params, canvas, paint)
                    }
                    // Text starts the params' paddingTop inside the tag's left edge, matching the
                    // inset counted in measureExtraWidth.
                    drawText(canvas, str, params.textColor.displayColor, 0, str.length,
                            left + params.paddingTop,
                            baseline, paint)
                    return params.offset + tagWidth
                }
            }
        }
        return 0f
    }

    /**
     * Draws the background path in the style chosen by params.strokeWidth: 1 fills, 2 strokes a
     * border, 3 fills then strokes, and any other value draws nothing.
     */
    protected fun drawBackground(params: TagParams, canvas: Canvas, paint: Paint) {
        val strokeWidth = paint.strokeWidth
        val color = paint.color
        val style = paint.style

        mBackgroundPath.reset()
        // addRoundRect needs eight radii, so a shorter array is replaced by zeros (square corners)
        // and stored back into params.
        if (params.cornerRadii.size < 8) {
            params.cornerRadii = FloatArray(8)
        }

        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND

        when (params.strokeWidth) {
            1 -> {
                addBackgroundPath(params)
                paint.setColor(params.backgroundColor.displayColor)
                paint.setStyle(Paint.Style.FILL)
                canvas.drawPath(mBackgroundPath, paint)
            }
            // The border width comes from params.elevation.
            2 -> {
                applyBorderInset(params)
                paint.setColor(params.borderColor.displayColor)
                paint.setStyle(Paint.Style.STROKE)
                paint.strokeWidth = params.elevation
                canvas.drawPath(mBackgroundPath, paint)
            }

            // Fill and border share the inset path, so the fill stops at the middle of the stroke.
            3 -> {
                applyBorderInset(params)

                // This#draw background
                paint.setColor(params.backgroundColor.displayColor)
                paint.setStyle(Paint.Style.FILL)
                canvas.drawPath(mBackgroundPath, paint)

                // This#draw border
                paint.setColor(params.borderColor.displayColor)
                paint.setStyle(Paint.Style.STROKE)
                paint.strokeWidth = params.elevation
                canvas.drawPath(mBackgroundPath, paint)
            }
           else -> return
        }
        // Restores the paint values saved above after any of the three drawing branches.
        paint.strokeWidth = strokeWidth
        paint.setColor(color)
        paint.style = style
    }

    /**
     * Room left between start plus offset and the limit in the growth direction; it becomes the
     * new tag width when the tag would overflow.
     */
    private fun calcOffset(params: TagParams, start: Float, direction: Int, leftLimit: Int, rightLimit: Int): Float {
        return if (direction == 0) rightLimit - start - params.offset else start - params.offset - leftLimit
    }

    /**
     * Shrinks the rect by half the border width on every side before adding the path, because a
     * stroke is centred on its path. For example, elevation 4 insets by 2, so the 4px stroke ends
     * at the original bounds. The rect is restored afterwards.
     */
    private fun applyBorderInset(params: TagParams) {
        val inset = params.elevation / 2
        mBackgroundRect.inset(inset, inset)
        addBackgroundPath(params)
        mBackgroundRect.inset(-inset, -inset)
    }

    private fun addBackgroundPath(params: TagParams) {
        mBackgroundPath.addRoundRect(mBackgroundRect, params.cornerRadii, Path.Direction.CW)
    }

    /**
     * Forces fill style, stroke width 1 and no path effect, so state left by drawBackground does
     * not change the glyphs.
     */
    protected fun drawText(canvas: Canvas, text: CharSequence, color: Int, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
        paint.pathEffect = null
        paint.strokeWidth = 1.0f
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawText(text, start, end, x, y, paint)
    }

    /**
     * Returns 0 when params.text is null or blank, even if text is not. Otherwise it returns the
     * text width plus paddingTop and verticalPadding, rounded.
     */
    protected fun measureExtraWidth(paint: Paint, text: CharSequence, tagItem: TagParams): Float {
        return if (tagItem.text.isNullOrBlank()) 0.0f else Math.round(paint.measureText(text, 0, text.length) + tagItem.paddingTop + tagItem.verticalPadding).toFloat()
    }

    /**
     * Returns the longest prefix of content whose width, plus the ellipsis when cancelable, fits
     * availableWidth less the same paddings measureExtraWidth adds; breakText measures forward
     * from the first character.
     */
    fun ellipsize(params: TagParams, content: String, paint: Paint, availableWidth: Float): String {
        val textWidth = availableWidth - params.paddingTop - params.verticalPadding
        return content.subSequence(0, paint.breakText(content, 0, content.length, true, textWidth - if (params.cancelable) paint.measureText(ellipsis) else 0.0f, null)).toString()+ if (params.cancelable) ellipsis else ""
    }

    /**
     * Builder tied to an outer view instance; it starts from a fresh TagParams, and each display
     * result lands in params before refresh is called.
     */
    abstract inner class ParamsFactory<T : TipBuilder<T, TagParams>>(context: Context, params: TagParams?) : TipBuilder<T, TagParams>(context, params) {
        /** The params built last (at first from the view's own), until the view takes them. */
        var params: TagParams? = null

        /**
         * Routes the builder's style creation through newParams, so subclasses can supply their
         * own TagParams.
         */
        override fun newStyle(): TagParams {
            return newParams()
        }

        open fun newParams(): TagParams = TagParams()

        /**
         * Drops the built params, so params reads null until display runs again.
         */
        fun clear() {
            params = null
        }

        /** Hands the built params to the view; full is false where only the size may change. */
        abstract fun refresh(full: Boolean)

        /**
         * Builds with the given offset flag and the builder's persistent setting, stores the
         * result, then asks for a full refresh.
         */
        override fun display(hasOffset: Boolean) {
            params = buildStyle(hasOffset, persistent)
            refresh(true)
        }

        /**
         * This block runs after the params property's null initializer because it is declared
         * below it; moving it above would let that initializer wipe the built params.
         */
        init {
            // Set base style
            style = TagParams()
            // The first build passes false for both flags.
            this.params = buildStyle(false, false)
        }
    }

    /**
     * Content width plus horizontal padding, resolved against the spec and never below 0; for
     * example, padding 8 on each side with content 100 gives 116 under an unspecified spec.
     */
    fun measureWidth(widthMeasureSpec: Int, paddingWidth: Int): Int {
        return maxOf(0, resolveTagSize(widthMeasureSpec, paddingLeft + paddingWidth + paddingRight))
    }

    /**
     * Same as measureWidth, using the top and bottom padding.
     */
    fun measureHeight(heightMeasureSpec: Int, paddingHeight: Int): Int {
        return maxOf(0, resolveTagSize(heightMeasureSpec, paddingTop + paddingHeight + paddingBottom))
    }

    /**
     * EXACTLY returns the spec size; AT_MOST returns the smaller of the spec size and the wanted
     * size (spec 200 and wanted 250 give 200); any other mode returns the wanted size.
     */
    private fun resolveTagSize(measureSpec: Int, size: Int): Int {
        var r = size
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)
        when (specMode) {
            View.MeasureSpec.EXACTLY -> {
                r = specSize
            }
            View.MeasureSpec.AT_MOST -> {
                r = minOf(specSize, size)
            }
        }
        return r
    }


}
