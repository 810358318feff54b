/*
 * Holds a user name that fastjson reads from the JSON key "uname", defaulting to an empty string.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.title

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaUname {
    @JSONField(name = "uname")
    @JvmField
    var uName: String = ""
}
