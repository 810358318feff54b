/*
 * Title bar colors arrive as strings from JSON; each is passed through transformColorToHex and
 * then parsed into a color int with Color.parseColor.
 */
package com.norraria.norraria.liveweb.callhandler

import android.graphics.Color
import android.support.annotation.Keep
import android.text.TextUtils
import com.alibaba.fastjson.annotation.JSONField
import tv.danmaku.android.log.BLog

@Keep
class TitleBarStyle {

    /**
     * 头部标题区域的背景颜色
     */
    @JSONField(name = "backgroundColor")
    var backgroundColor = ""

    /**
     * 头部标题文本的颜色
     */
    @JSONField(name = "titleColor")
    var titleColor = ""

    val hexBackgroundColor: String
        get() = transformColorToHex(backgroundColor)

    val titleColorCompat: Int?
        get() {
            val color = transformColorToHex(titleColor)
            // An empty converted string returns null without parsing; a string parseColor rejects
            // is logged and also returns null, leaving the caller to pick its own default.
            if (!TextUtils.isEmpty(color)) {
                try {
                    return Color.parseColor(color)
                } catch (e: Exception) {
                    BLog.e(" TitleBarStyle getTitleColorCompat occur " + e.message)
                }
            }
            return null
        }

    val backgroundColorCompat: Int?
        get() {
            // Same rule as titleColorCompat, but reusing hexBackgroundColor for the conversion.
            val color = hexBackgroundColor
            if (!TextUtils.isEmpty(color)) {
                try {
                    return Color.parseColor(color)
                } catch (e: Exception) {
                    BLog.e(" TitleBarStyle getBackgroundColorCompat occur " + e.message)
                }
            }
            return null
        }
}
