/*
 * Prepares game packages for the hybrid runtime. It checks that the package directory holds
 * game.js, game.json and shell.game.html, then parses and verifies game.json, creates the
 * subpackage directories under the base script path and symlinks the package's files into that
 * path. Where a directory already exists there, it links into it file by file. It also fetches
 * subpackages on demand: a copy already marked with a success flag is relinked; otherwise a zip is
 * downloaded into the cache, md5-checked, unzipped into the files directory and linked under the
 * given root. Progress and outcome are emitted as SubPackageStatus values on an Observable
 * delivered on the main thread.
 */
package com.bilibili.lib.fasthybrid.packages.game

import android.content.Context
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.BaseScriptInfo
import com.bilibili.lib.fasthybrid.packages.PackageEntry
import com.bilibili.lib.fasthybrid.packages.PackageLoader2
import com.bilibili.lib.fasthybrid.packages.PackageProvider
import com.bilibili.lib.fasthybrid.packages.SAConfig
import com.bilibili.lib.fasthybrid.packages.SubPackageStatus
import com.bilibili.lib.fasthybrid.packages.exceptions.FileOperationException
import com.bilibili.lib.fasthybrid.packages.exceptions.SubPackageException
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.createSymlink
import com.bilibili.lib.fasthybrid.utils.fileMd5
import com.bilibili.lib.fasthybrid.utils.md5
import com.bilibili.lib.fasthybrid.utils.unzipAndDelete
import com.bilibili.lib.fasthybrid.utils.downloader.DownloadManager
import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest
import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadListener2
import app.player.ErrorLogger2
import app.player.HandlerFactory
import app.player.TimeLog
import rx.Emitter
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

object GamePackageLoader : PackageProvider {

    override fun getPackageInfo(
        context: Context,
        appInfo: AppInfo,
        jumpParam: JumpParam,
        baseScriptInfo: BaseScriptInfo
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        // PackageLoader2 supplies the resolved entry and the infos; the second lambda argument is
        // ignored, and loadGamePackage turns the entry into the package info.
        return PackageLoader2.loadPackageSingle(appInfo, jumpParam, baseScriptInfo) {
                entry, _, _appInfo, _baseScriptInfo ->
            loadGamePackage(entry, _appInfo, _baseScriptInfo)
        }
    }

    override fun getBaseScriptInfo(context: Context, forceReload: Boolean): Single<BaseScriptInfo> {
        // The fetched pair is destructured into the framework entry and its temp directory;
        // entry!! throws if the fetch produced no entry.
        return PackageLoader2.fetchBaseScript(context, forceReload).map { (entry, tempDirFile) ->
            val baseScriptInfo = BaseScriptInfo(appScriptStr = String(), svcScriptStr = String(),
                basePath = tempDirFile.absolutePath, baseFrameworkPkg = entry!!)
            // Both script strings stay empty; only basePath and the framework entry carry data for
            // games.
            baseScriptInfo
        }
    }

