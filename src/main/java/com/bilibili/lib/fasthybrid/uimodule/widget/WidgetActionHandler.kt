/*
 * Contract for handling one widget action within a hybrid context, with a callback that takes a
 * JSONObject.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import org.json.JSONObject

interface WidgetActionHandler {
    fun handleAction(hybridContext: HybridContext, widgetAction: WidgetAction<*>, callback:(JSONObject)->Unit)
}
