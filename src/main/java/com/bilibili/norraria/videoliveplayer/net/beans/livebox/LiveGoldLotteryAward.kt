/*
 * Holds a live-room gold lottery award as fastjson fills it from the JSON keys named in each
 * @JSONField, with every field left as empty text or zero when its key is absent.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.livebox

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class LiveGoldLotteryAward {

    @JSONField(name = "interaction_tips")
    @JvmField
    var interactiveTips = ""

    @JSONField(name = "leading_tips")
    @JvmField
    var leadingTips = ""

    /**
     * 中奖通知
     */
    @JSONField(name = "award_icon")
    @JvmField
    var awardIcon = ""

    /**
     * 中奖通知
     */
    @JSONField(name = "award_name")
    @JvmField
    var awardName = ""

    @JSONField(name = "award_amount")
    @JvmField
    var awardAmount = 0

    @JSONField(name = "roomid")
    @JvmField
    var roomId: Long = 0
}
