/*
 * Carries the skin package location from the zip key and its md5 string, both empty when absent.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.skin

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaSkinConfig {


    @JvmField
    @JSONField(name = "zip")
    var url = ""

    @JvmField
    @JSONField(name = "md5")
    var md5 = ""

}
