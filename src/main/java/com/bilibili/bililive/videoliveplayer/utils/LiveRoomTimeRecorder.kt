package com.bilibili.bililive.videoliveplayer.utils

/**
 * The time recorded for the room being watched; the room's user module sets it back to 0 when
 * a room's info arrives.
 */
object LiveRoomTimeRecorder {

    @Volatile
    private var time: Long = 0L

    @JvmStatic
    fun setTime(time: Long) {
        this.time = time
    }
}
