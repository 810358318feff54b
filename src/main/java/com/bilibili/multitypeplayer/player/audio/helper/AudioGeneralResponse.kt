/*
 * Extends GeneralResponse with a nullable msg field, kept by @Keep.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.support.annotation.Keep
import com.bilibili.okretro.GeneralResponse

@Keep
class AudioGeneralResponse<T> : GeneralResponse<T>() {
    var msg: String? = null
}
