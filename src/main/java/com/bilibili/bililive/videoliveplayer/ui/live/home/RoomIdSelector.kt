/*
 * Supplies the room id as the key the fragment passes to DiffHelper.filterNew when it appends
 * later pages.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2

internal object RoomIdSelector : (NorraRiaV2) -> Long {

    override fun invoke(live: NorraRiaV2): Long {
        return live.mRoomId
    }
}
