/*
 * Draws a single text tag with background, border and text colours, keeping two copies of its
 * settings: mTagParams from the base class and tagData, the copy that onMeasure, onDraw and tint
 * read. tagData is taken from a TagParamsHolder wrapped around mTagParams at construction and
 * replaced whenever the holder's refresh runs. Each setter writes mTagParams unconditionally, then
 * updates tagData only if the value differs, calling invalidate for paint-only changes or
 * requestLayout for changes handled as size changes. While tagData is null, setters change only
 * mTagParams.
 */
package com.bilibili.app.comm.list.widget.tag

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.ColorRes
import android.util.AttributeSet
import android.view.View
import app.player.BaseTagView
import app.player.TagParams

class TagView : BaseTagView<TagView.TagParamsHolder> {

    /**
     * Settings actually measured and drawn; when null, onMeasure falls back to the base measuring
     * and setters leave it untouched.
     */
    private var tagData: TagParams? = null

    init {
        // Wraps the base class's mTagParams in a holder and immediately takes its params out, so
        // tagData starts as whatever the base class holds once its constructor has run.
        tagData = createTagParams().releaseTagParams()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    /**
     * Each call builds a new holder around the current mTagParams.
     */
    public override fun createTagParams(): TagParamsHolder {
        return TagParamsHolder(context, mTagParams)
    }

    /**
     * Resource setters compare against the stored colorResId before changing tagData, so repeating
     * the same resource skips resolveBackground and the redraw.
     */
    fun setTagBackgroundColorRes(@ColorRes tagBackgroundColorRes: Int) {
        mTagParams?.setBackgroundRes(tagBackgroundColorRes)
        if (tagData?.backgroundColor?.colorResId == tagBackgroundColorRes) return
        tagData?.setBackgroundRes(tagBackgroundColorRes)
        tagData?.resolveBackground(context)
        invalidate()
    }

    /**
     * The string is compared after parsing: originColor is read before and after the set, so two
     * strings that yield the same colour cause no redraw, while mTagParams is still updated.
     */
    fun setTagBackgroundColor(tagBackgroundColor: String?) {
        val oldColorResult = tagData?.backgroundColor?.originColor
        tagData?.setBackgroundFillColor(tagBackgroundColor)
        mTagParams?.setBackgroundFillColor(tagBackgroundColor)
        val newColorResult = tagData?.backgroundColor?.originColor
        if (oldColorResult != newColorResult) {
            tagData?.resolveBackground(context)
            invalidate()
        }
    }

    /**
     * Int overloads compare the raw colour with the current originColor before writing and return
     * early on a match.
     */
    fun setTagBackgroundColor(tagBackgroundColor: Int) {
        mTagParams?.setBackgroundFill(tagBackgroundColor)
        if (tagData?.backgroundColor?.originColor == tagBackgroundColor) return
        tagData?.setBackgroundFill(tagBackgroundColor)
        tagData?.resolveBackground(context)
        invalidate()
    }

    /**
     * Same before-and-after comparison as the string day setter, but on nightColor.
     */
    fun setTagNightBackgroundColor(tagNightBackgroundColor: String?) {
        val oldColorResult = tagData?.backgroundColor?.nightColor
        tagData?.setBackgroundTintColor(tagNightBackgroundColor)
        mTagParams?.setBackgroundTintColor(tagNightBackgroundColor)
        val newColorResult = tagData?.backgroundColor?.nightColor
        if (oldColorResult != newColorResult) {
            tagData?.resolveBackground(context)
            invalidate()
        }
    }

    fun setTagNightBackgroundColor(tagNightBackgroundColor: Int) {
        mTagParams?.setBackgroundTint(tagNightBackgroundColor)
        if (tagData?.backgroundColor?.nightColor == tagNightBackgroundColor) return
        tagData?.setBackgroundTint(tagNightBackgroundColor)
        tagData?.resolveBackground(context)
        invalidate()
    }

    /**
     * Text colour changes call resolveText rather than resolveBackground, so only the text colour
     * group is recomputed.
     */
    fun setTagTextColorRes(@ColorRes tagTextColorRes: Int) {
        mTagParams?.setTextRes(tagTextColorRes)
        if (tagData?.textColor?.colorResId == tagTextColorRes) return
        tagData?.setTextRes(tagTextColorRes)
        tagData?.resolveText(context)
        invalidate()
    }

    fun setTagTextColor(tagTextColor: String?) {
        val oldColorResult = tagData?.textColor?.originColor
        tagData?.setTextFillColor(tagTextColor)
        mTagParams?.setTextFillColor(tagTextColor)
        val newColorResult = tagData?.textColor?.originColor
        if (oldColorResult != newColorResult) {
            tagData?.resolveText(context)
            invalidate()
        }
    }

    fun setTagTextColor(tagTextColor: Int) {
        mTagParams?.setTextFill(tagTextColor)
        if (tagData?.textColor?.originColor == tagTextColor) return
        tagData?.setTextFill(tagTextColor)
        tagData?.resolveText(context)
        invalidate()
    }

    fun setTagNightTextColor(tagNightTextColor: String?) {
        val oldColorResult = tagData?.textColor?.nightColor
        tagData?.setTextTintColor(tagNightTextColor)
        mTagParams?.setTextTintColor(tagNightTextColor)
        val newColorResult = tagData?.textColor?.nightColor
        if (oldColorResult != newColorResult) {
            tagData?.resolveText(context)
            invalidate()
        }
    }

    fun setTagNightTextColor(tagNightTextColor: Int) {
        mTagParams?.setTextTint(tagNightTextColor)
        if (tagData?.textColor?.nightColor == tagNightTextColor) return
        tagData?.setTextTint(tagNightTextColor)
        tagData?.resolveText(context)
        invalidate()
    }

    /**
     * Border setters follow the same pattern and recompute through resolveBorder.
     */
    fun setTagBorderColorRes(@ColorRes tagBorderColorRes: Int) {
        mTagParams?.setBorderRes(tagBorderColorRes)
        if (tagData?.borderColor?.colorResId == tagBorderColorRes) return
        tagData?.setBorderRes(tagBorderColorRes)
        tagData?.resolveBorder(context)
        invalidate()
    }

    fun setTagBorderColor(tagBorderColor: String?) {
        val oldColorResult = tagData?.borderColor?.originColor
        tagData?.setBorderFillColor(tagBorderColor)
        mTagParams?.setBorderFillColor(tagBorderColor)
        val newColorResult = tagData?.borderColor?.originColor
        if (oldColorResult != newColorResult) {
            tagData?.resolveBorder(context)
            invalidate()
        }
    }

    fun setTagBorderColor(tagBorderColor: Int) {
        mTagParams?.setBorderFill(tagBorderColor)
        if (tagData?.borderColor?.originColor == tagBorderColor) return
        tagData?.setBorderFill(tagBorderColor)
        tagData?.resolveBorder(context)
        invalidate()
    }

    fun setTagNightBorderColor(tagNightBorderColor: String?) {
        val oldColorResult = tagData?.borderColor?.nightColor
        tagData?.setBorderTintColor(tagNightBorderColor)
        mTagParams?.setBorderTintColor(tagNightBorderColor)
        val newColorResult = tagData?.borderColor?.nightColor
        if (oldColorResult != newColorResult) {
            tagData?.resolveBorder(context)
            invalidate()
        }
    }

    fun setTagNightBorderColor(tagNightBorderColor: Int) {
        mTagParams?.setBorderTint(tagNightBorderColor)
        if (tagData?.borderColor?.nightColor == tagNightBorderColor) return
        tagData?.setBorderTint(tagNightBorderColor)
        tagData?.resolveBorder(context)
        invalidate()
    }

    /**
     * onMeasure adds the ellipsis width to cut text only while cancelable is true, so a change
     * needs a new layout.
     */
    fun setTagNeedEllipsis(needEllipsis: Boolean) {
        mTagParams?.cancelable = needEllipsis
        if (needEllipsis == tagData?.cancelable) return
        tagData?.cancelable = needEllipsis
        requestLayout()
    }

    /**
     * Stored as maxHeight, which onMeasure uses as the character count above which text is cut;
     * with maxHeight 5, an eight-character text is measured on its first five characters.
     */
    fun setTagMaxLength(maxLength: Int) {
        mTagParams?.maxHeight = maxLength
        if (maxLength == tagData?.maxHeight) return
        tagData?.maxHeight = maxLength
        requestLayout()
    }

    /**
     * Stored as maxLines; onMeasure caps the width at mTagParams.maxLines only when it is
     * positive, so 0 or less means no cap.
     */
    fun setTagMaxWidth(maxWidth: Int) {
        mTagParams?.maxLines = maxWidth
        if (maxWidth == tagData?.maxLines) return
        tagData?.maxLines = maxWidth
        requestLayout()
    }

    /**
     * Stored as padding; a change triggers requestLayout.
     */
    fun setTagTextSize(tagTextSize: Int) {
        mTagParams?.padding = tagTextSize
        if (tagTextSize == tagData?.padding) return
        tagData?.padding = tagTextSize
        requestLayout()
    }

    /**
     * Stored as maxWidth; a change triggers requestLayout.
     */
    fun setTagBorderlessTextSize(tagBorderlessTextSize: Int) {
        mTagParams?.maxWidth = tagBorderlessTextSize
        if (tagBorderlessTextSize == tagData?.maxWidth) return
        tagData?.maxWidth = tagBorderlessTextSize
        requestLayout()
    }

    /**
     * Stored as offset; a change triggers requestLayout.
     */
    fun setTagSpacing(tagSpacing: Int) {
        mTagParams?.offset = tagSpacing
        if (tagSpacing == tagData?.offset) return
        tagData?.offset = tagSpacing
        requestLayout()
    }

    /**
     * Stored as strokeWidth and only redrawn, with no remeasure.
     */
    fun setTagBackgroundStyle(tagBackgroundStyle: Int) {
        mTagParams?.strokeWidth = tagBackgroundStyle
        if (tagBackgroundStyle == tagData?.strokeWidth) return
        tagData?.strokeWidth = tagBackgroundStyle
        invalidate()
    }

    /**
     * CharSequence equality decides whether to relayout; null or blank text makes onMeasure use
     * the base measuring.
     */
    fun setTagText(tagText: CharSequence?) {
        mTagParams?.text = tagText
        if (tagText == tagData?.text) return
        tagData?.text = tagText
        requestLayout()
    }

    /**
     * Written through setHorizontalMargin but compared against paddingStart, which onMeasure adds
     * to the text height.
     */
    fun setTagVerticalPadding(verticalPadding: Int) {
        mTagParams?.setHorizontalMargin(verticalPadding)
        if (verticalPadding == tagData?.paddingStart) return
        tagData?.setHorizontalMargin(verticalPadding)
        requestLayout()
    }

    /**
     * Written through setVerticalMargin but compared against paddingTop.
     */
    fun setTagHorizontalPadding(horizontalPadding: Int) {
        mTagParams?.setVerticalMargin(horizontalPadding)
        if (horizontalPadding == tagData?.paddingTop) return
        tagData?.setVerticalMargin(horizontalPadding)
        requestLayout()
    }

    /**
     * Stored as alphaFactor; a change only redraws.
     */
    fun setTagNightThemeAlpha(nightThemeAlpha: Float) {
        mTagParams?.alphaFactor = nightThemeAlpha
        if (nightThemeAlpha == tagData?.alphaFactor) return
        tagData?.alphaFactor = nightThemeAlpha
        invalidate()
    }

    /**
     * Kept as a float elevation, so the comparison converts the int first.
     */
    fun setTagBorderWidth(tagBorderWidth: Int) {
        mTagParams?.elevation = tagBorderWidth.toFloat()
        if (tagBorderWidth.toFloat() == tagData?.elevation) return
        tagData?.elevation = tagBorderWidth.toFloat()
        invalidate()
    }

    fun setTagCornerRadius(tagCornerRadius: Int) {
        mTagParams?.setCornerRadius(tagCornerRadius)
        // Only the first cornerRadii entry is checked; a null or empty array never matches, so the
        // radius is reapplied and redrawn.
        if (tagCornerRadius.toFloat() == tagData?.cornerRadii?.getOrNull(0)) return
        tagData?.setCornerRadius(tagCornerRadius)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The base drawing runs first, then tagData is drawn starting at the left padding.
        drawTag(tagData, paddingLeft.toFloat(), 0, canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without tag text the default measuring is used
        var needMeasureOld = true
        // A blank or null text, or a null tagData, leaves needMeasureOld true.
        tagData?.let {
            if (!it.text.isNullOrBlank()) {
                applyTextSize(it)
                var textWidth: Float
                // With text "abcdefgh" and maxHeight 5, "abcde" is measured and, when cancelable
                // is true, the ellipsis width is added.
                if (it.text!!.length > it.maxHeight) {
                    val ellipsisTextWidth = paint!!.measureText(ellipsis)
                    textWidth = measureExtraWidth(paint!!, it.text!!.subSequence(0, it.maxHeight), it) + (if (!it.cancelable) 0f else ellipsisTextWidth)
                } else {
                    textWidth = measureExtraWidth(paint!!, it.text!!, it)
                }
                // Height is the font's descent minus ascent plus both vertical paddings; for
                // example descent 4, ascent -12 and paddings 3 and 3 give 22.
                val textHeight = paint!!.descent() - paint!!.ascent() + it.paddingStart + it.verticalPaddingEnd
                // The cap is read from mTagParams rather than tagData, so a textWidth of 120 with
                // maxLines 100 becomes 100.
                val maxWidth = mTagParams?.maxLines ?: 0
                if (maxWidth > 0 && textWidth > maxWidth) {
                    textWidth = maxWidth.toFloat()
                }
                // The float sizes are truncated to ints before measureWidth and measureHeight
                // combine them with the parent specs.
                setMeasuredDimension(measureWidth(widthMeasureSpec, textWidth.toInt()),
                        measureHeight(heightMeasureSpec, textHeight.toInt()))
                needMeasureOld = false
            }
        }
        if (needMeasureOld) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun tint() {
        super.tint()
        // applyTheme re-resolves tagData's colours for the current theme; skipped when nothing is
        // held.
        if (tagData != null) {
            tagData?.applyTheme(context)
            invalidate()
        }
    }

    /**
     * Builds params on top of the view's current mTagParams and hands the result to the outer view
     * through refresh.
     */
    inner class TagParamsHolder(context: Context, tagParams: TagParams?) : ParamsFactory<TagParamsHolder>(context, tagParams) {
        fun releaseTagParams(): TagParams? {
            // Params are read before clear() so the built value survives the holder's reset.
            val releaseTagParams = this.params as TagParams?
            clear()
            return releaseTagParams
        }

        /**
         * A partial refresh only relayouts; a full one hides the view when no params were built,
         * shows it if it was not visible, and otherwise relayouts.
         */
        override fun refresh(full: Boolean) {
            val tagParams = releaseTagParams()
            tagData = tagParams
            if (!full) {
                requestLayout()
            } else if (tagParams == null) {
                this@TagView.visibility = View.GONE
            } else if (this@TagView.visibility != View.VISIBLE) {
                this@TagView.visibility = View.VISIBLE
            } else {
                requestLayout()
            }
        }
    }
}
