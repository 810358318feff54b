/*
 * Interprets a fan-medal check result read by fastjson. The two query methods compare code with
 * the four companion constants, and msg carries the error text when there is one. An absent code
 * parses as 0, which means no medal.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class NorraRiaCheckFansMedalGain {

    companion object {
        /**
         * 没有勋章
         */
        const val NO_MEDAL = 0
        /**
         * 勋章被领完了
         */
        const val MEDAL_LIMIT = 1
        /**
         * 可以被领取
         */
        const val CAN_GET_MEDAL = 2
        /**
         * 已经拥有了该勋章
         */
        const val HAS_THIS_MEDAL = 3
    }

    @JvmField
    @JSONField(name = "code")
    var code: Int = 0
    /**
     * 勋章的主播id
     */
    @JvmField
    @JSONField(name = "up_uid")
    var upUid: Long = 0
    /**
     * 如果有error, 此值为error message
     */
    @JvmField
    @JSONField(name = "msg")
    var msg: String = ""

    /**
     * 此勋章能否被领取
     * @return true - 能, false - 否
     */
    fun canGetMedal(): Boolean {
        // Returns true only for code 2. Code 1 (all claimed) and code 3 (already owned) both
        // return false.
        return code == CAN_GET_MEDAL
    }

    /**
     * 目前是否有这个勋章
     * @return ture - 有, false - 没有
     */
    fun hasMedal(): Boolean {
        // Returns true for every code except 0. Code 1 (all claimed) therefore counts as having
        // the medal, just as code 3 does.
        return code != NO_MEDAL
    }
}
