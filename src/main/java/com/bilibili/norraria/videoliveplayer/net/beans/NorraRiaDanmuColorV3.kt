/*
 * Holds one bullet-comment color option that fastjson parses from JSON, plus a click time kept
 * only on the client. Callers use it to match the selected color, check ownership through status
 * and throttle taps with isClickable.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper

@Keep
class NorraRiaDanmuColorV3 {

    /**
     * 颜色值
     */
    @JSONField(name = "color")
    var colorValue: Int = 0

    @JSONField(name = "status")
    var status: Int = 0

    @JSONField(name = "type")
    var type: Int = 0

    @JSONField(name = "color_name")
    var colorName: String = ""

    @JSONField(name = "msg")
    var message: String = ""

    @JSONField(name = "url")
    var jumpUrl: String = ""

    @JSONField(name = "hint_type")
    var hintType: Int = 0

    var lastClickTimestamp: Long = 0

    fun isChecked(selectedColor: Int): Boolean {
        return selectedColor == colorValue
    }

    /**
     * 用户是否拥有该颜色
     *
     * @return true：有，false：没有
     */
    fun hasThisColor(): Boolean {
        return TYPE_USER_OWN == this.status
    }

    fun getColorIntValue(): Int {
        return ColorHelper.toOpaqueColor(colorValue)
    }

    /**
     * A tap is accepted only if it comes more than 500 after the last accepted tap, and then it is
     * recorded. For example, with the last tap at 1000, a tap at 1400 is rejected without moving
     * the window, and a tap at 1501 passes.
     */
    fun isClickable(timeStamp: Long): Boolean {//设置500ms为按钮有效时间间隔，事件内的点击做无效处理。
        return if (timeStamp - lastClickTimestamp > 500) {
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
