/*
 * Title bar configuration parsed by fastjson from the page's JSON: title, left and right menu
 * items, a display flag and an optional style, with a success callback id to answer the caller.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class TitleBarEntity {

    companion object {
        /**
         * display defaults to 0, so a payload without it means ACTION_HIDE.
         */
        const val ACTION_HIDE = 0
        const val ACTION_SHOW = 1
    }

    /**
     * 上层调用成功回调id
     */
    @JSONField(name = "successCallbackId")
    var successCallbackId = 0

    /**
     * 头部标题
     */
    @JSONField(name = "title")
    var title = ""

    /**
     * 左侧按钮
     */
    @JSONField(name = "left")
    var leftWebMenuItems: List<WebMenuItem>? = null

    /**
     * 右侧按钮
     */
    @JSONField(name = "right")
    var rightWebMenuItems: List<WebMenuItem>? = null

    /**
     * 展示属性
     *
     * @see ACTION_HIDE
     *
     * @see ACTION_SHOW
     */
    @JSONField(name = "display")
    var display = 0

    /**
     * 头部样式
     */
    @JSONField(name = "style")
    var style: TitleBarStyle? = null

    /**
     * Left items are searched before right, so a tagname in both lists returns the left one; null
     * lists are skipped and no match gives null.
     */
    fun getMenuItem(tagName: String): WebMenuItem? {
        leftWebMenuItems?.let { list ->
            list.firstOrNull { it.tagname == tagName }?.let {
                return it
            }
        }

        rightWebMenuItems?.let { list ->
            list.firstOrNull { it.tagname == tagName }?.let {
                return it
            }
        }
        return null
    }
}