    private fun loadGamePackage(
        entry: PackageEntry,
        appInfo: AppInfo,
        baseScriptInfo: BaseScriptInfo
    ): Pair<AppPackageInfo, Map<String, String>> {
        // 检查基础文件
        val timeLog = TimeLog("time_trace", "GamePackageManagerReadDir")
        // All three required files must sit directly in the package directory; each missing one
        // throws FILE_NOT_EXISTS with the entry attached, checked in the order js, config, shell.
        val pkgInfoDir = File(entry.path)
        val gameJs = File(pkgInfoDir, "game.js")
        val gameConfig = File(pkgInfoDir, "game.json")
        val gameShell = File(pkgInfoDir, "shell.game.html")
        if (!gameJs.exists()) {
            throw FileOperationException(
                code = FileOperationException.FILE_NOT_EXISTS,
                msg = "gameJs file not exist",
                t = null,
                packageEntry = entry
            )
        }
        if (!gameConfig.exists()) {
            throw FileOperationException(
                code = FileOperationException.FILE_NOT_EXISTS,
                msg = "gameConfig file not exist",
                t = null,
                packageEntry = entry
            )
        }
        if (!gameShell.exists()) {
            throw FileOperationException(
                code = FileOperationException.FILE_NOT_EXISTS,
                msg = "gameShell file not exist",
                t = null,
                packageEntry = entry
            )
        }
        timeLog.addSplit("endAssert")
        // Read failures and parse failures are told apart by code, FILE_READ_ERROR versus
        // FILE_NOT_JSON, and both are logged before rethrowing.
        val configStr = try {
            gameConfig.readText()
        } catch (e: Exception) {
            ErrorLogger2.log(e)
            throw FileOperationException(
                code = FileOperationException.FILE_READ_ERROR,
                msg = "read game.json fail",
                t = e,
                packageEntry = entry
            )
        }
        timeLog.addSplit("readApp.json")
        val gameConfigRoot = try {
            JSON.parseObject(configStr, GameConfig::class.java)
        } catch (e: Exception) {
            ErrorLogger2.log(e)
            throw FileOperationException(
                code = FileOperationException.FILE_NOT_JSON,
                msg = "game.json format invalid",
                t = e,
                packageEntry = entry
            )
        }
        timeLog.addSplit("parseApp.json")
        // Verification runs before any directory is created, so an invalid config leaves the base
        // path untouched.
        gameConfigRoot.verifyConfig()
        timeLog.addSplit("verifyApp.json")
        // 创建路径
        val appDir = File(baseScriptInfo.basePath)
        val subPackages = gameConfigRoot.subpackages
        for (gsp in subPackages) {
            // A root or name containing a ".." segment could escape appDir, so the whole load
            // fails before any subpackage directory is made.
            if (hasParentSegment(gsp.root) || hasParentSegment(gsp.name)) {
                throw FileOperationException(
                    code = FileOperationException.FILE_NOT_JSON,
                    msg = "game.json subpackage path invalid",
                    t = null,
                    packageEntry = entry
                )
            }
            // For a file subpackage only the parent directory is created; e.g. root "sub/a.js"
            // gives "sub", and root "a.js" gives "" so the path is just appDir plus a slash.
            var dir = if (gsp.isDirectory) {
                gsp.root
            } else {
                val index = gsp.root.lastIndexOf("/")
                if (index >= 0) gsp.root.substring(0, index) else ""
            }
            dir = appDir.absolutePath + "/$dir"
            val file = File(dir)
            // These directories must exist before the linking loop, because an existing directory
            // there makes that loop descend into it instead of linking it whole. Subpackage files
            // can then be placed beside the main package's files.
            if (!file.exists()) {
                file.mkdirs()
            }
        }
        // 软链
        val fileList = pkgInfoDir.list()
        // Each top-level entry of the package is placed under appDir with the same name: as one
        // symlink, or merged into an existing directory.
        for (path in fileList) {
            val targetPath = appDir.absolutePath + "/" + path
            val targetFile = File(targetPath)
            if (targetFile.exists() && targetFile.isDirectory) {
                val sourcePath = pkgInfoDir.absolutePath + "/$path"
                val sourceFile = File(sourcePath)
                linkDirectoryFiles(targetFile, sourceFile, entry)
            } else {
                try {
                    createSymlink(pkgInfoDir.absolutePath + "/$path", appDir.absolutePath + "/$path")
                } catch (e: Exception) {
                    // The failing entry is attached so the error can be traced to this package;
                    // other exception types pass through unchanged.
                    if (e is FileOperationException) {
                        e.packageEntry = entry
                    }
                    throw e
                }
            }
        }
        timeLog.addSplit("linkFiles")
        timeLog.printSplits()
        // The timings of the check, read, parse, verify and link steps are reported together with
        // the package and base framework versions; a missing framework version is sent as an empty
        // string.
        SmallAppReporter.reportTimeLog("launchApp", "readPackage", timeLog, appInfo.clientID, false, kv = *arrayOf(
            "modVer", entry.version,
            "baseModVer", baseScriptInfo.baseFrameworkPkg?.version.orEmpty()
        ))
        val sConfig = SAConfig.getDefault()
        val appPkgInfo = AppPackageInfo(baseScriptInfo, entry, appInfo, sConfig, gameConfigRoot, false)
        // Games return no subpackage mapping here; subpackages are fetched later through
        // downloadSubPackage.
        val subAppPackages = emptyMap<String, String>()
        return Pair(appPkgInfo, subAppPackages)
    }

    /**
     * Recurses while the target already has a directory of the same name. Anything else, including
     * a file already at the target, is handed straight to createSymlink.
     */
    private fun linkDirectoryFiles(targetDir: File, sourceDir: File, appPackage: PackageEntry) {
        for (file in sourceDir.listFiles()) {
            val path = file.name
            val targetFile = File(targetDir, path)
            if (targetFile.exists() && targetFile.isDirectory) {
                linkDirectoryFiles(targetFile, file, appPackage)
            } else {
                try {
                    createSymlink(file.absolutePath, targetFile.absolutePath)
                } catch (e: Exception) {
                    if (e is FileOperationException) {
                        e.packageEntry = appPackage
                    }
                    throw e
                }
            }
        }
    }


