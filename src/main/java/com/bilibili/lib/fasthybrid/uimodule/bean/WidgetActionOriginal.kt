/*
 * Mirrors WidgetAction but lets options stay null until conversion.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class WidgetActionOriginal<T>(
        var type: String = "",
        var name: String = "",
        var id: Int = 0,
        var destroy: Boolean = false,
        var options: T? = null
) {
    /**
     * Returns null when options is absent; otherwise copies all five fields into a WidgetAction.
     */
    fun toNotNull(): WidgetAction<T>? {
        return if (options == null)
            null
        else
            WidgetAction<T>(type, name, id, destroy, options!!)
    }
}
