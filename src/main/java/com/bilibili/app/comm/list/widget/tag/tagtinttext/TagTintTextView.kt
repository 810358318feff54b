/*
 * Shows a text view whose content can begin with a styled tag span. Attributes read in init, and
 * the public setters later, both write into one shared TagTextSpan.Params held in `style`.
 * TagSpanBuilder, created from that params object, turns tag text into a TagTextSpan inside a
 * SpannableStringBuilder, adds the pending content after it, and hands the result back to the
 * view. tint() reapplies the theme to spans already in the text. A setter changes only `style`;
 * the shown text changes only when a builder call such as updateView or display writes it back.
 */
package com.bilibili.app.comm.list.widget.tag.tagtinttext

import android.content.Context
import android.content.res.TypedArray
import android.support.annotation.ColorRes
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import app.player.TagsResources.BaseTagViewStyleable
import app.player.TipBuilder
import app.player.TipStyle
import kotlin.jvm.JvmOverloads
import tv.danmaku.bili.widget.VectorTextView

class TagTintTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VectorTextView(context, attrs, defStyleAttr) {

    /**
     * Shared by setStyle, every setter and createTagSpan; it starts non-null, so the null checks
     * in those places only guard the nullable type.
     */
    private var style: TagTextSpan.Params? = TagTextSpan.Params()

    init {
        val array = context.obtainStyledAttributes(attrs, BaseTagViewStyleable.TagTintTextView)
        try {
            setStyle(array)
        } finally {
            array.recycle()
        }
        // Rebuilds the text set from XML as tag plus content; when the tag text is blank,
        // getDisplayText returns the pending text unchanged.
        text = createTagSpan().setPendingText(text).getDisplayText()
    }

