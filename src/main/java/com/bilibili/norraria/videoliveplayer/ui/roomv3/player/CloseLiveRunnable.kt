/*
 * Function object that, when invoked, pushes 0 into the room's live status.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player

import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData

class CloseLiveRunnable(private val roomData: LiveRoomData) : () -> Unit {
    override fun invoke() {
        // PlayerEventNameMapper names this value PREPARING, because 0 falls into its else branch.
        roomData.liveStatus.setValue(0)
    }
}
