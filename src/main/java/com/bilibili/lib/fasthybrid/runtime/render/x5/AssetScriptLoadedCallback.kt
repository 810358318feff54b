/*
 * Completion callback for a render script run as text through runScript; it records and reports
 * the load timing of the RenderScriptSubscriber that created it.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import com.bilibili.lib.fasthybrid.report.SmallAppReporter

internal class AssetScriptLoadedCallback(private val subscriber: RenderScriptSubscriber): (String?) -> Unit {
    /**
     * The script's result argument is ignored; only the "executeJsOver" split and the time-log
     * report are produced.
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
