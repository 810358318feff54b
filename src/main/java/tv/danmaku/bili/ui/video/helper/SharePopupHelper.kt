/*
 * Shows small popups anchored to a view, such as a share hint bubble. The bubble path inflates its
 * layout, fills the tip text and passes through the offset variant to the placement routine. That
 * routine builds a non-focusable, wrap-content popup, places it in screen coordinates and returns
 * it for the caller to dismiss.
 */
package tv.danmaku.bili.ui.video.helper

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import res.R
import kotlin.jvm.JvmStatic

object SharePopupHelper {

    @JvmStatic
    fun showShareBubble(
        context: Context,
        anchor: View,
        text: String?,
        xOffset: Int,
        yOffset: Int
    ): PopupWindow {
        val popView = View.inflate(
            context,
            R.layout.bili_app_layout_video_share_bubble, null
        )
        if (text != null && popView != null) {
            val view = popView.findViewById<TextView>(R.id.tip)
            if (view != null) {
                view.text = text
            }
        }
        // Subtracting the anchor height lifts the bubble: an anchor top of 500 px, a height of 40
        // and a yOffset of 10 put the popup top at 470.
        return showPopupWithOffset(popView, anchor, xOffset, 0 - anchor.height + yOffset)
    }

    @JvmStatic
    fun showPopupWithOffset(popView: View, anchor: View, xOffset: Int, yOffset: Int): PopupWindow {
        return showPopupAtLocation(popView, anchor, xOffset, yOffset, 0)
    }

    @JvmStatic
    fun showPopupAtLocation(
        popView: View,
        anchor: View,
        xOffset: Int,
        yOffset: Int,
        width: Int
    ): PopupWindow {
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // A background drawable with outside touch lets taps elsewhere dismiss it. Not being
        // focusable leaves input with the window underneath.
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isFocusable = false
        if (width > 0) {
            popupWindow.width = width
        }
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        var offset = location[1]
        val bound = Rect()
        // If no part of the anchor is visible, the popup is returned without being shown.
        if (anchor.getGlobalVisibleRect(bound)) {
            if (!bound.isEmpty && bound.top < offset) {
                offset = bound.top
            }
            popupWindow.showAtLocation(
                anchor,
                Gravity.TOP or Gravity.START,
                location[0] + xOffset,
                offset + yOffset
            )
        }
        return popupWindow
    }
}
