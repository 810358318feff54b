/*
 * Describes one prize of a danmaku lottery as filled by fastjson. awardType is compared against
 * the companion constants, and isAwardTypeRealObj picks out the physical-object kind.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.lottery

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class LiveDanmakuLotteryAward {

    @JSONField(name = "id")
    @JvmField
    var id: Long = 0

    @JSONField(name = "award_id")
    @JvmField
    var awardId: Long = 0

    @JSONField(name = "award_type")
    @JvmField
    var awardType: Int = 0

    @JSONField(name = "award_num")
    @JvmField
    var awardAmount: Int = 0

    @JSONField(name = "award_text")
    @JvmField
    var awardText: String = ""

    @JSONField(name = "award_name")
    @JvmField
    var awardName: String = ""

    @JSONField(name = "award_image")
    @JvmField
    var awardImage: String = ""

    /**
     * These constants must match the integer values sent under award_type: 0 is a normal prize, 1
     * a physical item and 2 a CDK code.
     */
    companion object {
        /**
         * 普通奖品
         */
        const val AWARD_TYPE_NORMAL = 0

        /**
         * 实体奖品
         */
        const val AWARD_TYPE_REAL_OBJ = 1

        /**
         * CDK兑换码
         */
        const val AWARD_TYPE_CDK = 2
    }

    /**
     * Only 1 returns true; normal, CDK and any unlisted value return false.
     */
    fun isAwardTypeRealObj(): Boolean {
        return awardType == AWARD_TYPE_REAL_OBJ
    }


}
