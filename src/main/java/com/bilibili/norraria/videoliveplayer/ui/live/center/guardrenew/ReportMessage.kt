/*
 * Carries report fields for a guard renew action. The JSONField names set the keys fastjson writes
 * and reads, and @Keep keeps the class from being stripped or renamed.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
internal class ReportMessage {
    @JSONField(name = "room_id")
    var roomId: Long = 0
    @JSONField(name = "ship_status")
    var shipStatus: Int = 0
    @JSONField(name = "item_id")
    var itemId: Int = 0
    @JSONField(name = "jumpfrom")
    var jumpFrom: Int = 0
    @JSONField(name = "up_id")
    var anchorId: Long = 0
    @JSONField(name = "expire_time")
    var expireTime: String? = null
}
