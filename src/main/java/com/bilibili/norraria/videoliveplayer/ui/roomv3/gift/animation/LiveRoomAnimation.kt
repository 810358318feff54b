/*
 * Mutable record of an animation's type, ids and boss type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation

data class LiveRoomAnimation(
    var mType: Int = 0,
    var mId: Long = 0L,
    var mGiftId: Long = 0L,
    var mBossType: String = ""
) {
    companion object
}
