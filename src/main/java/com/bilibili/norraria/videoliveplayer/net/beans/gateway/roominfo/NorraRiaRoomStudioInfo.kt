/*
 * Holds a room's studio status and its list of master entries. The list stays null when the JSON
 * has no master_list key.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import java.util.ArrayList

import kotlin.jvm.JvmField

@Keep
class NorraRiaRoomStudioInfo {
    @JSONField(name = "master_list")
    @JvmField
    var masterList: ArrayList<NorraRiaRoomMasterInfo>? = null

    @JSONField(name = "status")
    @JvmField
    var status: Int = 0
}
