/*
 * Answers a synchronous bridge call with the on-screen bounds of the current page's more-menu
 * widget, in dp. invokeSync gets the current page container from ActivityTracker and the widget
 * from its hybrid context. It then converts the widget's left, top, right and bottom pixel edges
 * into a JSON result. When any link in that lookup is missing, it returns an empty object with
 * code 401.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BaseAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.pxToDp

open class GetMenuButtonRectApi(private val packageInfo: AppPackageInfo) : BaseAbility() {

    /**
     * This is the only name the ability registers, so invokeSync does not check methodName or read
     * params.
     */
    private val methodNames = arrayOf("getMenuButtonBoundingClientRect")
    override fun getMethodNames(): Array<String> {
        return methodNames
    }


    override fun invokeSync(methodName: String, params: String?, callbackId: String?, invoker: CallMonitor): String? {
        val pageContainer = ActivityTracker.getCurrentPageContainer()
        val moreMenuHost = pageContainer?.hybridContext?.getMoreWidget()
        // This is null when there is no current page container, no hybrid context, or no more
        // widget.
        return if (moreMenuHost == null) {
            BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, "").toString()
        } else {
            // The array is read as left, top, right, bottom. For example, [100, 40, 300, 120]
            // gives a width of 200 px and a height of 80 px, each then passed through pxToDp.
            val locationRect = moreMenuHost.getLocationRect()
            BridgeArgs.wrapResult(buildJsonObject {
                put("width", pxToDp((locationRect[2] - locationRect[0]).toFloat()))
                put("height", pxToDp((locationRect[3] - locationRect[1]).toFloat()))
                put("top", pxToDp(locationRect[1].toFloat()))
                put("right", pxToDp(locationRect[2].toFloat()))
                put("bottom", pxToDp(locationRect[3].toFloat()))
                put("left", pxToDp(locationRect[0].toFloat()))
            }).toString()
        }
    }


}