    /**
     * Only attributes present in the array are visited. Each one is routed to the Params member
     * shown in its branch, and the public setters below use the same routing, so keep the two in
     * step. The corner flags and radius are collected first and applied after the loop.
     */
    private fun setStyle(array: TypedArray) {
        val style = style ?: return
        // Corner flags default to true, so any corner not named in XML stays rounded.
        var topLeft = true
        var topRight = true
        var bottomLeft = true
        var bottomRight = true
        // -1 marks that no tag_cornerRadius attribute was given; an explicit 0 yields square
        // corners.
        var radius = -1
        for (i in 0 until array.indexCount) {
            val index = array.getIndex(i)
            when (index) {
                BaseTagViewStyleable.TagTintTextView_tag_backgroundStyle -> {
                    style.strokeWidth = array.getInt(index, style.strokeWidth)
                }
                BaseTagViewStyleable.TagTintTextView_tag_backgroundColor -> {
                    style.setBackgroundRes(array.getResourceId(index, style.backgroundColor.colorResId))
                }
                BaseTagViewStyleable.TagTintTextView_tag_vertical_padding -> {
                    style.setHorizontalMargin(
                        array.getDimensionPixelSize(index, style.paddingStart)
                    )
                }
                BaseTagViewStyleable.TagTintTextView_tag_horizontal_padding -> {
                    style.setVerticalMargin(array.getDimensionPixelSize(index, style.paddingTop))
                }
                BaseTagViewStyleable.TagTintTextView_tag_needEllipsis -> {
                    style.cancelable = array.getBoolean(index, style.cancelable)
                }
                BaseTagViewStyleable.TagTintTextView_tag_maxLength -> {
                    style.maxHeight = array.getInt(index, style.maxHeight)
                }
                BaseTagViewStyleable.TagTintTextView_tag_maxWidth -> {
                    style.maxLines = array.getDimensionPixelSize(index, style.maxLines)
                }
                BaseTagViewStyleable.TagTintTextView_tag_textSize -> {
                    style.padding = array.getDimensionPixelSize(index, style.padding)
                }
                BaseTagViewStyleable.TagTintTextView_tag_borderlessTextSize -> {
                    style.maxWidth = array.getDimensionPixelSize(index, style.maxWidth)
                }
                BaseTagViewStyleable.TagTintTextView_tag_textColor -> {
                    style.setTextRes(array.getResourceId(index, style.textColor.colorResId))
                }
                BaseTagViewStyleable.TagTintTextView_tag_spacing -> {
                    style.offset = array.getDimensionPixelSize(index, style.offset)
                }
                BaseTagViewStyleable.TagTintTextView_tag_night_alpha -> {
                    style.alphaFactor = array.getFloat(index, style.alphaFactor)
                }
                BaseTagViewStyleable.TagTintTextView_tag_borderColor -> {
                    style.setBorderRes(array.getResourceId(index, style.borderColor.colorResId))
                }
                BaseTagViewStyleable.TagTintTextView_tag_borderWidth -> {
                    style.elevation =
                            array.getDimensionPixelSize(index, style.elevation.toInt()).toFloat()
                }
                BaseTagViewStyleable.TagTintTextView_tag_roundTopLeft -> {
                    topLeft = array.getBoolean(index, true)
                }
                BaseTagViewStyleable.TagTintTextView_tag_roundTopRight -> {
                    topRight = array.getBoolean(index, true)
                }
                BaseTagViewStyleable.TagTintTextView_tag_roundBottomLeft -> {
                    bottomLeft = array.getBoolean(index, true)
                }
                BaseTagViewStyleable.TagTintTextView_tag_roundBottomRight -> {
                    bottomRight = array.getBoolean(index, true)
                }
                BaseTagViewStyleable.TagTintTextView_tag_cornerRadius -> {
                    radius = array.getDimensionPixelSize(index, 0)
                }
                BaseTagViewStyleable.TagTintTextView_tag_text -> {
                    style.text = array.getText(index)
                }
                BaseTagViewStyleable.TagTintTextView_tag_height -> {
                    style.height = array.getDimensionPixelSize(index, style.height)
                }
                BaseTagViewStyleable.TagTintTextView_tag_singleline -> {
                    style.enabled = array.getBoolean(index, true)
                }
            }
        }
        // Radius given: each enabled corner gets it. For example, radius 8 with topRight false
        // gives (8, 0, 8, 8) in the order topLeft, topRight, bottomRight, bottomLeft.
        if (radius >= 0) {
            style.setCornerRadii(
                if (topLeft) radius.toFloat() else 0f, if (topRight) radius.toFloat() else 0f,
                if (bottomRight) radius.toFloat() else 0f, if (bottomLeft) radius.toFloat() else 0f
            )
        } else {
            // No radius but at least one corner disabled: enabled corners keep the current values
            // at cornerRadii indices 0, 2, 4 and 6, in the same corner order, and disabled ones
            // become 0. When all four flags are true, the radii are left untouched.
            if (!topLeft || !topRight || !bottomRight || !bottomLeft) {
                style.setCornerRadii(
                    if (topLeft) style.cornerRadii[0] else 0f,
                    if (topRight) style.cornerRadii[2] else 0f,
                    if (bottomRight) style.cornerRadii[4] else 0f,
                    if (bottomLeft) style.cornerRadii[6] else 0f
                )
            }
        }
    }

    /**
     * Each call returns a new builder over the view's shared `style`; builder state such as
     * accumulated text is not shared between calls.
     */
    fun createTagSpan(): TagSpanBuilder {
        return TagSpanBuilder(context, style)
    }

    /**
     * The spans are updated in place and the text itself does not change, so invalidate() is what
     * triggers the redraw. Nothing happens when there is no span.
     */
    override fun tint() {
        super.tint()

        (tagSpans ?: return)
            .takeIf { it.isNotEmpty() }
            ?.let { spans ->
                for (i in spans.indices) {
                    spans[i].params?.applyTheme(context)
                }
                invalidate()
            }
    }

    /**
     * Null when the text is blank or is not Spanned; otherwise every TagTextSpan over the whole
     * text.
     */
    val tagSpans: Array<TagTextSpan>?
        get() {
            return if (text.isNullOrBlank() || text !is Spanned) {
                null
            } else (text as Spanned).getSpans(0, text.length, TagTextSpan::class.java)
        }

    fun setTagBackgroundColorRes(@ColorRes tagBackgroundColorRes: Int) {
        style?.setBackgroundRes(tagBackgroundColorRes)
    }

    fun setTagBackgroundColor(tagBackgroundColor: String?) {
        style?.setBackgroundFillColor(tagBackgroundColor)
    }

