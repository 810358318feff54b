/*
 * Describes one bullet-comment style option from JSON. It uses the same rule as the color bean:
 * status 1 means owned, and taps are throttled to one per 500.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class NorraRiaDanmuModeV3 {
    /**
     * "弹幕样式"
     */
    @JSONField(name = "mode")
    var mode: Int = 0

    /**"用户是否有权限使用该样式"(1=有权限)   */
    @JSONField(name = "status")
    var status: Int = 0

    @JSONField(name = "name")
    var name: String = ""

    @JSONField(name = "msg")
    var msg: String = ""

    @JSONField(name = "hint_type")
    var hintType: String = ""

    /**
     * This field has no JSONField annotation, and isClickable writes it only when it accepts a
     * tap.
     */
    var lastClickTimestamp: Long = 0

    fun hasThisMode(): Boolean {
        return TYPE_USER_OWN == this.status
    }

    fun isSelected(selectedMode: Int): Boolean {
        return selectedMode == this.mode
    }

    /**
     * A gap of exactly 500 is still rejected because the test is strictly greater than.
     */
    fun isClickable(timeStamp: Long): Boolean {//设置500ms为按钮有效时间间隔，事件内的点击做无效处理。
        return if (timeStamp - this.lastClickTimestamp > 500) {
            this.lastClickTimestamp = timeStamp
            true
        } else {
            false
        }
    }

    companion object {
        private const val TYPE_USER_OWN = 1
    }
}
