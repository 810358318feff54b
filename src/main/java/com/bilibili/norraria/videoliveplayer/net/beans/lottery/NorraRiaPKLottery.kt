/*
 * Holds a PK lottery filled by fastjson. Its status is checked by hasNotJoined, and the
 * companion's copyToLottery converts it into a NorraRiaLotteryInfo.Lottery tagged with level 2.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.lottery

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaPKLottery {

    @JSONField(name = "id")
    @JvmField
    var id: Int = 0

    @JSONField(name = "room_id")
    @JvmField
    var roomId: Int = 0

    @JSONField(name = "status")
    @JvmField
    var status: Int = 0

    @JSONField(name = "pk_id")
    @JvmField
    var pkId: Int = 0

    @JSONField(name = "time")
    @JvmField
    var time: Int = 0

    @JSONField(name = "max_time")
    @JvmField
    var maxTime: Int = 0

    @JSONField(name = "asset_icon")
    @JvmField
    var assetIcon = ""

    /**
     * Only status 1 counts as not joined, so 0 or any other value returns false.
     */
    fun hasNotJoined(): Boolean {
        return status == 1
    }

    companion object {
        const val PK_LOTTERY_LEVEL = 2

        /**
         * 辅助转换成抽奖道具
         */
        fun copyToLottery(pkLottery: NorraRiaPKLottery): NorraRiaLotteryInfo.Lottery {
            // mStatus is not set here and keeps whatever the Lottery constructor gives it.
            return NorraRiaLotteryInfo.Lottery().apply {
                level = PK_LOTTERY_LEVEL
                mRaffleId = pkLottery.id
                this.mAssetTipsPic = pkLottery.assetIcon
                mTime = pkLottery.time
                // The wait is time minus maxTime: time 180 and maxTime 60 give 120. Nothing clamps
                // the result, so a maxTime larger than time gives a negative wait.
                mTimeWait = pkLottery.time - pkLottery.maxTime
            }
        }
    }
}
