/*
 * Builds the side popup that holds the quality list and shows it over an anchor view. The popup is
 * created once with a full-height, content-width size, an animation and a background. Each show
 * sets focus again and places it by one of two strategies, chosen by CpuId.isSpecialCpu. Showing
 * is skipped when the anchor's activity cannot be found or is finishing, and on special CPUs the
 * position is corrected once the content has been measured.
 */
package app.player

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.features.verticalplayer.ScreenCompatPopupWindow
import tv.danmaku.videoplayer.core.android.utils.CpuId

/**
 * Creates and positions the quality popup window.
 */
object PopupWindowHelper {
    fun createPopup(context: Context, view: View?): PopupWindow {
        val popup = ScreenCompatPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popup.setAnimationStyle(AppResources14.style.BPlayer_Animation_SidePannel)
        popup.setBackgroundDrawable(ColorDrawable(context.resources.getColor(AppResources14.color.video_play_control_panel_background)))
        // With a background drawable set, outside touches can close the popup, which then runs the
        // caller's dismiss listener.
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        if (view != null) {
            popup.contentView = view
        }
        popup.inputMethodMode = 1
        popup.softInputMode = 16
        return popup
    }

    fun anchorPopup(popupWindow: PopupWindow, bottomView: View) {
        popupWindow.isFocusable = true
        val contentView = popupWindow.contentView
        popupWindow.setAnimationStyle(AppResources14.style.BPlayer_Animation_SidePannel)
        if (CpuId.isSpecialCpu()) {
            // Right-aligns the content with the anchor's right edge. For example, an anchor right
            // of 1080 with content 300 wide gives x = 780.
            showPopupAt(popupWindow, bottomView, 0, bottomView.right - contentView.measuredWidth, 0)
            // Before the first layout the measured width is 0, so the popup opens at the anchor's
            // right edge and a posted runner moves it once the width is known.
            if (contentView.measuredWidth == 0) {
                contentView.post(PopupPositionUpdater(popupWindow, bottomView, contentView))
            }
        } else {
            showPopupAt(popupWindow, bottomView, 5, 0, 0)
        }
    }

    private fun showPopupAt(window: PopupWindow, view: View, gravity: Int, x: Int, y: Int) {
        val context = view.context
        if (!isActivityGone(context)) {
            window.showAtLocation(view, gravity, x, y)
        } else {
            BLog.w("current page still alive ?")
        }
    }

    private fun isActivityGone(context: Context): Boolean {
        try {
            val activity = ThemeUtils.findActivity(context)
            // A missing or finishing activity counts as gone, so showAtLocation is never called
            // for it.
            return activity == null || activity.isFinishing
        } catch (e: Exception) {
            BLog.e(e.message)
            // Any lookup failure is also treated as gone, so the popup stays hidden.
            return true
        }
    }

    private class PopupPositionUpdater(
        private val window: PopupWindow,
        private val anchor: View,
        private val contentView: View
    ) : Runnable {
        override fun run() {
            // Recomputes x from the now-measured width, using the same formula as the first show.
            window.update(anchor.right - contentView.measuredWidth, 0, -2, -1)
        }
    }
}
