/*
 * Shows a full-window transparent guide overlay whose layout is fitted to an anchor view's size
 * and screen position. The constructor sets up the content and dismissal. showAnchoredTo sizes the
 * image and top spacer before the window appears, and dismissing the window writes false to the
 * guide-showing preference.
 */
package tv.danmaku.bili.ui.video.widgets

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import tv.danmaku.bili.R
import tv.danmaku.biliplayer.features.helper.VideoDetailPreferences
import app.player.DensityUtils8

class InteractGuidePopup(private val mActivity: Activity?) : PopupWindow(mActivity) {

    init {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = View.inflate(mActivity,
                R.layout.bili_app_layout_window_interact, null)
        contentView.findViewById<View>(R.id.root).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        // An empty listener makes the image clickable, so it consumes its own taps and they do not
        // fall through to the root's dismiss handler.
        contentView.findViewById<View>(R.id.image).setOnClickListener { }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // With clipping disabled, the match-parent window can extend over screen decor such as the
        // status bar when it is shown at 0,0.
        isClippingEnabled = false
        setOnDismissListener { VideoDetailPreferences.putValue("Player_Interact_Guide_Showing", false) }
    }

    fun showAnchoredTo(anchor: View?) {
        anchor ?: return
        var padding = 0
        // The image width is the anchor width minus twice the value scaleByDensity returns for 12.
        val imageWidth = anchor.width - DensityUtils8.scaleByDensity(anchor.context, 12f) * 2
        if (imageWidth > 0) {
            val image = contentView.findViewById<View>(R.id.image)
            // Keeps the image at a 702:672 width-to-height ratio; for example, an image width of
            // 1008 gives a height of 964.
            image.layoutParams.height = (672f * imageWidth / 702).toInt()
            val top = anchor.height
            // When the anchor is taller than the image is wide, padding is the anchor height minus
            // a 16:9 height for that width; for example, height 1200 and width 1008 give 1200 -
            // 567 = 633.
            padding = if (top > imageWidth) top - (9f * imageWidth / 16f).toInt() else 0
        }
        val local = IntArray(2)
        anchor.getLocationOnScreen(local)
        val rect = Rect()
        anchor.getGlobalVisibleRect(rect)
        // If the anchor sits below the screen top, the smaller of its screen y and its visible top
        // is subtracted from padding, so the spacer grows by that offset because the window is
        // drawn from the screen origin.
        if (local[1] > 0) {
            padding -= local[1].coerceAtMost(rect.top)
        }
        val topView = contentView.findViewById<View>(R.id.top)
        val layoutParams = topView.layoutParams
        layoutParams.height = anchor.height - padding
        topView.layoutParams = layoutParams
        showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, 0)
    }
}
