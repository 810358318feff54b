/*
 * On release, finds the player view model in the vote panel's root view model map and posts the
 * unlock-orientation event to its playerEvents. release throws IllegalStateException when that
 * view model is absent.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import app.player.LplVotePanel
import app.player.Releasable
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel

class PlayerUnlockOrientationB(val panel: LplVotePanel) : Releasable {
    override fun release() {
        val viewModel = panel.rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (viewModel is LiveRoomPlayerViewModel) {
            viewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
        } else {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
    }
}
