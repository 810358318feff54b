/*
 * Portrait version of the gift panel: it supplies the vertical layout and reports itself as
 * vertical. After the base class updates the board, it picks colours for the background, send
 * button, divider, coin texts and lucky-gift selector. Night mode takes priority over the screen
 * mode; otherwise the thumbnail and vertical-fullscreen modes each get their own light or dark
 * styling.
 */
package app.player

import android.graphics.Color
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BaseGiftPanel

class VerticalGiftPanelFragment : BaseGiftPanel() {

    companion object {

    }

    override fun getLayoutId(): Int {
        return R.layout.bili_app_layout_live_room_send_gift_panel_v2
    }

    override fun isVerticalPanel(): Boolean {
        return true
    }

    override fun updateAnchoredBoard() {
        super.updateAnchoredBoard()
        // Night mode wins whatever the screen mode is. This branch does not set the send button
        // background, so that colour is left as the base class set it.
        if (ThemeManager.isNightMode()) {
            mainBoard.setBackgroundResource(R.color.bili_live_send_gift_back_night_color)
            sendGiftView.setTextColor(resources.getColor(R.color.white_alpha70))
            sendGiftView.invalidate()
            val color = Color.parseColor("#999999")
            goldNumTv.setTextColor(color)
            silverNumTv.setTextColor(color)
            luckGiftCountText.setTextColor(color)
            divider1.setBackgroundColor(ThemeUtils.getThemeColor(context, R.color.black_alpha15))
            luckGiftCountSelectView.setIsBlack(true)
        } else if (getScreenMode() === PlayerScreenMode.VERTICAL_THUMB) {
            mainBoard.setBackgroundColor(ThemeUtils.getThemeColor(context, R.color.live_white_alpha_96))
            sendGiftView.setBackGroundColor(resources.getColor(R.color.bili_live_animate_thumb_pink))
            sendGiftView.setTextColor(resources.getColor(R.color.white))
            sendGiftView.invalidate()
            divider1.setBackgroundColor(ThemeUtils.getThemeColor(context, R.color.black_alpha10))
            val color = resources.getColor(R.color.theme_color_live_text_minor_dark)
            goldNumTv.setTextColor(color)
            silverNumTv.setTextColor(color)
            luckGiftCountText.setTextColor(color)
            luckGiftCountSelectView.setIsBlack(false)
        } else if (getScreenMode() === PlayerScreenMode.VERTICAL_FULLSCREEN) {
            mainBoard.setBackgroundResource(R.color.bili_live_dialog_send_gift_bg)
            divider1.setBackgroundResource(R.color.white_alpha15)
            sendGiftView.setBackGroundColor(resources.getColor(R.color.bili_live_animate_thumb_pink))
            sendGiftView.setTextColor(resources.getColor(R.color.white))
            sendGiftView.invalidate()
            val color = resources.getColor(R.color.white_alpha90)
            goldNumTv.setTextColor(color)
            silverNumTv.setTextColor(color)
            luckGiftCountText.setTextColor(color)
            luckGiftCountSelectView.setIsBlack(false)
        }
    }
}
