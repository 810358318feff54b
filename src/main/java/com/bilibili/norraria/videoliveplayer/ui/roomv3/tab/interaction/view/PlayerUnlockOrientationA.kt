/*
 * On release, finds the player view model in the guess panel's root view model map and posts an
 * unlock-orientation event to its playerEvents. If no LiveRoomPlayerViewModel is registered,
 * release throws IllegalStateException instead.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import app.player.LplGuessPanel
import app.player.Releasable
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel

class PlayerUnlockOrientationA(val panel: LplGuessPanel) : Releasable {
    override fun release() {
        val viewModel = panel.rootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (viewModel is LiveRoomPlayerViewModel) {
            viewModel.playerEvents.setValue(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
        } else {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
    }
}
