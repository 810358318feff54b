/*
 * Holds a skin package's zip address and md5 text, which NorraRiaRoomSkinInfo parses from its
 * decoded config.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class NorraRiaSkinConfig {
    @JSONField(name = "zip")
    @JvmField
    var url: String = ""

    @JSONField(name = "md5")
    @JvmField
    var md5: String = ""
}
