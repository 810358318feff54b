/*
 * Holds the mutable settings of a text input as a data class; by default the field is hidden,
 * enabled and of type text, and its placeholder and text styles start from their own
 * createDefault() values.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

/**
 * The maxlength, cursor and selection bounds default to -1, while cursorSpacing starts at 0.
 */
@Keep
data class TextOption(
    var show: Boolean = false,
    var value: String = "",
    var type: String = "text",
    var password: Boolean = false,
    var disabled: Boolean = false,
    var maxlength: Int = -1,
    var focus: Boolean = false,
    var adjustPosition: Boolean = false,
    var cursorSpacing: Int = 0,
    var confirmType: String = "",
    var confirmHold: Boolean = false,
    var cursor: Int = -1,
    var selectionStart: Int = -1,
    var selectionEnd: Int = -1,
    var placeholder: String? = null,
    var placeholderStyle: PlaceholderStyle = PlaceholderStyle.createDefault(),
    var autoHeight: Boolean = false,
    var showConfirmBar: Boolean = true,
    var styles: TextStyle = TextStyle.createDefault()
)
