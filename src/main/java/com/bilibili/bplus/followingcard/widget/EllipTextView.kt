/*
 * Text view that cuts its text to defaultMaxLines lines and ends it with "...". Calling
 * setMaxLines or setEllip(true) sets the ellipsized flag. On the next onDraw, the platform
 * ellipsis is turned off and applyEllipsis runs instead of drawing. applyEllipsis replaces the
 * text and clears the flag, so a later draw paints the shortened result.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import com.bilibili.bplus.followingcard.FollowingCardR

/**
 * 图片使用了 FollowingImageSpanTextView
 */
class EllipTextView : FollowingImageSpanTextView {

    /**
     * Read from the max_lines attribute, which defaults to 4 when it is absent.
     */
    protected var defaultMaxLines = -1
    private var ellipsized = false
    lateinit var tempText: CharSequence

    constructor(context: Context?) : this(context, null) {}

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val a = context?.obtainStyledAttributes(attrs, FollowingCardR.styleable.EllipsizingTextView)
        if (a != null) {
            defaultMaxLines = a.getInt(FollowingCardR.styleable.EllipsizingTextView_max_lines, 4)
            a.recycle()
        }
    }

    fun setEllip(ellip: Boolean) {
        ellipsized = ellip
    }

    // Cuts the last visible line so that the ellipsis still fits into the layout width.
    private fun ellipsize(sourceText: CharSequence): CharSequence {
        // Example: with 6 layout lines and defaultMaxLines 4, lastLineNo is 3; with 2 lines it is
        // 1. The loop then moves cut back from the line end until the space left after start..cut
        // fits the ellipsis.
        val lastLineNo = Math.min(layout.lineCount, defaultMaxLines) - 1
        val start = layout.getLineStart(lastLineNo)
        val end = layout.getLineEnd(lastLineNo)
        val paintWidth = paint.measureText(ellipsisText)
        var cut = end - 1
        while (cut >= start && layout.width - Layout.getDesiredWidth(sourceText, start, cut, paint) < paintWidth) {
            cut--
        }
        // If no cut leaves room, the loop ends at start - 1; on the first line that is -1, which
        // is clamped to 0.
        if (cut < 0) {
            cut = 0
        }
        return SpannableStringBuilder(sourceText.subSequence(0, cut)).append(ellipsisText)
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        ellipsized = true
    }


    protected fun applyEllipsis() {
        // Relies on lineCount from the current layout, which onDraw has already built.
        if (lineCount > defaultMaxLines) {
            text = ellipsize(text)

        } else {
            setText(text)
        }
        // Cleared so the next draw paints normally instead of cutting the already shortened text
        // again.
        ellipsized = false
    }

    override fun onDraw(canvas: Canvas) {
        if (ellipsized) {
            // The platform ellipsize is turned off so it does not shorten the text a second time.
            super.setEllipsize(null)
            applyEllipsis()
        } else {
            super.onDraw(canvas)
        }
    }

    companion object {
        private var ellipsisText = "..."
    }
}
