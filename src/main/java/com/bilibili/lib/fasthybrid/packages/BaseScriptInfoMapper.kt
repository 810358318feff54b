/*
 * Turns a fetched base entry and its directory into a BaseScriptInfo for the runtime. It checks
 * the directory with AppPackageLoader.verifyBasePackage, fills the shared
 * AppPackageLoader.baseServiceJs cache if it is still empty, and writes an __empty.html that loads
 * service.base.js by file URL. Each failure is reported and returned as Single.error rather than
 * thrown, so the chain in getBaseScriptInfo ends in error.
 */
package com.bilibili.lib.fasthybrid.packages

import android.content.Context
import android.text.TextUtils
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.readTextFromPath
import rx.Single
import rx.functions.Func1
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlin.text.Charsets

class BaseScriptInfoMapper(private val context: Context) : Func1<Pair<PackageEntry, File>, Single<BaseScriptInfo>> {

    override fun call(t: Pair<PackageEntry, File>): Single<BaseScriptInfo> {
        val baseEntry = t.first
        val baseDir = t.second

        if (!AppPackageLoader.verifyBasePackage(baseDir)) {
            return Single.error(IllegalStateException("invalid base package"))
        }

        // 1. read js file.
        if (AppPackageLoader.baseServiceJs.isEmpty()) {
            // The text is cached before the emptiness check. An empty file leaves the cache empty,
            // so the next call reads the file again.
            val cb2 = try {
                readTextFromPath(context, "${baseDir.absolutePath}/service.base.js")
            } catch (e: Exception) {
                SmallAppReporter.reportEvent("loadBaseResource", "loadBase",
                    msg = "base service read: ${e.message}",
                    kv = *arrayOf("modVer", baseDir.name))
                return Single.error(e)
            }
            AppPackageLoader.baseServiceJs = cb2

            if (TextUtils.isEmpty(AppPackageLoader.baseServiceJs)) {
                SmallAppReporter.reportEvent("loadBaseResource", "loadBase",
                    msg = "base service js empty",
                    kv = *arrayOf("modVer", baseDir.name))
                return Single.error(IllegalStateException("empty base service js"))
            }
        }

        // 2. create __empty.html.
        try {
            // createNewFile does nothing if the file already exists. The FileOutputStream then
            // truncates it, so the page is rewritten with the current directory on every call.
            val emptyFile = File(baseDir, "__empty.html").apply {
                createNewFile()
            }

            OutputStreamWriter(FileOutputStream(emptyFile), Charsets.UTF_8).use {
                it.write(
                    """
                                    <html>
                                        <head>
                                            <meta charset="utf-8">
                                            <script type="text/javascript" src="file://${baseDir.absolutePath}/service.base.js"></script>
                                            <title>Preload JsCore</title>
                                        </head>
                                    </html>
                                """.trimIndent()
                )
            }
        } catch (e: Exception) {
            SmallAppReporter.reportEvent("loadBaseResource", "loadBase",
                msg = "create fake shell: ${e.message}",
                kv = *arrayOf("modVer", baseDir.name))
            return Single.error(e)
        }

        // dir is the directory that AppPackageLoader links package files into, and shellName is
        // that directory's shell.html.
        return Single.just(
            BaseScriptInfo(
                baseServiceJs = AppPackageLoader.baseServiceJs,
                shellName = "${baseDir.absolutePath}/shell.html",
                dir = baseDir.absolutePath,
                packageEntry = baseEntry
            )
        )
    }
}
