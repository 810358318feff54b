/*
 * Serves the "require" bridge call, which reads a text file from the mini app package and returns
 * its contents synchronously. The filePath argument is joined onto rootPath. The file must exist
 * and must normalize to a path inside rootPath before it is read. Failures come back as wrapped
 * error strings rather than exceptions: 103 for bad parameters, missing files or paths outside the
 * root, and 1600 when reading fails.
 */
package com.bilibili.lib.fasthybrid.ability.file

import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.normalizePath
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.File

internal class FileRequireAbility(private val rootPath: String, private val appInfo: AppInfo) : HybridAbility {

    override fun getMethodNames(): Array<String> = arrayOf("require")

    private var enabledFlag = false

    override fun isEnabled(): Boolean = enabledFlag

    override fun invokeSync(methodName: String, argsJson: String?, callbackId: String?, invoker: CallMonitor): String? {
        val json: JSONObject = BridgeArgs.parseJsonArg(methodName, argsJson, callbackId, null)
                ?: return BridgeArgs.invalidArgResult(methodName, argsJson).toString()
        val filePath: String = try {
            json.getString("filePath")
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            BLog.w("fastHybrid", "Require invalid params")
            return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 103, "Require, invalid params").toString()
        }

        // filePath comes from the caller and may contain parent segments, so this File is not read
        // until the root check below passes.
        val file = File(rootPath, filePath)

        if (!file.exists()) {
            BLog.w("fastHybrid", "require path not existed")
            return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 103, "require path not existed").toString()
        }

        // reject paths that resolve outside the package root
        val normalizedPath = normalizePath(file.absolutePath)
        // The trailing slash matters: with rootPath "/data/pkg", a resolved "/data/pkg2/a.js" is
        // rejected, and rootPath itself never matches.
        if (normalizedPath == null || !normalizedPath.startsWith("$rootPath/")) {
            BLog.w("fastHybrid", "require path access deny")
            return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 103, "require path access deny").toString()
        }

        val fileText = try {
            // Kotlin's readText decodes the whole file as UTF-8 into one string, which becomes the
            // "data" field of the success result.
            file.readText()
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent("callNative", "require", appInfo.clientID, e.message)
            return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1600, "require read file fail").toString()
        }
        return BridgeArgs.wrapResult(buildJsonObject { put("data", fileText) }).toString()
    }

}
