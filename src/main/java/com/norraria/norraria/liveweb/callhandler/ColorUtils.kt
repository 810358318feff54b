package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.VisibleForTesting
import tv.danmaku.android.log.BLog

/**
 * 将 "颜色,alpha" 格式的字符串转换为以 # 开头的 16 进制表示.
 * 有 alpha 时，alpha 被转换为 16 进制并放在颜色前面；没有 alpha 时只返回 # 加颜色部分.
 * 输入为空或解析失败时返回空字符串.
 *
 * 注意: alpha 的计算支持浮点数（0 ~ 1.0f）.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
internal fun transformColorToHex(argbColor: String?): String {

    return if (argbColor.isNullOrEmpty()) {
        ""
    } else {
        try {
            val argbColorArray = argbColor.split(",")
            // "ff0000" and "ff0000," both give "#ff0000". Only the first two comma-separated parts
            // are used.
            if (argbColorArray.size == 1 || argbColorArray[1].isEmpty()) {
                return "#" + argbColorArray[0].trim()
            } else {
                // For example, "ff0000,0.5" gives 127.5, which becomes 127 and "7f", so the result
                // is "#7fff0000". A non-numeric alpha throws, and the result is "".
                return "#" + alphaToHex(argbColorArray[1].toFloat()) + argbColorArray[0].trim()
            }
        } catch (e: Exception) {
            BLog.d("transformColorToHex throw ${e.message}") // The color format is not as we expected, print error only and bye bye.
            ""
        }
    }
}

/**
 * 将透明的小数转换为 16 进制
 */
@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
internal fun alphaToHex(alpha: Float): String {
    // The value is truncated, not rounded. For example, 0.02 gives 5, which becomes "05". An alpha
    // above 1.0 gives more than two digits, such as 2.0 giving "1fe".
    val alphaHex = Integer.toHexString((alpha * 255).toInt())
    return if (alphaHex.length == 1) "0" + alphaHex else alphaHex
}
