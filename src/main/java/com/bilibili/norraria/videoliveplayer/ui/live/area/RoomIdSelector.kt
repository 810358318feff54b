package com.bilibili.norraria.videoliveplayer.ui.live.area

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2

/**
 * Maps a live entry to its mRoomId and can be passed wherever a (NorraRiaV2) -> Long is expected.
 */
private object RoomIdSelector: (NorraRiaV2) -> Long {
    override fun invoke(live: NorraRiaV2): Long {
        return live.mRoomId
    }
}
