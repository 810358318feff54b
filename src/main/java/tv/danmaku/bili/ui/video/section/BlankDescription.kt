/*
 * Supplies an ExpandableTextView expand/collapse marker that has no text but still reports a width
 * of 36 dp converted to pixels.
 */
package tv.danmaku.bili.ui.video.section

import android.graphics.Paint
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.widgets.text.ExpandableTextView

class BlankDescription : ExpandableTextView.ExpandDesc() {
    override fun getDescText(): CharSequence {
        return ""
    }

    override fun getDescWidth(paint: Paint?): Float {
        return ViewUtils.dpToPx(36).toFloat()
    }
}
