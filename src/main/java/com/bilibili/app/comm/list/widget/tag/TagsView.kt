/*
 * Draws a row of tag chips from a list of TagParams, starting at the left padding and moving
 * right, or at the right edge and moving left, depending on a styled layout direction. The setters
 * write single-tag styling into the inherited mTagParams, which createTagParams passes to
 * TagsBuilder. The builder collects built tags in pendingTags, and refresh copies them into
 * tagList. onMeasure adds up the width and offset of each non-blank tag and keeps the tallest
 * height. onDraw walks tagList, moving a cursor by each drawn width, and tint reapplies the theme
 * to every stored tag.
 */
package com.bilibili.app.comm.list.widget.tag

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.support.annotation.ColorRes
import android.util.AttributeSet
import android.view.View
import app.player.BaseTagView
import app.player.TagParams
import app.player.TagsResources

class TagsView : BaseTagView<TagsView.TagsBuilder> {
    /**
     * Holds the view's own list: setTags copies entries in, so later edits to the caller's list do
     * not reach it, though the TagParams objects themselves are shared.
     */
    private var tagList = mutableListOf<TagParams>()

    /**
     * Zero draws from the left padding rightward, and any other value draws from the right edge
     * leftward; it is read only once, in the constructor.
     */
    private var layoutDirection = 0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, TagsResources.BaseTagViewStyleable.TagsViewV2)
        // Defaults to 0 when the attribute is absent; the array is recycled right away because the
        // value has already been copied.
        layoutDirection = array.getInt(TagsResources.BaseTagViewStyleable.TagsViewV2_layout_direction, 0)
        array.recycle()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    override fun createTagParams(): TagsBuilder {
        return TagsBuilder(context, mTagParams)
    }

    /**
     * The base class reads the shared attributes first; tag_spacing then overrides offset, keeping
     * the current offset as the fallback.
     */
    override fun readAttribute(attr: Int, array: TypedArray, params: TagParams) {
        super.readAttribute(attr, array, params)
        when (attr) {
            TagsResources.BaseTagViewStyleable.BaseTagView_tag_spacing -> {
                params.offset = array.getDimensionPixelSize(attr, params.offset)
            }
        }
    }

    /**
     * Each setter below writes to mTagParams and does nothing while it is null; none of them
     * requests layout or a redraw itself.
     */
    fun setTagBackgroundColorRes(@ColorRes tagBackgroundColorRes: Int) {
        mTagParams?.setBackgroundRes(tagBackgroundColorRes)
    }

    fun setTagBackgroundColor(tagBackgroundColor: String?) {
        mTagParams?.setBackgroundFillColor(tagBackgroundColor)
    }

    fun setTagBackgroundColor(tagBackgroundColor: Int) {
        mTagParams?.setBackgroundFill(tagBackgroundColor)
    }

    fun setTagNightBackgroundColor(tagNightBackgroundColor: String?) {
        mTagParams?.setBackgroundTintColor(tagNightBackgroundColor)
    }

    fun setTagNightBackgroundColor(tagNightBackgroundColor: Int) {
        mTagParams?.setBackgroundTint(tagNightBackgroundColor)
    }

    fun setTagNeedEllipsis(needEllipsis: Boolean) {
        mTagParams?.cancelable = needEllipsis
    }

    /**
     * Stored in maxHeight, which onMeasure reads as the character count past which text is cut.
     */
    fun setTagMaxLength(maxLength: Int) {
        mTagParams?.maxHeight = maxLength
    }

    /**
     * Stored in maxLines, which onMeasure uses as the cap on the total measured width when it is
     * positive.
     */
    fun setTagMaxWidth(maxWidth: Int) {
        mTagParams?.maxLines = maxWidth
    }

    fun setTagTextColorRes(@ColorRes tagTextColorRes: Int) {
        mTagParams?.setTextRes(tagTextColorRes)
    }

    fun setTagTextColor(tagTextColor: String?) {
        mTagParams?.setTextFillColor(tagTextColor)
    }

    fun setTagTextColor(tagTextColor: Int) {
        mTagParams?.setTextFill(tagTextColor)
    }

    fun setTagNightTextColor(tagNightTextColor: String?) {
        mTagParams?.setTextTintColor(tagNightTextColor)
    }

    fun setTagNightTextColor(tagNightTextColor: Int) {
        mTagParams?.setTextTint(tagNightTextColor)
    }

    fun setTagTextSize(tagTextSize: Int) {
        mTagParams?.padding = tagTextSize
    }

    fun setTagBorderlessTextSize(tagBorderlessTextSize: Int) {
        mTagParams?.maxWidth = tagBorderlessTextSize
    }

    fun setTagSpacing(tagSpacing: Int) {
        mTagParams?.offset = tagSpacing
    }

    fun setTagBackgroundStyle(tagBackgroundStyle: Int) {
        mTagParams?.strokeWidth = tagBackgroundStyle
    }

    fun setTagText(tagText: CharSequence?) {
        mTagParams?.text = tagText
    }

    fun setTagVerticalPadding(verticalPadding: Int) {
        mTagParams?.setHorizontalMargin(verticalPadding)
    }

    fun setTagHorizontalPadding(horizontalPadding: Int) {
        mTagParams?.setVerticalMargin(horizontalPadding)
    }

    fun setTagNightThemeAlpha(nightThemeAlpha: Float) {
        mTagParams?.alphaFactor = nightThemeAlpha
    }

    fun setTagBorderColorRes(@ColorRes tagBorderColorRes: Int) {
        mTagParams?.setBorderRes(tagBorderColorRes)
    }

    fun setTagBorderColor(tagBorderColor: String?) {
        mTagParams?.setBorderFillColor(tagBorderColor)
    }

    fun setTagBorderColor(tagBorderColor: Int) {
        mTagParams?.setBorderFill(tagBorderColor)
    }

    fun setTagNightBorderColor(tagNightBorderColor: String?) {
        mTagParams?.setBorderTintColor(tagNightBorderColor)
    }

    fun setTagNightBorderColor(tagNightBorderColor: Int) {
        mTagParams?.setBorderTint(tagNightBorderColor)
    }

    fun setTagBorderWidth(tagBorderWidth: Int) {
        mTagParams?.elevation = tagBorderWidth.toFloat()
    }

    fun setTagCornerRadius(tagCornerRadius: Int) {
        mTagParams?.setCornerRadius(tagCornerRadius)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With an empty list only the base drawing happens.
        if (tagList.isNotEmpty()) {
            // The value drawTag returns is the advance: with paddingLeft 8 and tags 40 and 30
            // wide, left-to-right draws at 8 then 48. Right-to-left on width 200 with paddingRight
            // 8 starts at 192, then 152.
            var side = if (layoutDirection == 0){
                paddingLeft.toFloat()
            } else {
                width - paddingRight.toFloat()
            }
            tagList.forEach {
                val sizeWidth = drawTag(it, side, layoutDirection, canvas)
                if (layoutDirection == 0){
                    side += sizeWidth
                } else {
                    side -= sizeWidth
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no tags the base measurement applies unchanged.
        if (tagList.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            var tagWidth = 0F
            var tagHeight = 0F
            tagList.forEach {
                val text = it.text
                // A null or blank tag adds no width, no offset and no height.
                if (!text.isNullOrBlank()) {
                    applyTextSize(it)
                    // With maxHeight 5 and text of length 8, only the first 5 characters are
                    // measured, plus the ellipsis width when cancelable is true.
                    val width = if (text.length > it.maxHeight) {
                        paint.measureText(ellipsis).let { ellipsisWidth -> if (it.cancelable) ellipsisWidth else 0F } + measureExtraWidth(paint, text.subSequence(0, it.maxHeight), it)
                    } else {
                        measureExtraWidth(paint, text, it)
                    }
                    // The offset follows every counted tag, the last one included.
                    tagWidth += width + it.offset
                    // The height is the font line height plus paddingTop and verticalPadding,
                    // taken as the maximum over all tags.
                    tagHeight = maxOf(tagHeight, paint.descent() - paint.ascent() + it.paddingTop + it.verticalPadding)
                }
            }
            // With maxLines 100 and a summed width of 130, the width passed on is 100; a value of
            // zero or less means no cap.
            val maxWidth = mTagParams?.maxLines ?: 0
            setMeasuredDimension(measureWidth(widthMeasureSpec, (if (maxWidth > 0 && tagWidth > maxWidth) maxWidth.toFloat() else tagWidth).toInt()), measureHeight(heightMeasureSpec, tagHeight.toInt()))
        }
    }

    @JvmOverloads
    fun setTags(list: List<TagParams>?, invalidate: Boolean = false) {
        tagList.clear()
        // A null or empty list leaves tagList empty.
        list?.takeIf { it.isNotEmpty() }?.let { tagList.addAll(it) }
        // The flag only calls requestLayout; otherwise the new tags wait for the next pass.
        if (invalidate) {
            requestLayout()
        }
    }

    /**
     * Same as setTags without a relayout, for callers that want a single argument.
     */
    fun setTagList(list: List<TagParams>?) {
        setTags(list, false)
    }

    fun resetTags() {
        clearTags()
    }

    @JvmOverloads
    fun clearTags(invalidate: Boolean = false) {
        tagList.clear()
        if (invalidate) {
            requestLayout()
        }
    }

    override fun tint() {
        super.tint()
        // The theme is applied only when tags exist, and invalidate redraws without measuring
        // again.
        if (tagList.isNotEmpty()) {
            tagList.forEach {it.applyTheme(context)}
            invalidate()
        }
    }

    /**
     * Inner, so that refresh can push tags into the enclosing view; pendingTags lasts across
     * addTag calls until it is cleared here.
     */
    inner class TagsBuilder(context: Context, tagParams: TagParams?) : ParamsFactory<TagsBuilder>(context, tagParams) {
        private var pendingTags = mutableListOf<TagParams>()

        @JvmOverloads
        fun addTag(
                freezeChange: Boolean = true,
                autoCopyChanged: Boolean = persistent,
                resetSelf: Boolean = persistent
                ): TagsBuilder {
            // The default arguments read persistent before this line runs, so they see its value from
            // before any reset here.
            if (pendingTags.isEmpty()) {
                persistent = false
            } else if (persistent.not() && freezeChange) {
                // If pending tags exist but persistent is false, a freezeChange call drops them,
                // so this tag starts a new batch.
                pendingTags.clear()
            }
            // When buildParams returns null, nothing is added and persistent keeps its value.
            buildStyle(autoCopyChanged, resetSelf)?.let {
                pendingTags.add(it)
                // Set only after a successful add, so the next call with pending tags keeps the
                // list.
                persistent = true
            }
            return this
        }

        fun withoutChanges(): TagsBuilder {
            // Same as addTag with every default.
            return addTag()
        }

        override fun refresh(full: Boolean) {
            // reset runs before the push, and setTags copies pendingTags, so builder changes after
            // this only reach the view on the next refresh.
            reset()
            this@TagsView.setTags(pendingTags, false)
            // Without full the view is only laid out again, and its visibility is left as
            // it is.
            if (full.not()) {
                this@TagsView.requestLayout()
            } else {
                // An empty full refresh hides the view. A hidden view is made visible, which lays
                // it out again. A view that is already visible gets only a relayout.
                if (pendingTags.isEmpty()) {
                    this@TagsView.visibility = View.GONE
                } else {
                    if (this@TagsView.visibility != View.VISIBLE) {
                        this@TagsView.visibility = View.VISIBLE
                    } else {
                        this@TagsView.requestLayout()
                    }
                }
            }
        }
    }
}
