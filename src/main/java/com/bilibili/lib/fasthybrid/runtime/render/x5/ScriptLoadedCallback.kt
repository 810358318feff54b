/*
 * Completion callback for a render script loaded as a file URL through loadX5Script; it records
 * and reports the same timing as AssetScriptLoadedCallback.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import com.bilibili.lib.fasthybrid.report.SmallAppReporter

internal class ScriptLoadedCallback(private val subscriber: RenderScriptSubscriber): (String?) -> Unit {
    /**
     * The callback's string argument is ignored.
     */
    override fun invoke(it: String?) {
        subscriber.timeLog.addSplit("executeJsOver")
        subscriber.timeLog.printSplits()
        SmallAppReporter.reportTimeLog(
            "launchApp",
            "webViewLoadScript",
            subscriber.timeLog,
            subscriber.packageInfo.appInfo.clientID,
            false,
            true,
            true,
            "ua",
            subscriber.webView.userAgent,
            "type",
            subscriber.webView.webviewType
        )
    }
}