    fun setTagBackgroundColor(tagBackgroundColor: Int) {
        style?.setBackgroundFill(tagBackgroundColor)
    }

    fun setTagNightBackgroundColor(tagNightBackgroundColor: String?) {
        style?.setBackgroundTintColor(tagNightBackgroundColor)
    }

    fun setTagNightBackgroundColor(tagNightBackgroundColor: Int) {
        style?.setBackgroundTint(tagNightBackgroundColor)
    }

    fun setTagNeedEllipsis(needEllipsis: Boolean) {
        style?.cancelable = needEllipsis
    }

    fun setTagMaxLength(maxLength: Int) {
        style?.maxHeight = maxLength
    }

    fun setTagMaxWidth(maxWidth: Int) {
        style?.maxLines = maxWidth
    }

    fun setTagTextColorRes(@ColorRes tagTextColorRes: Int) {
        style?.setTextRes(tagTextColorRes)
    }

    fun setTagTextColor(tagTextColor: String?) {
        style?.setTextFillColor(tagTextColor)
    }

    fun setTagTextColor(tagTextColor: Int) {
        style?.setTextFill(tagTextColor)
    }

    fun setTagNightTextColor(tagNightTextColor: String?) {
        style?.setTextTintColor(tagNightTextColor)
    }

    fun setTagNightTextColor(tagNightTextColor: Int) {
        style?.setTextTint(tagNightTextColor)
    }

    fun setTagTextSize(tagTextSize: Int) {
        style?.padding = tagTextSize
    }

    fun setTagBorderlessTextSize(tagBorderlessTextSize: Int) {
        style?.maxWidth = tagBorderlessTextSize
    }

    fun setTagSpacing(tagSpacing: Int) {
        style?.offset = tagSpacing
    }

    fun setTagBackgroundStyle(tagBackgroundStyle: Int) {
        style?.strokeWidth = tagBackgroundStyle
    }

    fun setTagText(tagText: CharSequence?) {
        style?.text = tagText
    }

    fun setTagVerticalPadding(verticalPadding: Int) {
        style?.setHorizontalMargin(verticalPadding)
    }

    fun setTagHorizontalPadding(horizontalPadding: Int) {
        style?.setVerticalMargin(horizontalPadding)
    }

    fun setTagNightThemeAlpha(nightThemeAlpha: Float) {
        style?.alphaFactor = nightThemeAlpha
    }

    fun setTagBorderColorRes(@ColorRes tagBorderColorRes: Int) {
        style?.setBorderRes(tagBorderColorRes)
    }

    fun setTagBorderColor(tagBorderColor: String?) {
        style?.setBorderFillColor(tagBorderColor)
    }

    fun setTagBorderColor(tagBorderColor: Int) {
        style?.setBorderFill(tagBorderColor)
    }

    fun setTagNightBorderColor(tagNightBorderColor: String?) {
        style?.setBorderTintColor(tagNightBorderColor)
    }

    fun setTagNightBorderColor(tagNightBorderColor: Int) {
        style?.setBorderTint(tagNightBorderColor)
    }

    fun setTagBorderWidth(tagBorderWidth: Int) {
        style?.elevation = tagBorderWidth.toFloat()
    }

    fun setTagCornerRadius(tagCornerRadius: Int) {
        style?.setCornerRadius(tagCornerRadius)
    }

