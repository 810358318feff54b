package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import android.view.View
import android.widget.PopupMenu

import app.LiveSharePlayerFactory
import app.player.LiveLog
import app.player.PlayerComponent2
import app.player.ResourceIds2

import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.LivePlayerFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.settings.PlayerSettingsMenu

/**
 * The normal room's player (LiveRoomNormalView's half screen and landscape player): the normal
 * player fragment in the player container, the magic button's shields and the more button's menu.
 */
class LiveRoomNPlayerView(activity: LiveRoomActivityV3) : LiveRoomBasePlayerView(activity) {
    override val logTag: String
        get() = "LiveRoomNPlayerView"

    private val settingsMenu by lazy(LazyThreadSafetyMode.NONE) { PlayerSettingsMenu(activity, playerViewModel) }

    init {
        initialize()
    }

    /** The magic button: the lottery danmaku and gift effect shields, each checked while on. */
    fun onMagicBtnClicked2(view: View) {
        LiveLog.logInfo(logTag) { "onMagicBtnClicked()" }
        val menu = PopupMenu(activity, view)
        menu.menu.add(0, 1, 0, ResourceIds2.StringIds.live_shield_close_prop_danmu).apply {
            isCheckable = true
            isChecked = rootViewModel.roomData.shieldLotteryDanmu.value == true
        }
        menu.menu.add(0, 2, 1, ResourceIds2.StringIds.live_shield_close_prop_effect).apply {
            isCheckable = true
            isChecked = rootViewModel.roomData.shieldGift.value == true
        }
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> setDanmuShieldEnabled(!item.isChecked)
                else -> setGiftShieldEnabled(!item.isChecked)
            }
            true
        }
        menu.show()
    }

    /** The more button: the player's settings menu. */
    fun showOptionMenu2(view: View) {
        settingsMenu.showEllipsisMenu(view)
    }

    override fun onPlayerViewAttached(playerView: View) {
    }

    override fun onPlayerExtraEvent2(type: Int, vararg datas: Any?) {
    }

    override fun dispatchPlayerEvent(message: String) {
        if (playerViewModel.checkLogin()) {
            showInputPanel(message)
        }
    }

    override fun onPlayerShown() {
        shouldReset = false
    }

    override fun onPlayerHidden() {
    }

    override fun onPlayerPaused() {
    }

    override fun onPlayerResumed() {
    }

    override fun createPlayerFragment(): PlayerListener2 = LivePlayerFragment()

    override fun createPlayerBuilder(): PlayerComponent2<Any> = LiveSharePlayerFactory.create(0)
}
