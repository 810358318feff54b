/*
 * Describes a game button's position, size, colors, border and text layout; the defaults are
 * zeros, empty colors, left alignment, font size 16 and line height 20.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.support.annotation.Keep

@Keep
data class ButtonStyle(
        var left: Int = 0,
        var top: Int = 0,
        var width: Int = 0,
        var height: Int = 0,
        var backgroundColor: String = "",
        var color: String = "",
        var borderColor: String = "",
        var borderWidth: Int = 0,
        var borderRadius: Int = 0,
        var textAlign: String = TEXT_ALIGN_START,
        var fontSize: Int = 16,
        var lineHeight: Int = 20
) {
    companion object {
        // textAlign 的取值
        @JvmStatic
        val TEXT_ALIGN_START = "left"
        @JvmStatic
        val TEXT_ALIGN_CENTER = "center"
        @JvmStatic
        val TEXT_ALIGN_END = "right"

        /**
         * A single shared default instance with mutable fields, so an edit made through one holder
         * is seen by all others.
         */
        @JvmStatic
        val EMPTY_STYLES = ButtonStyle()
    }
}
