/*
 * Holds a modal dialog's title, body, cancel-button switch, and the text and hex color of both
 * buttons, each with a default.
 */
package com.bilibili.lib.fasthybrid.ability.ui.modal

import android.support.annotation.Keep

@Keep
data class ModalBean(
    var title: String? = "",
    var content: String? = "",
    var showCancel: Boolean = true,
    var cancelText: String? = "取消",
    var cancelColor: String? = "#000000",
    var confirmText: String? = "确定",
    var confirmColor: String? = "#3cc51f"
)
