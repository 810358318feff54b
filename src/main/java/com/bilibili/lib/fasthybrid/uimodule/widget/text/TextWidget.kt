/*
 * Contract for native text widgets: focusInput shows and configures input for an action and
 * reports events through eventCallback, while hide dismisses it.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import org.json.JSONObject

interface TextWidget {

    /**
     * 渲染自己
     */
    fun focusInput(
        hybridContext: HybridContext,
        action: WidgetAction<TextOption>,
        eventCallback: (jsonObject: JSONObject) -> Unit
    )

    fun hide()

}
