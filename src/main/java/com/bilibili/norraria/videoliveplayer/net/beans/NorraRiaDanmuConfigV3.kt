/*
 * Wraps the danmu config: fastjson fills the mode and color lists, and either list stays null when
 * the JSON omits it.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class NorraRiaDanmuConfigV3 {
    @JSONField(name = "mode")
    var mode: MutableList<NorraRiaDanmuModeV3>? = null
    @JSONField(name = "color")
    var color: MutableList<NorraRiaDanmuColorV3>? = null
}
