/*
 * Holds three boolean switches for a room, each false unless the JSON sets it.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class NorraRiaRoomSwitchInfo {
    @JSONField(name = "close_gift")
    @JvmField
    var closeGift: Boolean = false

    @JSONField(name = "close_guard")
    @JvmField
    var closeGuard: Boolean = false

    /**
     * The JSON key close_online is stored under the name hideOnlineNumber.
     */
    @JSONField(name = "close_online")
    @JvmField
    var hideOnlineNumber: Boolean = false
}
