/*
 * Landscape version of the gift panel: it supplies the horizontal layout and reports itself as not
 * vertical. After the base class updates the board, it recolours the background, the send button
 * and the coin and lucky-gift texts for day or night. On windows with a display cutout, it then
 * pads the root view on the side where the cutout sits, depending on which landscape direction the
 * activity requested.
 */
package app.player

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.view.View
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BaseGiftPanel
import com.bilibili.norraria.videoliveplayer.utils.romadpter.LiveDisplayCutout
import kotlin.math.min

class HorizontalGiftPanelFragment : BaseGiftPanel() {

    companion object {
    }

    private val mRootView: View by ViewBindings.bindFragmentView(this, R.id.root)

    override fun getLayoutId(): Int {
        return R.layout.bili_app_layout_live_room_send_gift_panel_horizontal_v3
    }

    override fun isVerticalPanel(): Boolean {
        return false
    }

    /**
     * super runs first, so the colours set below replace any the base class applied.
     */
    override fun updateAnchoredBoard() {
        super.updateAnchoredBoard()
        if (!ThemeManager.isNightMode()) {
            mainBoard.setBackgroundResource(R.color.bili_live_dialog_send_gift_bg)
            val textColor = resources.getColor(R.color.white)
            sendGiftView.setTextColor(resources.getColor(R.color.white))
            sendGiftView.invalidate()
            goldNumTv.setTextColor(textColor)
            silverNumTv.setTextColor(textColor)
            luckGiftCountText.setTextColor(textColor)
        } else {
            mainBoard.setBackgroundResource(R.color.bili_live_send_gift_back_night_color)
            sendGiftView.setTextColor(resources.getColor(R.color.white_alpha70))
            sendGiftView.invalidate()
            val textColorNight = Color.parseColor("#999999")
            goldNumTv.setTextColor(textColorNight)
            silverNumTv.setTextColor(textColorNight)
            luckGiftCountText.setTextColor(textColorNight)
            sendGiftView.setTextColor(resources.getColor(R.color.white_alpha70))
        }
        // Applied in both themes, unlike the vertical panel, which switches this per mode.
        luckGiftCountSelectView.setIsBlack(true)
        val activity = activity
        val window = activity?.window
        if (window != null && LiveDisplayCutout.hasDisplayCutoutAllSituations(window)) {
            try {
                // The padding is skipped only when DeviceCompat2.isCompatDevice() is true and
                // Build.DEVICE equals "PACM00".
                if (!DeviceCompat2.isCompatDevice() || !("PACM00" == Build.DEVICE)) {
                    val cutOutRects = BarUtils.getCutoutRects(window)
                    // The inset is the shorter side of the first cutout rect. For example, an
                    // 80×200 rect gives 80 px of padding.
                    val cutOutSize =
                        min(cutOutRects[0].width(), cutOutRects[0].height())
                    val activityTmp = this.activity
                    val requestedOrientation =
                        activityTmp?.requestedOrientation
                    // 横屏时在刘海所在一侧给根布局留出内边距
                    if (requestedOrientation != null && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        mRootView.setPadding(cutOutSize, 0, 0, 0)
                    } else if (requestedOrientation != null && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        mRootView.setPadding(0, 0, cutOutSize, 0)
                    }
                }
            } catch (e: Exception) {
                LiveLog.logError(logTag, e) {
                    "DisplayCutout error"
                }
            }
        }
    }

}
