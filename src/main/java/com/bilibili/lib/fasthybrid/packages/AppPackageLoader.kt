/*
 * Locates a hybrid app's scripts on disk and prepares them for launch. getBaseScriptInfo fetches
 * the base package through PackageLoader2 and passes it to BaseScriptInfoMapper, which checks it
 * with verifyBasePackage and fills the shared baseServiceJs cache. getPackageInfo hands
 * readPackageFiles to PackageLoader2 as its parse step. That step runs buildPackageInfo, which
 * validates app.json, links the package files into the base directory and picks the script paths,
 * then reads each path into a map keyed by script name. A BaseScriptInfo is needed before any
 * package load, since its directory receives the links.
 */
package com.bilibili.lib.fasthybrid.packages

import android.content.Context
import android.os.SystemClock
import app.player.TimeLog
import common.log
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.exceptions.FileOperationException
import com.bilibili.lib.fasthybrid.packages.game.GameConfig
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.createSymlink
import com.bilibili.lib.fasthybrid.utils.readTextFromPath
import rx.Single
import tv.danmaku.android.log.BLog
import java.io.File
import kotlin.io.readText
import kotlin.text.replace

object AppPackageLoader : PackageProvider {

    /**
     * Text of service.base.js, cached for the process; an empty value means it has not been read
     * yet. BaseScriptInfoMapper reads the file only while this is empty, so after the first
     * successful read a different base directory does not replace it.
     */
    internal var baseServiceJs: String = ""

    /**
     * If the fetched entry is null, the !! throws inside map and the Single ends in error instead
     * of reaching BaseScriptInfoMapper.
     */
    override fun getBaseScriptInfo(context: Context, isShellCheckEnable: Boolean): Single<BaseScriptInfo> {
        // The fetched entry is set once a base source is chosen.
        return PackageLoader2.fetchBaseScript(context, isShellCheckEnable).map { Pair(it.first!!, it.second) }
            .flatMap(BaseScriptInfoMapper(context))
    }

    /**
     * Accepts a base directory only when shell.html and service.base.js both exist with non-zero
     * length. On failure it reports every measured value, with the directory name as modVer, and
     * returns false.
     */
    internal fun verifyBasePackage(dir: File): Boolean {
        val shell = File(dir, "shell.html")
        val baseService = File(dir, "service.base.js")
        var shellExists = shell.exists()
        // Only shell.html gets a second look, after a 200 ms blocking sleep on the calling thread;
        // service.base.js is checked once.
        if (!shellExists) {
            SystemClock.sleep(200)
            shellExists = shell.exists()
        }
        val shellLength = shell.length()
        val baseServiceExists = baseService.exists()
        val baseServiceLength = baseService.length()
        val result = shellExists && shellLength > 0 && baseServiceExists && baseServiceLength > 0
        if (!result) {
            val message = "verifyBasePackage fail: $shellExists, $shellLength, $baseServiceExists, $baseServiceLength"
            SmallAppReporter.reportEvent(
                "loadBaseResource",
                "loadBase",
                msg = message,
                kv = *arrayOf(
                    "modVer", dir.name,
                    "shellExists", shellExists.toString(),
                    "shellLength", shellLength.toString(),
                    "serviceExists", baseServiceExists.toString(),
                    "serviceLength", baseServiceLength.toString()
                )
            )
        }
        return result
    }

    override fun getPackageInfo(
        context: Context,
        appInfo: AppInfo,
        jumpParam: JumpParam,
        baseScriptInfo: BaseScriptInfo
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        // PackageLoader2 supplies the PackageEntry, and parseDir turns it into package info plus
        // the script texts through readPackageFiles.
        return PackageLoader2.loadPackageSingle(
            appInfo,
            jumpParam,
            baseScriptInfo,
            parseDir = { entry, _jumpParam, _appInfo, _baseScriptInfo ->
                readPackageFiles(entry, _jumpParam, _appInfo, _baseScriptInfo)
            }
        )
    }

    /**
     * read package files, output contents of:
     * 1. common.service.js and pageService.js if common.service.js exists
     * 2. service.js
     * 3. render.js
     *
     * Files that no longer exist are skipped.
     * */
    private fun readPackageFiles(
        packageEntry: PackageEntry,
        param: JumpParam,
        appInfo: AppInfo,
        baseScriptInfo: BaseScriptInfo
    ): Pair<AppPackageInfo, Map<String, String>> {
        SmallAppReporter.recordNode(param.id, "readDir")
        // 1. Build package info.
        val (appPackageInfo, pathMap) = buildPackageInfo(packageEntry, param, appInfo, baseScriptInfo)

        // 2. read contents from package : (paddedFiles).
        val paddedFiles = mutableMapOf<String, String>()
        // Keys come from buildPackageInfo's path map. A key whose file is gone is simply absent
        // from the result, so consumers cannot assume every key is present.
        pathMap.forEach {
            try {
                if (File(it.value).exists()) {
                    paddedFiles[it.key] = readTextFromPath(BiliContext.application!!, it.value)
                } else {
                    SmallAppReporter.logWarning(
                        "AppPackageManager",
                        "read file not exist, may use old package ${it.key}",
                        report = false
                    )
                }
            } catch (e: Exception) {
                e.log()
                // Unlike a missing file, any read error, including a null BiliContext.application,
                // aborts the whole load; the exception names the key and carries the entry.
                throw FileOperationException(
                    FileOperationException.FILE_READ_ERROR,
                    "read ${it.key} fail",
                    e,
                    packageEntry
                )
            }
        }
        SmallAppReporter.recordNode(param.id, "readDirEd")
        return Pair(appPackageInfo, paddedFiles)
    }

