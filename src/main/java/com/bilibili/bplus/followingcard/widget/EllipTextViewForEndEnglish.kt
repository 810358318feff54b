/*
 * Text view that, while needsEllipsis is set, checks on each draw whether the text runs past
 * maxLines. If it does, the view swaps in a copy cut to fit the last allowed line, followed by
 * "...". After setMaxLines has been called, every requestLayout turns the check back on.
 * contentHasEllip marks text that has already been cut so it is not cut again, and setRealText
 * clears that mark when new full text arrives.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.AttributeSet

/**
 * 图片使用 FollowingImageSpanTextView
 */
class EllipTextViewForEndEnglish : FollowingImageSpanTextView {
    private var needsEllipsis = false
    var contentHasEllip = false
    var hasSetMaxLines = false

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setEllip(ellip: Boolean) {
        needsEllipsis = ellip
    }

    // Returns true when the text can be drawn as it is; otherwise replaces it with an ellipsized copy.
    private fun applyEndEllipsis(sourceText: CharSequence): Boolean {
        // Returns early when the whole text fits within a single line's width or has already been
        // cut.
        if (Layout.getDesiredWidth(sourceText, 0, sourceText.length, paint) <= layout.width || contentHasEllip) {
            return true
        }
        val lastLineNo = Math.min(layout.lineCount, maxLines) - 1
        val start = layout.getLineStart(lastLineNo)
        // Unlike EllipTextView, end is the end of the whole text, so start..cut spans every later
        // line too. The loop moves cut back until what remains from start fits on one line
        // alongside the ellipsis.
        val end = sourceText.length
        val paintWidth = paint.measureText(ellipsisText)
        var cut = end - 1
        while (cut >= start && layout.width - Layout.getDesiredWidth(sourceText, start, cut, paint) < paintWidth) {
            cut--
        }
        // When no cut leaves room and start is 0, the loop ends at -1, which is clamped to 0.
        if (cut < 0) {
            cut = 0
        }
        val afterText: CharSequence = SpannableStringBuilder(sourceText.subSequence(0, cut)).append(ellipsisText)
        // setText starts a new layout; because contentHasEllip is set first, the next check
        // returns true and the cut text is drawn.
        setText(afterText)
        contentHasEllip = true
        return false
    }

    fun setRealText(text: CharSequence?) {
        if (text != null) {
            // Cleared before setText so the new text is measured and cut afresh.
            contentHasEllip = false
            setText(text)
        }
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        hasSetMaxLines = true
    }

    override fun onDraw(canvas: Canvas?) {
        // A false result from checkEllipsis means the text was just replaced, so this frame is
        // skipped and the new text is drawn on the next pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && needsEllipsis) {
            super.setEllipsize(null)
            if (checkEllipsis()) {
                super.onDraw(canvas)
            }
        } else {
            super.onDraw(canvas)
        }
    }

    override fun requestLayout() {
        if (hasSetMaxLines) {
            // Any relayout may change the line count, so the check runs again on the next draw.
            needsEllipsis = true
        }
        super.requestLayout()
    }

    protected fun checkEllipsis(): Boolean {
        return if (lineCount > maxLines) {
            applyEndEllipsis(text)
        } else {
            // With no more lines than the limit, checking stops until the next layout request.
            needsEllipsis = false
            true
        }
    }

    companion object {
        private var ellipsisText = "..."
    }
}
