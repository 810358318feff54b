/*
 * Supplies the web view with bridge modules for the hot weekly page. Each createModule call
 * returns a new bridge, but all of them wrap the one host built here.
 */
package com.bilibili.pegasus.web

import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2
import com.bilibili.common.webview.js.JsBridgeModuleV2

class HotWeeklyJsBridgeFactory(activity: HotWeeklyWebActivity?) : JsBridgeModuleFactoryV2 {
    private val bridgeHost = HotWeeklyBridgeHost(activity)

    override fun createModule(): JsBridgeModuleV2? {
        return HotWeeklyJsBridge(bridgeHost)
    }
}
