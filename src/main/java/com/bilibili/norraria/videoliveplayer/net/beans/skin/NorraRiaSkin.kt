/*
 * Holds a skin record from fastjson whose skin_config is a percent-encoded JSON string. On first
 * read, norraRiaSkinConfig decodes and parses that string into a NorraRiaSkinConfig and caches the
 * result.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.skin

import android.net.Uri
import android.support.annotation.Keep
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaSkin {

    @JvmField
    @JSONField(name = "id")
    var id: Int = 0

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
     * 皮肤配置
     */
    @JvmField
    @JSONField(name = "skin_config")
    var config: String = ""

    var norraRiaSkinConfig: NorraRiaSkinConfig? = null
        get() {
            // A failed parse leaves the field null, so every later read tries again. Only a
            // successful parse is cached.
            if (field == null)
                field = getSkinConfig()
            return field
        }

    private fun getSkinConfig(): NorraRiaSkinConfig? {
        return try {
            // Uri.decode removes the percent-encoding before fastjson parses the text, and any
            // exception during parsing yields null.
            JSON.parseObject(Uri.decode(config), NorraRiaSkinConfig::class.java)
        } catch (e: Exception) {
            null
        }
    }

}
