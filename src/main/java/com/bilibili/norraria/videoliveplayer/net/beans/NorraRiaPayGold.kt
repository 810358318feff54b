/*
 * Holds a pay center result: order id, code and message. All three are nullable, so missing JSON
 * keys stay null.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

class NorraRiaPayGold {
    @JvmField
    @JSONField(name = "orderId")
    var orderId: String? = null

    @JvmField
    @JSONField(name = "payCenterCode")
    var payCenterCode: Int? = null

    @JvmField
    @JSONField(name = "payCenterMsg")
    var payCenterMsg: String? = null
}
