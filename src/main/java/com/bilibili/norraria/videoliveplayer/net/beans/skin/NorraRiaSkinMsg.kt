/*
 * Holds a skin message from fastjson: the skin id, status, end time and current time, plus an
 * optional Scatter range. Each field falls back to its initial value when the key is missing.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.skin

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaSkinMsg {

    @JvmField
    @JSONField(name = "skin_id")
    var skinId: Int = 0

    @JvmField
    @JSONField(name = "status")
    var status = 0

    /**
     * 生效of结束时间
     */
    @JvmField
    @JSONField(name = "end_time")
    var endTime: Long = 0

    /**
     * 当前时间
     */

    @JvmField
    @JSONField(name = "current_time")
    var currentTime: Long = 0

    /**
     * 打散随机范围
     */
    @Keep
    class Scatter {

        /**
         * min and max both default to 0 when absent, which leaves a zero-width range.
         */
        @JvmField
        @JSONField(name = "min")
        var min = 0

        @JvmField
        @JSONField(name = "max")
        var max = 0

    }

    /**
     * This stays null when the message has no scatter key, so readers must check it before use.
     */
    @JvmField
    @JSONField(name = "scatter")
    var scatter: Scatter? = null

}
