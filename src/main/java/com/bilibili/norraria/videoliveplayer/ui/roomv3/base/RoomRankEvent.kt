/*
 * Wraps one NorraRiaRoomRankInfo as a plain class, so it has no generated equals or copy.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo

class RoomRankEvent(val rankInfo: NorraRiaRoomRankInfo)
