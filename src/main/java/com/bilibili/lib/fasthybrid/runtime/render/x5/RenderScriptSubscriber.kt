/*
 * Receives the render script chosen by SmallAppWebView.loadPage and starts it in the page. An
 * empty script is reported and turned into a page error. Otherwise the string is either loaded as
 * a file URL or run as script text, each with a callback that reports load timing. After starting
 * the load it moves the view to state 3, which lets waiting bridge messages through, and tells the
 * optional side-effect listener that scripts are loaded.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import android.text.TextUtils

import app.player.TimeLog

import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.exceptions.FileOperationException
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.jscore.LoadSideEffect
import com.bilibili.lib.fasthybrid.utils.loadX5Script
import com.bilibili.lib.fasthybrid.utils.runScript
import com.bilibili.lib.fasthybrid.utils.isInFilesDir

import rx.functions.Action1

internal class RenderScriptSubscriber(internal val webView: SmallAppWebView,
                                      internal val timeLog: TimeLog,
                                      internal val targetParam: JumpParam,
                                      internal val packageInfo: AppPackageInfo,
                                      private val loadSideEffect: LoadSideEffect?): Action1<Triple<JumpParam, String, AppPackageInfo>> {
    override fun call(triple: Triple<JumpParam, String, AppPackageInfo>) {
        // Only the script element is read; loadPage passes the same param and package info to the
        // constructor.
        val script = triple.second
        timeLog.addSplit("switchThread")
        if (TextUtils.isEmpty(script)) {
            SmallAppReporter.reportEvent(
                "startNewPage", "webViewLoadScript", targetParam.id,
                "render script file is empty", false, false,
                false, "ua", webView.userAgent,
                "pageUrl", webView.pagePath,
                "modVer", packageInfo.packageEntry.version,
                "type", webView.webviewType
            )

            // State is left unchanged here, so the view never reaches 3 and waiting messages in
            // respond stay queued.
            webView.pageErrorSubject.onNext(FileOperationException(
                FileOperationException.FILE_READ_ERROR,
                "render script file is empty, pageUrl: ${webView.pagePath}"
            ))
        } else {
            SmallAppReporter.recordNode(
                packageInfo.appInfo.clientID,
                webView.webviewType + "Script"
            )
            if (script.isInFilesDir(webView.context)) {
                webView.loadX5Script(webView.pagePath, "file://$script", ScriptLoadedCallback(this))
            } else {
                webView.runScript(script, AssetScriptLoadedCallback(this))
            }
            if (HybridEnv.isDebugApp) {
                webView.runScript("document.title = 'Page   " + packageInfo.appInfo.name + " " +
                    targetParam.getLaunchPath(packageInfo.configs) + "                (${packageInfo.appInfo.clientID})';")
            }
            timeLog.addSplit("executeJs")
            // State 3 is set as soon as the load is started, not when the completion callback
            // fires.
            webView.currentState = 3
            loadSideEffect?.onScriptsLoaded()
        }
    }
}
