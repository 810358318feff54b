/*
 * Holds one danmaku lottery that fastjson fills from the JSON keys named in each @JSONField. It
 * works out the remaining countdown by comparing the server's current_time plus time with the
 * device clock. It can also turn itself into a NorraRiaLotteryInfo.Lottery that keeps a reference
 * back to this object.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.lottery

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.videoliveplayer.ui.live.DurationFormatter
import kotlin.jvm.JvmField

@Keep
class LiveDanmakuLottery {

    @JvmField
    @JSONField(name = "id")
    var id: Long = 0

    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0

    @JvmField
    @JSONField(name = "status")
    var status: Int = 0

    @JvmField
    @JSONField(name = "award_name")
    var awardName: String = ""

    @JvmField
    @JSONField(name = "award_num")
    var awardAmount: Int = 0

    @JvmField
    @JSONField(name = "danmu")
    var danmu: String = ""

    @JvmField
    @JSONField(name = "time")
    var leftTime: Long = 0

    @JvmField
    @JSONField(name = "current_time")
    var currenTime: Long = 0

    @JvmField
    @JSONField(name = "max_time")
    var totalTime: Long = 0

    @JvmField
    @JSONField(name = "asset_icon")
    var entranceIcon: String = ""

    @JvmField
    @JSONField(name = "award_image")
    var awardIcon: String = ""


    /**
     * Status 2 means joined, and setStatusJoined writes the same value, so calling it makes this
     * return true.
     */
    fun hasJoined(): Boolean {
        return status == 2
    }

    fun setStatusJoined() {
        status = 2
    }

    /**
     * Compares server seconds with device seconds: with currenTime 1000 and leftTime 60, a device
     * clock of 1030 s gives 30, and 1070 s gives -10, which is clamped to 0.
     */
    private fun currentLeftTimeInSeconds(): Long {
        return Math.max(currenTime + leftTime - System.currentTimeMillis() / 1000, 0)
    }

    /**
     * Each getter recomputes the remaining seconds from the clock, so hours, minutes and seconds
     * read one after another can come from different instants.
     */
    val hoursOfLeftTime get() = DurationFormatter.hoursOf(currentLeftTimeInSeconds()).toInt()

    val minutesOfLeftTime get() = DurationFormatter.minutesOf(currentLeftTimeInSeconds()).toInt()

    val secondsOfLeftTime get() = DurationFormatter.secondsOf(currentLeftTimeInSeconds()).toInt()

    /**
     * Sets level -10 and maps joined to status 2 and anything else to 1. Both mTime and mTimeWait
     * get the seconds left at call time. Inside apply, this refers to the Lottery, so the
     * qualified this@LiveDanmakuLottery is needed for the back reference.
     */
    fun copyToLottery():NorraRiaLotteryInfo.Lottery {
        return NorraRiaLotteryInfo.Lottery().apply {
            mRaffleId = id.toInt()
            level = -10
            mStatus = if (hasJoined()) 2 else 1
            mAssetTipsPic = entranceIcon
            mTime = currentLeftTimeInSeconds().toInt()
            mTimeWait = mTime
            danmakuLottery = this@LiveDanmakuLottery
        }

    }
}
