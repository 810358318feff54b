/*
 * Carries one widget action with a required, non-null options payload of generic type. Because
 * generics are erased, toTyped always succeeds, and a wrong type shows up only when options is
 * read.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class WidgetAction<T>(
        var type: String = "",
        var name: String = "",
        var id: Int = 0,
        var destroy: Boolean = false,
        var options: T
) {
    /**
     * String constants for component names.
     */
    companion object {
        const val COMPONENT_NAME_FOLLOW = "follow"
        const val COMPONENT_NAME_WEBVIEW = "webview"
        const val COMPONENT_NAME_INPUT = "input"
        const val COMPONENT_NAME_TEXT_AREA = "textarea"
        const val COMPONENT_NAME_PICKER = "picker"
    }

    // Unchecked cast of this action to another options type
    inline fun <reified T> toTyped() = this as WidgetAction<T>
}
