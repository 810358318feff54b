/*
 * Sets the placeholder text style, with a default color of #999999 and a default font size of 16.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class PlaceholderStyle(var color: String = "#999999", var fontSize: Int = 16) {
    companion object {
        /**
         * This is one shared instance with mutable fields, so a change to it is seen by every
         * user; createDefault returns a new instance on each call.
         */
        @JvmStatic
        val EMPTY_PLACEHOLDER_STYLES = PlaceholderStyle()

        @JvmStatic
        fun createDefault() = PlaceholderStyle()
    }
}