    /**
     * 下载 & 处理 game subpackage
     */

    private val asyncDownloadProcessor by lazy {
        // Created on first use and shared by every subpackage download of this object.
        DownloadManager(2, HandlerFactory.create(3))
    }

    /**
     * 下载并处理 game subpackage
     * 1. 本地已有 .success.flag 标记的分包直接链接到主包相应目录，否则进入下一步；
     * 2. 清空本地目录并下载压缩包；
     * 3. 下载完成后校验 md5 并解压缩，成功后生成 .success.flag 标记；
     * 4. 链接文件夹和文件到主包相应目录。
     */
    fun downloadSubPackage(
        rootPath: String,
        appInfo: AppInfo,
        gameSubPackage: GameSubPackage
    ): Observable<SubPackageStatus> {
        // The work runs on the io scheduler and statuses arrive on the main thread. Each path ends
        // with onCompleted, and failures are sent as a state 3 status rather than as onError.
        return Observable.create<SubPackageStatus>({ emitter ->
            var expectedLength: Long = 0
            // The same ".." check as in loadGamePackage; the rejected subpackage is reported with
            // code 3001 and nothing is touched on disk.
            if (hasParentSegment(gameSubPackage.name) || hasParentSegment(gameSubPackage.root)) {
                emitter.onNext(SubPackageStatus(
                    state = 3,
                    subPackage = gameSubPackage,
                    t = SubPackageException(3001, "subpackage path invalid"),
                    progress = 0
                ))
                emitter.onCompleted()
                return@create
            }
            var appContext = BiliContext.application()!!
            // The zip goes to the cache directory, while the unzipped files live in the files
            // directory under the same relative path.
            var (cacheDir, localDir) = ensureSubPackageDirs(appContext, appInfo.typedAppId, gameSubPackage)
            var tmpZipFile = File(cacheDir, "${gameSubPackage.name.md5()}.zip")
            // The flag name includes the subpackage md5, so a subpackage whose md5 changes finds
            // no flag and is downloaded again.
            var successFlag = File(localDir, "${gameSubPackage.md5}.success.flag")
            if (!successFlag.exists()) { // 本地没有分包
                // Clears any partial unzip or outdated flag, so a later flag can only refer to the
                // current contents.
                FileIo.cleanDirectory(localDir)
                val client = object: DownloadListener2 {
                    // This callback is where the zip is checked, unzipped and linked. On success
                    // it emits a final progress status at 100 and then state 1; any exception
                    // becomes a state 3 status instead.
                    override fun onStart(requests: DownloadRequest) {
                        try {
                            verifyAndUnzipSubPackage(gameSubPackage.md5, tmpZipFile, localDir)
                            val targetPath = File(rootPath + "/${gameSubPackage.root}").absolutePath
                            copySubPackageFiles(localDir, rootPath, targetPath, gameSubPackage)
                            emitter.onNext(SubPackageStatus(
                                state = 0,
                                subPackage = gameSubPackage,
                                t = null,
                                progress = 100,
                                totalBytesWritten = expectedLength,
                                totalBytesExpectedToWrite = expectedLength
                            ))
                            emitter.onNext(SubPackageStatus(
                                state = 1,
                                subPackage = gameSubPackage,
                                progress = 100
                            ))
                            emitter.onCompleted()
                        } catch (e: Exception) {
                            emitter.onNext(SubPackageStatus(
                                state = 3,
                                subPackage = gameSubPackage,
                                t = e,
                                progress = 0
                            ))
                            emitter.onCompleted()
                        }
                    }

                    // A download failure becomes a state 3 status whose exception carries the
                    // downloader's code and message.
                    override fun onFailure(requests: DownloadRequest, code: Int, message: String?) {
                        emitter.onNext(
                            SubPackageStatus(
                                state = 3,
                                subPackage = gameSubPackage,
                                t = (Exception("code: $code, $message")),
                                progress = 0
                            )
                        )
                        emitter.onCompleted()
                    }

                    override fun onProgress(request: DownloadRequest, totalLen: Long, downloadedLen: Long, progress: Int, speed: Long) {
                        expectedLength = totalLen
                        emitter.onNext(
                            SubPackageStatus(
                                state = 0,
                                subPackage = gameSubPackage,
                                progress = progress,
                                totalBytesWritten = downloadedLen,
                                totalBytesExpectedToWrite = totalLen,
                                t = null
                            )
                        )
                    }

                    override fun isCancelled(): Boolean {
                        return false
                    }
                }
                // forceDownload and deleteOnFailure are set on the request, and the zip is written
                // to tmpZipFile, the same file later verified and unzipped.
                val downloadRequests = DownloadRequest(gameSubPackage.url)
                        .forceDownload(true)
                        .listener(client)
                        .destFile(tmpZipFile)
                        .deleteOnFailure(true)
                // Unsubscribing from the Observable cancels the queued or running download.
                emitter.setCancellation {
                    downloadRequests.cancel()
                }
                asyncDownloadProcessor.enqueue(downloadRequests)
            } else { // 得到本地路径
                // Cached path: the success flag exists, so the files are only relinked and state 2
                // is emitted; a linking failure emits state 3 and stops there.
                try {
                    val targetPath = File(rootPath + "/${gameSubPackage.root}").absolutePath
                    copySubPackageFiles(localDir, rootPath, targetPath, gameSubPackage)
                } catch (e: Exception) {
                    emitter.onNext(SubPackageStatus(
                        state = 3,
                        subPackage = gameSubPackage,
                        t = e,
                        progress = 0
                    ))
                    emitter.onCompleted()
                    return@create
                }
                emitter.onNext(SubPackageStatus(
                    state = 2,
                    subPackage = gameSubPackage,
                    progress = 100
                ))
                emitter.onCompleted()
            }
        }, Emitter.BackpressureMode.LATEST)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The md5 must match exactly as a string. The zip is unzipped into the local directory and
     * then deleted; the success flag is written only after unzipping succeeds. Codes: 3002 for a
     * wrong md5, 3003 for an unzip failure.
     */
    private fun verifyAndUnzipSubPackage(md5: String, subPackageZip: File, targetLocalPath: File) {
        val md5Downloaded = subPackageZip.fileMd5()
        if (md5Downloaded == md5) {
            try {
                subPackageZip.unzipAndDelete(targetLocalPath)
            } catch (e: Exception) {
                throw SubPackageException(3003, "unzip fail", e)
            }
            File(targetLocalPath, "$md5.success.flag").createNewFile()
            return
        }
        throw SubPackageException(3002, "md5 incorrect")
    }

    private fun copySubPackageFiles(sourcePath: File, rootDir: String, targetPath: String, gsp: GameSubPackage) {
        val pathList = sourcePath.list()
        for (path in pathList) {
            // The success flag stays in the local directory and is never linked into the game
            // tree.
            if (!path.endsWith(".success.flag")) {
                try {
                    // A directory subpackage links each unzipped entry under targetPath by name; a
                    // file subpackage links the entry directly at targetPath.
                    val truncateTgPath = if (gsp.isDirectory) "$targetPath/$path" else targetPath
                    val tf = File(truncateTgPath)
                    // Anything already at the link location is deleted first, so the new link can
                    // be created there.
                    if (tf.exists()) {
                        tf.delete()
                    }
                    createSymlink(sourcePath.absolutePath + "/" + path, truncateTgPath)
                } catch (e: Exception) {
                    throw e
                }
            }
        }
        // Whether the subpackage is usable is checked after linking: for a directory, gsp.entry
        // resolved against rootDir must exist; for a file, targetPath itself must exist. Either
        // failure throws code 3001.
        if (gsp.isDirectory) {
            val entryFile = File(rootDir, gsp.entry)
            if (!entryFile.exists()) {
                throw SubPackageException(3001, "entry lose")
            }
        } else {
            val enrtyFile = File(targetPath)
            if (!enrtyFile.exists()) {
                throw SubPackageException(3001, "entry lose")
            }
        }
    }

    private fun hasParentSegment(path: String): Boolean {
        // Splits on both slash kinds, so "a\..\b" counts as having a parent segment while "a..b"
        // does not.
        return path.split('/', '\\').any { it == ".." }
    }

    /**
     * Creates both directories if they are missing and returns them as a pair, cache directory
     * first, then files directory.
     */
    private fun ensureSubPackageDirs(appContext: Context, typedAppId: String, gsp: GameSubPackage): Pair<File, File> {
        val cacheRoot = appContext.cacheDir
        val cacheDir = File(cacheRoot, "smallapp-subpacakge/$typedAppId/${gsp.name}")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val fileRoot = appContext.filesDir
        val localDir = File(fileRoot, "smallapp-subpacakge/$typedAppId/${gsp.name}")
        if (!localDir.exists()) {
            localDir.mkdirs()
        }
        return Pair(cacheDir, localDir)
    }
}