    /**
     * build package info: link the package files into the base script dir
     * and collect the paths of the scripts to read.
     * */
    private fun buildPackageInfo(
        packageEntry: PackageEntry,
        param: JumpParam,
        appInfo: AppInfo,
        baseScriptInfo: BaseScriptInfo
    ): Pair<AppPackageInfo, Map<String, String>> {
        BLog.d("time_trace", "---------------------------AppPackageManagerReadDir : " + System.currentTimeMillis() + "---------------------------")
        val timeLog = TimeLog("time_trace", "AppPackageManagerReadDir")
        // path!! sits outside any try, so a null path surfaces as a plain NullPointerException,
        // not a FileOperationException.
        val packageDir = packageEntry.path!!

        // 1. read content of config & service.js.
        val packageDirFile = File(packageDir)
        val serviceJsFile = File(packageDirFile, "service.js")
        val configFile = File(packageDirFile, "app.json")
        if (!serviceJsFile.exists() || !configFile.exists())
            throw FileOperationException(
                FileOperationException.FILE_NOT_EXISTS,
                "serviceJs or config file not exist",
                null,
                packageEntry
            )
        timeLog.addSplit("endAssert")
        // Each stage maps failure to its own code: an unreadable app.json gives FILE_READ_ERROR,
        // unparsable JSON gives FILE_NOT_JSON, and any exception from verifyConfig gives
        // FILE_NOT_MATCH_BIZ_LOGIC, each with the cause and entry attached.
        val configJson = try {
            configFile.readText()
        } catch (e: Exception) {
            e.log()
            throw FileOperationException(FileOperationException.FILE_READ_ERROR, "read app.json fail", e, packageEntry)
        }
        timeLog.addSplit("readApp.json")
        val originConfig = try {
            JSON.parseObject(configJson, SAConfigOriginal::class.java)
        } catch (e: Exception) {
            e.log()
            throw FileOperationException(FileOperationException.FILE_NOT_JSON, "app.json format invalid", e, packageEntry)
        }
        timeLog.addSplit("parseApp.json")
        val config = try {
            originConfig.verifyConfig(packageDirFile, baseScriptInfo.dir)
        } catch (ex: Exception) {
            ex.log()
            throw FileOperationException(
                FileOperationException.FILE_NOT_MATCH_BIZ_LOGIC,  // illegal config
                "app.json pages is empty",
                ex,
                packageEntry
            )
        }
        timeLog.addSplit("verifyApp.json")
        // 2. create symbolic-link from package dir to shellDir.
        val shellFile = File(baseScriptInfo.dir)
        // Each top-level name in the package directory replaces any same-named entry in the shared
        // base directory with a link back to the package. Names left by an earlier package that
        // this one lacks stay in place.
        packageDirFile.list().forEach { fileName ->
            // remove old link.
            val targetFile = File("${shellFile.absolutePath}/$fileName")
            if (targetFile.exists()) {
                targetFile.delete()
            }

            try {
                createSymlink("${packageDirFile.absolutePath}/$fileName", "${shellFile.absolutePath}/$fileName")
            } catch (e: Exception) {
                // Only a FileOperationException gets the entry attached, so reports name the
                // package; other exceptions propagate unchanged.
                if (e is FileOperationException) {
                    e.packageEntry = packageEntry
                }
                throw e
            }
        }
        timeLog.addSplit("linkFiles")

        // 3. modify render paths (real time link).
        config.rendersPath = config.pages.map { "${shellFile.absolutePath}${it.path}/render.js" }.toMutableList()

        // 4. check common service js.
        val commonServiceAbsPath = "${shellFile.absolutePath}/common.service.js"
        // This is checked through the link just created. A common.service.js in the package marks
        // the newer layout, which has one service.js per page.
        val commonServiceExist = File(commonServiceAbsPath).exists()

        // 5. create PackageInfo.
        val appPackageInfo =
            AppPackageInfo(baseScriptInfo, packageEntry, appInfo, config, GameConfig.DEFAULT, commonServiceExist)

        // 6. verify render paths and service paths.
        val serviceJsPath = "${shellFile.absolutePath}/service.js"
        // rendersPath joins the base directory with each page path, so page /pages/index gives
        // <base>/pages/index/render.js and the page script <base>/pages/index/service.js. If
        // getRenderPath returns null, both paths are empty strings.
        var renderPath = appPackageInfo.configs.getRenderPath(param.getLaunchUrl(appPackageInfo.configs)) ?: ""
        var pageServiceJsPath = renderPath.replace("/render.js", "/service.js")
        val result = if (commonServiceExist) {
            val validServicePaths = appPackageInfo.configs.rendersPath.map {
                it.replace("/render.js", "/service.js")
            }
            // In the newer layout every page, not only the launch page, must have its service.js;
            // otherwise the load fails before anything is read.
            val noServiceJs = validServicePaths.any { !File(it).exists() }
            if (noServiceJs) {
                throw FileOperationException(
                    FileOperationException.FILE_NOT_MATCH_BIZ_LOGIC,
                    "new type package missing page service.js",
                    null,
                    packageEntry
                )
            }
            // These keys are the names that readPackageFiles stores the texts under. The older
            // layout has no shared or per-page service script.
            mapOf(
                "common.service.js" to commonServiceAbsPath,
                "service.js" to serviceJsPath,
                "render.js" to renderPath,
                "pageService.js" to pageServiceJsPath
            )
        } else {
            // old package type
            mapOf(
                "service.js" to serviceJsPath,
                "render.js" to renderPath
            )
        }
        timeLog.printSplits()
        SmallAppReporter.reportTimeLog("launchApp", "readPackage", timeLog,
            param.id,
            false,
            kv = *arrayOf("modVer", packageEntry.version, "baseModVer", baseScriptInfo.packageEntry?.version ?: "")
        )
        return Pair(appPackageInfo, result)
    }

}
