/*
 * Shows a topic wrapped in # marks and shortens it when drawn. setRealText keeps the raw text,
 * shows #text# and marks the view for checking. The next onDraw compares the text with the width
 * from setMaxWidth_, or with the layout width when none is set. If the text is too wide, it is
 * replaced with a shortened prefix plus ellipsis inside the marks, and that frame is skipped so
 * the redraw caused by setText paints the shorter text.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.player.DensityUtils2
import com.bilibili.magicasakura.widgets.TintTextView

class TopicTagView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0)
    : TintTextView(context, attrs, defStyle) {

    private var maxWidthDp = 0f
    private var maxWidthPx: Int = 0
    private var realText: String = ""
    private var needsEllipsis: Boolean = false

    companion object {

        private var ellipsis = "..."
        private var hashPrefix = "#"
    }

    fun setMaxWidth_(maxWidthDp: Float) {
        this.maxWidthDp = maxWidthDp
        // 0 means no limit has been set, and truncateToWidth then uses the layout width.
        this.maxWidthPx = DensityUtils2.dpToPx(context,maxWidthDp)
    }

    fun setRealText(text: CharSequence?) {
        if (text != null) {
            this.needsEllipsis = true
            this.realText = text.toString()
            setText("${hashPrefix}${text}${hashPrefix}")
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (needsEllipsis) {
            // Turns off the TextView's own ellipsizing so the full text is measured here instead.
            super.setEllipsize(null)
            if (truncateToWidth()) {
                super.onDraw(canvas)
            }
        } else {
            super.onDraw(canvas)
        }
    }

    /**
     * 文本超出最大宽度时截断并追加省略号，返回是否可直接绘制
     */
    private fun truncateToWidth(): Boolean {
        val maxWidth = if (maxWidthPx == 0) layout.width else maxWidthPx

        if (Layout.getDesiredWidth(text, 0, text.length, paint) > maxWidth) {
            val elWidth = paint.measureText(ellipsis)
            val hashWidth = paint.measureText(hashPrefix)

            var i = realText.length
            while (--i >= 0) {
                // Finds the longest prefix of realText that fits with the ellipsis and both marks:
                // a 100px limit, a 12px ellipsis and 6px per mark leave 76px for the prefix.
                if (Layout.getDesiredWidth(realText, 0, i, paint) + elWidth + 2 * hashWidth <= maxWidth) {
                    break
                }
            }

            // When even an empty prefix does not fit, the loop ends at -1 and the tag becomes
            // #...#.
            if (i < 0) {
                i = 0
            }
            setText(hashPrefix + realText.subSequence(0, i) + ellipsis + hashPrefix)
        } else {

            needsEllipsis = false
            return true
        }

        // Cleared before returning false so the redraw caused by setText draws without another
        // check.
        needsEllipsis = false
        return false
    }

}
