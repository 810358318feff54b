package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

/**
 * The style of a small app's input or text area (TextOption.styles), in dp: its place (x, y, fixed
 * to the screen or scrolling with the page), size and padding, and its text (colour, size, line
 * height, font, weight, alignment, opacity); hidden hides it.
 */
@Keep
data class TextStyle(
    var x: Int = 0,
    var y: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
    var left: Int = 0,
    var top: Int = 0,
    var right: Int = 0,
    var bottom: Int = 0,
    var fixed: Boolean = false,
    var hidden: Boolean = false,
    var color: String = "#000000",
    var fontSize: Int = 16,
    var lineHeight: Int = 20,
    var fontFamily: String? = null,
    var fontWeight: String = "normal",
    var textAlign: String = LEFT,
    var opacity: Float = 1f
) {
    companion object {
        const val LEFT = "left"
        const val CENTER = "center"
        const val RIGHT = "right"

        @JvmStatic
        fun createDefault() = TextStyle()
    }
}
