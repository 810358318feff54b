/*
 * Holds a room skin's time fields and id, plus skin_config, a URL-encoded JSON string. It is
 * decoded into a NorraRiaSkinConfig the first time norraRiaSkinConfig is read, and the result is
 * kept after that.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.net.Uri
import android.support.annotation.Keep

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class NorraRiaRoomSkinInfo {

    @JSONField(name = "current_time")
    @JvmField
    var currentTime: Long = 0

    @JSONField(name = "end_time")
    @JvmField
    var endTime: Long = 0

    @JSONField(name = "id")
    @JvmField
    var id: Int = 0

    @JSONField(name = "skin_config")
    @JvmField
    var config: String = ""

    var norraRiaSkinConfig: NorraRiaSkinConfig? = null
        get() {
            // Only a non-null result is kept. A config that fails to parse is decoded again on
            // every read.
            return if (field != null) {
                field
            } else {
                field = getSkinConfig()
                field
            }
        }


    private fun getSkinConfig(): NorraRiaSkinConfig? {
        return try {
            // Any exception from decoding or parsing turns into null instead of reaching the
            // caller.
            JSON.parseObject(Uri.decode(config), NorraRiaSkinConfig::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
