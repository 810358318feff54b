package com.bilibili.norraria.videoliveplayer.ui.live.base.presenter

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2

/**
 * A list callback for NorraRiaV2 that adds onLiveRoomInfo, which receives an old and a new value.
 */
interface LiveRoomCallback : ListDataCallback<NorraRiaV2> {
    fun onLiveRoomInfo(old: String, new: String)
}
