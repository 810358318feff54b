/*
 * Lifecycle observer that adjusts the room's followNum from Boolean/Int pairs. onChanged delegates
 * to updateUserCount, which writes straight into roomData.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import android.arch.lifecycle.Observer
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import kotlin.math.max

class UserCountObserver(
        private val roomData: LiveRoomData
) : Observer<Pair<Boolean, Int>> {

    override fun onChanged(t: Pair<Boolean, Int>?) {
        updateUserCount(t)
    }

    /**
     * second 不为 0 时更新关注数：first 为 true 时加一，否则减一且不小于 0
     */
    fun updateUserCount(t: Pair<Boolean, Int>?) {
        val handleSuccess = t != null && t.second != 0
        if (handleSuccess) {
            if (t!!.first) {
                roomData.followNum.value = roomData.followNum.value + 1
            } else {
                // For example, with followNum at 0 and first false, max(0, -1) keeps the count at
                // 0. A null pair, or a second of 0, leaves the count untouched.
                roomData.followNum.value = max(0, roomData.followNum.value - 1)
            }
        }
    }
}
