/*
 * Holds shared guard widget strings and pixel sizes, loaded once when the companion is first used.
 * Each size is derived from baseSize by repeated integer halving, so every size scales with it.
 */
package app.player

import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.interaction.getStringRes

class GuardConstants {
    companion object {
        private val enterLiveRoomText: String = getStringRes(R.string.widget_live_enter_live_room)
        private val baseSize: Int = DensityUtils3.dpToPx(BiliContext.application(), 32f).toInt()
        val halfSize = baseSize / 2
        private val quarterSize = halfSize / 2
        val eighthSize = quarterSize / 2
        /**
         * With integer division, a baseSize of 64 gives halfSize 32, quarterSize 16, eighthSize 8,
         * gapSize 8 - 2 = 6, sixteenthSize 4, thirtySecondSize 2, icons 40 by 40, wideSize 72 and
         * offsetSize 30.
         */
        val gapSize = eighthSize - eighthSize / 4
        val sixteenthSize = eighthSize / 2
        val thirtySecondSize = sixteenthSize / 2
        val iconWidth = halfSize + eighthSize
        val iconHeight = halfSize + eighthSize
        private val wideSize = halfSize + halfSize + eighthSize
        val offsetSize = halfSize - thirtySecondSize
        val buyGuardText: String = getStringRes(R.string.widget_live_buy_anchor_guard)
        val renewGuardText: String = getStringRes(R.string.widget_live_renewal_anchor_guard)
        val guardTitle1Text: String = getStringRes(R.string.widget_live_guard_title_1)
        val guardTitle2Text: String = getStringRes(R.string.widget_live_guard_title_2)
        val guardTitle3Text: String = getStringRes(R.string.widget_live_guard_title_3)
    }
}
