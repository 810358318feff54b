/*
 * Holds one crit event decoded by fastjson, with @JSONField binding snake_case keys to properties.
 * Every field has a default, so keys missing from the payload leave empty strings, zero ids and a
 * zero count.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.model

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class LivePkBattleCrit {
    var isSelf = false
    @JSONField(name = "send_uname")
    var sendUserName = ""
    @JSONField(name = "accept_crit_room_id")
    var acceptCritRoomId: Long = 0
    @JSONField(name = "send_room_id")
    var sendRoomId: Long = 0
    @JSONField(name = "pk_votes_name")
    var pkVotesName = ""
    @JSONField(name = "gift_name")
    var giftName = ""
    @JSONField(name = "crit_num")
    var critNum: Int = 0
}
