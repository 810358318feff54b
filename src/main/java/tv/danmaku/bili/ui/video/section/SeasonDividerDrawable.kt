/*
 * A transparent divider whose intrinsic width, 10dp in pixels, sets the gap between horizontal
 * list items.
 */
package tv.danmaku.bili.ui.video.section

import android.graphics.drawable.ColorDrawable
import tv.danmaku.bili.ui.ViewUtils

class SeasonDividerDrawable internal constructor(color: Int) : ColorDrawable(color) {
    override fun getIntrinsicWidth(): Int {
        return ViewUtils.dpToPx(10)
    }
}
