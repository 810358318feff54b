/*
 * Describes one title bar button from JSON: its tag, text, color and badge. Helpers decide whether
 * it is a text button and which badge kind to draw. They also turn the color string into an int
 * via transformColorToHex and Color.parseColor, with a fallback.
 */
package com.norraria.norraria.liveweb.callhandler

import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.annotation.Keep
import android.text.TextUtils
import com.alibaba.fastjson.annotation.JSONField
import tv.danmaku.android.log.BLog

@Keep
open class WebMenuItem {

    /**
     * tag:
     *
     * @see TAG_NAME_CLOSE
     *
     * @see TAG_NAME_SHARE
     *
     * @see TAG_NAME_NOTICE
     *
     * @see TAG_NAME_HELP
     *
     * @see TAG_NAME_MORE
     */
    @JSONField(name = "tagname")
    var tagname = ""
    /**
     * 按钮展示文本颜色
     */
    @JSONField(name = "color")
    var color = ""
    /**
     * 按钮图标展示文本，为空则不展示
     */
    @JSONField(name = "text")
    var text = ""
    /**
     * 按钮角标
     *
     * "solid" 展示实心点，其他展示文字（为空则不展示）
     */
    @JSONField(name = "badge")
    var badge = ""

    val isTextMenu: Boolean
        get() = !TextUtils.isEmpty(text)

    /**
     * Any non-empty badge other than exactly "solid" is a bubble: "3" gives a bubble, "solid" a
     * solid dot, "" neither.
     */
    fun shouldShowBubbleBadge() = !TextUtils.isEmpty(badge) && !shouldShowSolidBadge()

    /**
     * Comparison is case-sensitive, so "Solid" counts as a bubble badge.
     */
    fun shouldShowSolidBadge() = SOLID == badge

    val hexColor: String
        get() = transformColorToHex(color)

    /**
     * Returns colorDefault, white unless given, when the converted color is empty or parseColor
     * throws; the failure is only logged.
     */
    fun getColorInt(@ColorInt colorDefault: Int = Color.WHITE): Int {
        var color = colorDefault
        val hexColor = hexColor
        if (!TextUtils.isEmpty(hexColor)) {
            try {
                color = Color.parseColor(hexColor)
            } catch (e: Exception) {
                BLog.e("WebMenuItem.getColorInt occur " + e.message)
            }
        }
        return color
    }

    companion object {
        private const val SOLID = "solid"
        const val TAG_NAME_SHARE = "share"
        const val TAG_NAME_BACK = "back"
        const val TAG_NAME_CLOSE = "close"
        const val TAG_NAME_NOTICE = "notice"
        const val TAG_NAME_HELP = "help"
        const val TAG_NAME_MORE = "more"
    }
}