    inner class TagSpanBuilder(context: Context, params: TagTextSpan.Params?) :
        TipBuilder<TagSpanBuilder, TipStyle>(context, params) {

        /**
         * Content placed after the tag by getDisplayText; set through setPendingText or
         * setContentText.
         */
        private var text: CharSequence? = null
        /**
         * Becomes true after a build that attached a span; later build() calls use it as the
         * default for both icon flags.
         */
        private var tagAppended = false
    /**
     * Accumulates output across append and build; it is created lazily on the first append or in
     * getDisplayText.
     */
    private var builder: SpannableStringBuilder? = null

        /**
         * Runs after the superclass constructor has received `params`, and assigns a new default
         * Params to `style`.
         */
        init {
            style = TagTextSpan.Params()
        }

        public override fun newStyle(): TipStyle {
            return createConfig()
        }

        fun setPendingText(text: CharSequence?) = apply {
            this.text = text
        }

        fun setContentText(text: CharSequence?) = setPendingText(text)

        /**
         * Clears the accumulated text but keeps the builder object for reuse.
         */
        fun self(): TagSpanBuilder {
            builder?.clear()
            return this
        }

        fun append(text: CharSequence, appendSpace: Boolean = false): TagSpanBuilder {
            if (builder == null) {
                builder = SpannableStringBuilder()
            }
            // The first append while not persistent discards earlier content, then sets persistent
            // so that later appends in the same chain accumulate.
            if (!persistent) {
                self()
                persistent = true
            }
            if (appendSpace) {
                builder?.append(" ")
            }
            builder?.append(text)
            return this
        }

        /**
         * Appends the tag text and covers just those characters with a new span. For example,
         * builder "ab" plus tag "New" gives end 5 and start 2. If createSpan returns null, the
         * text stays appended without a span and tagAppended is left unchanged.
         */
        fun build(
            showLeftIcon: Boolean = tagAppended,
            showRightIcon: Boolean =
                tagAppended
        ): TagSpanBuilder {
            val style = style as TagTextSpan.Params? ?: return this
            val text = style.text ?: return this
            append(text, false)
            val builder = builder ?: return this
            val end = builder.length
            val start = end - text.length
            val span = createSpan(showLeftIcon, showRightIcon) ?: return this
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tagAppended = true
            return this
        }

        /**
         * When build or append has already marked the builder persistent, it returns what they
         * accumulated. Otherwise it composes from scratch. For tag "UP" and content "hello" the
         * result is "UP hello", with the span on 0..2; appendTagText becomes the span's right-icon
         * flag. A null style or a null or blank tag text returns before reset(); the other paths
         * call reset() before returning.
         */
        fun getDisplayText(appendTagText: Boolean = false): CharSequence? {
            if (style == null) {
                return builder
            }

            if (!persistent) {
                val style = style as TagTextSpan.Params? ?: return builder
                val tagText = style.text ?: return builder
                if (tagText.isBlank()) {
                    return text
                }

                if (builder == null) {
                    builder = SpannableStringBuilder()
                } else {
                    // Clearing drops text left over from an earlier composition, so repeated calls
                    // do not duplicate the tag.
                    builder?.clear()
                }
                append(tagText, false)
                val span = createSpan(false, appendTagText)
                if (span != null) {
                    builder?.setSpan(span, 0, tagText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The content is added with a leading space only when it is non-blank; blank or
                // null content leaves just the tag.
                text?.let {
                    if (!it.isBlank()) {
                        append(it, true)
                    }
                }
            }
            reset()
            return builder
        }

        /**
         * Composes without the right-icon flag.
         */
        override fun display(lazy: Boolean) {
            updateView(lazy, false)
        }

        fun updateView(lazy: Boolean, appendTagText: Boolean) {
            val text = getDisplayText(appendTagText)
            // In lazy mode a null or blank result hides the view and leaves its old text in place.
            // In non-lazy mode the result is always written back, even when it is null.
            if (lazy) {
                visibility = if (text.isNullOrBlank()) {
                    View.GONE
                } else {
                    this@TagTintTextView.text = text
                    View.VISIBLE
                }
            } else {
                this@TagTintTextView.text = text
            }
        }

        fun createConfig(): TagTextSpan.Params {
            return TagTextSpan.Params()
        }

        private fun createSpan(showLeftIcon: Boolean, showRightIcon: Boolean): TagTextSpan? {
            val params = buildStyle(showLeftIcon, showRightIcon) as TagTextSpan.Params? ?: return null
            // Width is the line height minus the font's recommended line spacing from
            // getFontMetricsInt(null). For example, a line height of 48 with spacing 42 gives 6.
            // It is set on the params returned by buildStyle just before the span wraps them.
            params.width = lineHeight - paint.getFontMetricsInt(null)
            return TagTextSpan(params)
        }

        /**
         * The right flag also defaults to tagAppended, so this behaves like build() with no
         * arguments.
         */
        fun buildDefault(): TagSpanBuilder = build(showLeftIcon = tagAppended)

        /**
         * Returns the same spanned CharSequence as getDisplayText(), with the same reset side
         * effect.
         */
        fun getPlainText(): CharSequence? {
            return getDisplayText()
        }
    }
}
