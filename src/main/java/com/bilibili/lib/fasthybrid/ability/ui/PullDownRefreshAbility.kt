/*
 * Answers the synchronous bridge query internal.isEnablePullDownRefresh, which asks whether
 * pull-down refresh is on for one page. invokeSync parses the JSON argument, reads pageId and
 * looks up that page's web view through the runtime. It then answers from the parent refresh
 * layout's enabled flag or, when there is no parent, from the page config. A separate flag, set
 * through setPullDownEnabled, drives isEnabled, and release sets that flag to true.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.runtime.AppRuntime
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.uimodule.widget.SASwipeRefreshLayout
import com.bilibili.lib.fasthybrid.utils.buildJsonObject

class PullDownRefreshAbility(
    private val appRuntime: AppRuntime
) : HybridAbility {
    /**
     * Starts false, so isEnabled reports false until setPullDownEnabled or release changes it.
     */
    private var pullDownEnabled = false

    fun setPullDownEnabled(pullDownEnabled: Boolean) {
        this.pullDownEnabled = pullDownEnabled
    }

    override fun isEnabled(): Boolean {
        return pullDownEnabled
    }

    override fun getMethodNames(): Array<String> {
        return arrayOf("internal.isEnablePullDownRefresh")
    }

    override fun invokeSync(
        methodName: String,
        arg: String?,
        extra: String?,
        invoker: CallMonitor
    ): String? {
        // Each lookup returns an error JSON string early: an invalid argument, a missing pageId,
        // or code 401 when no page matches the id.
        val reqJson = BridgeArgs.parseJsonArg(methodName, arg, extra, null)
            ?: return BridgeArgs.invalidArgResult(methodName, arg).toString()
        val pageId = BridgeArgs.readFastJsonParam(reqJson, "pageId", "", methodName, extra, null)
            ?: return BridgeArgs.missingParamsResult(methodName, "pageId").toString()
        val pageWebView = appRuntime.getPageWebView(pageId)
            ?: return """
                {"code":401, "msg":"can not find page by pageId: $pageId", "data": {}}
            """.trimIndent()

        // A page hosted in the refresh layout reports the layout's state, otherwise its page config
        val parent = pageWebView.parent
        return if (parent != null) {
            BridgeArgs.wrapResult(buildJsonObject {
                put("data", (parent as SASwipeRefreshLayout).isEnabled)
            }).toString()
        } else {
            BridgeArgs.wrapResult(buildJsonObject {
                put("data", pageWebView.getPageConfig().enablePullDownRefresh)
            }).toString()
        }
    }

    override fun release() {
        // Releasing leaves the ability enabled rather than disabled.
        setPullDownEnabled(true)
    }
}
