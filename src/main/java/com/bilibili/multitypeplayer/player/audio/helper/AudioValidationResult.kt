/*
 * Holds playback validation data, which fastjson fills through the short JSONField key names.
 * hasRight and shouldLogin derive from unpay, mid and the counters.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * 播放校验结果
 */
@Keep
class AudioValidationResult {
    val STATE_EXPIRED = 0
    val STATE_OK = 1
    val STATE_FROZEN = 2
    val STATE_CLOASED = 3

    val LIMIT_REGION = 1 shl 0
    val LIMIT_DEVICE = 1 shl 1

    val MEMBER_TYPE_NOT = 0
    val MEMBER_TYPE_CARD = 1
    val MEMBER_TYPE_BIG = 2

    var payType: Int = -1

    @JSONField(name = "mtotal")
    var monCardTotal: Int = 0

    @JSONField(name = "btotal")
    var biliTotal: Int = 0

    @JSONField(name = "mused")
    var monCardUsed: Int = 0

    @JSONField(name = "bused")
    var biliUsed: Int = 0

    @JSONField(name = "negnum")
    var numToUse: Int = 0

    @JSONField(name = "privilege")
    var privilegeAct: Int = MEMBER_TYPE_NOT

    // 大会员类型
    @JSONField(name = "mvp")
    var mvpType = MEMBER_TYPE_NOT

    var limit = 0

    var status = -1

    var mid: Long = 0

    var payed: List<Long> = emptyList()

    var unpay: List<Long>? = emptyList()

    /**
     * hasRight is true when limit is 0, login is not needed, and either payType is 0 or unpay is
     * null or empty without the frozen, closed or overdrawn cases. For example, take mvpType 1,
     * status STATE_OK, totals 10 plus 0, used 8 plus 0 and numToUse 3. Then 10 < 11, so the result
     * is false.
     */
    fun hasRight(): Boolean {
        var hasRight = false
        val hasUnpays = unpay.isNullOrEmpty()
        if (limit == 0 && !shouldLogin()) {
            if (payType == 0) {
                // 有权播放，不用校验
                hasRight = true
            } else if (hasUnpays && mvpType > MEMBER_TYPE_NOT && ((status == STATE_FROZEN) || (status == STATE_CLOASED))) {
                hasRight = false
            } else if (hasUnpays) {
                hasRight = !(mvpType > MEMBER_TYPE_NOT && status == STATE_OK
                        && this.monCardTotal + this.biliTotal < this.biliUsed + this.monCardUsed + this.numToUse)
            }
        }
        return hasRight
    }

    /**
     * This is true only when unpay has entries and mid is 0.
     */
    fun shouldLogin(): Boolean {
        val hasUnpays = unpay.isNullOrEmpty()
        return !hasUnpays && mid == 0L
    }
}
