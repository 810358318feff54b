/*
 * Contract for a picker widget: it opens from a WidgetAction carrying picker options and sends the
 * result to a JSONObject callback. The picker style is set separately through an integer mode.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.picker

import com.bilibili.lib.fasthybrid.uimodule.bean.PickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import org.json.JSONObject

interface PickerActionHandler {
    /**
     * 通过 WidgetAction 组件动作打开；option 为具体的组件参数
     */
    fun showPicker(optionAct: WidgetAction<out PickerOption>, callback: (JSONObject) -> Unit)
    /**
     * 设置 picker 样式
     */
    fun setPickerMode(mode: Int)

    /**
     * This empty companion object lets extension members be declared on
     * PickerActionHandler.Companion.
     */
    companion object
}
