/*
 * Picks the shared base resources and loads each small app's package for the hybrid runtime,
 * wrapping the work in RxJava 1 Singles. fetchBaseScript chooses a base package once per process
 * from a local import, a downloaded package or the bundled assets zip. It copies that package into
 * a fixed base directory and hands each caller a fresh directory of symlinks to it.
 * loadPackageSingle sends an AppInfo down a debug, dev/pre or production path, and every path ends
 * by passing a PackageEntry to the caller's parseDir function. A shared set of dirty entries holds
 * packages that failed to parse or were marked, so lookups skip them and download again until
 * retries run out. init must run before createBaseAndTempDirs or logMessage, because both read
 * appContext.
 */
package com.bilibili.lib.fasthybrid.packages

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.player.TimeLog
import app.player.ErrorLogger2
import app.player.ToastUtils
import com.alibaba.fastjson.JSON
import com.bilibili.base.MainThread2
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.exceptions.FileOperationException
import com.bilibili.lib.fasthybrid.packages.exceptions.PackageLoadException
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.createSymlink
import com.bilibili.lib.fasthybrid.utils.unzipStream
import com.bilibili.lib.fasthybrid.packages.game.GamePackageLoader
import com.bilibili.lib.fasthybrid.packages.demo.DebugPackageProvider
import java.io.File
import java.util.Collections
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import rx.Completable
import rx.Single
import rx.SingleSubscriber
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers
import tv.danmaku.android.log.BLog

/**
 * Holds its state for the whole process: the chosen base source, the dirty set and the application
 * context are shared by every caller.
 */
internal object PackageLoader2 {
    /**
     * This is the same PackageLoader object that the app-package code calls directly;
     * base-resource lookups and silent updates go through it as a PackageRepository.
     */
    private val downloader: PackageRepository = PackageLoader
    /**
     * Starts as NoBaseSource and is replaced on the first successful fetchBaseScript; it never
     * goes back to NoBaseSource, so later calls skip selection and only build a new symlink
     * directory. It is written inside synchronized(this) in fetchBaseScript.
     */
    private var baseSource: BaseSource = BaseSource.NoBaseSource

    /**
     * compareAndSet lets only one caller run the one-time cleanup and JSON warm-up, even if
     * several threads arrive together.
     */
    private val initStarted: AtomicBoolean = AtomicBoolean(false)

    /**
     * Written from io threads and download callbacks, hence the synchronized wrapper; membership
     * uses PackageEntry's equals and hashCode. A dirty entry is treated as absent by
     * isPackageReady and PackageSubscriber until RetryDecider clears it.
     */
    private val dirtyEntries: MutableSet<PackageEntry> = Collections.synchronizedSet(mutableSetOf<PackageEntry>())

    private var initialized = false
    private lateinit var appContext: Context
    /**
     * Only the first call takes effect, so the first context's application context is the one
     * kept.
     */
    fun init(context: Context) {
        if (initialized) {
            return
        }
        initialized = true
        // appContext is lateinit, so createBaseAndTempDirs and logMessage throw
        // UninitializedPropertyAccessException if init was never called.
        appContext = context.applicationContext
    }

    fun getProdBaseSource(): PackageProvider = AppPackageLoader

    fun getGameBaseSource(): PackageProvider = GamePackageLoader

    /**
     * Starts a silent background refresh for each non-debug app; debug infos are skipped, since
     * this object serves them through DebugPackageProvider.
     */
    fun updatePackages(appInfos: List<AppInfo>) {
        for (info in appInfos) {
            if (!info.isDebugInfo()) {
                PackageLoader.updateSilently(info.getGroupName(), info.getResName())
            }
        }
    }

    /**
     * Runs its body once per process. It removes leftover "apptemp_" directories under
     * filesDir/smallapp and every child of smallapp/appTempLinks, where createBaseAndTempDirs puts
     * per-launch symlink directories. Cleanup errors are logged and reported but not rethrown, so
     * base loading still goes on.
     */
    private fun clearStaleTempDirs(context: Context) {
        if (initStarted.compareAndSet(false, true)) {
            //预先解析示例配置，预热fastjson
            try {
                // The parsed objects are thrown away; a parse failure is only logged and never
                // stops the cleanup below.
                JSON.parseObject("""
        {
            "pages": [
                {
                    "path": "/pages/xxxxx",
                    "onReachBottomDistance": 100
                },
                {
                    "path": "/pages/oooooo",
                    "hasNavigationBar": true,
                    "navigationBarTitleText": "qwerqwer",
                    "navigationBarBackgroundColor": "#254212",
                    "navigationBarTextStyle": "black",
                    "backgroundColor": "#123412",
                    "enablePullDownRefresh": false
                },
                {
                    "path": "/pages/hfghfg",
                    "navigationBarTitleText": "nftghn",
                    "enablePullDownRefresh": false,
                    "enableScrollEvent": true,
                    "onReachBottomDistance": 4300
                }
            ],
            "window": {
                "navigationBarTitleText": "452",
                "navigationBarBackgroundColor": "#ffbbcc",
                "navigationBarTextStyle": "white",
                "backgroundColor": "#aaaaaa",
                "enablePullDownRefresh": false,
                "onReachBottomDistance": 10900
            },
            "tabBar": {
                "color": "#434343",
                "selectedColor": "#657698",
                "backgroundColor": "#ececec",
                "borderStyle": "black",
                "position": "top",
                "list": [
                    {
                        "pagePath": "/pages/xxxxx",
                        "text": "uikmuy",
                        "iconPath": "/static/tabBar/iburve.png",
                        "selectedIconPath": "/static/tabBar/vr8.jpg"
                    },
                    {
                        "pagePath": "/pages/oooooo",
                        "text": "tabBar",
                        "iconPath": "/static/tabBar/htyruj.png",
                        "selectedIconPath": "/static/tabBar/j54.png"
                    }
                ]
            },
            "networkTimeout": {
                "request": 5234,
                "downloadFile": 5432
            },
            "debug": true,
            "navigateToMiniProgramAppIdList": [
                "rseg34",
                "g35g"
            ],
            "version": "0.0.1"
        }
    """, SAConfigOriginal::class.java)
                JSON.parseObject("""
        {
            "appId": "bili324f234r",
            "vAppId": "",
            "name": "fgwqeg",
            "nickName": "rgwgwe",
            "logo": "http://img.example/gewrgg.png",
            "mid": 5325234,
            "companyName": "gsdgbwer",
            "buildType": 0,
            "packageUrl": null,
            "version": "0.8.86",
            "type": 0,
            "origin": 0,
            "engineType": 0,
            "request": ["^https://api-abc.ccc.me.*"],
            "socket": null,
            "uploadFile": ["^https://api-abc.ccc.me.*"],
            "downloadFile": null,
            "business": ["^https://api-abc.ccc.me.*"],
            "backupUrl": null,
            "abilityBlockList": null,
            "downloadFileSize": 0,
            "totalFileSize": 0,
            "groupName": "mall",
            "resName": "bilif43f34fgsdsg",
            "build": 18
        }
    """, AppInfo::class.java)
            } catch (tr: Throwable) {
                ErrorLogger2.logError(tr)
            }
            BLog.d("fastHybrid", "first start, clear old temp dir")
            // fetchBaseScript calls this before createBaseAndTempDirs inside the same lock, so the
            // temp directory made for the current call can never be deleted here.
            try {
                val smallapp = File(context.filesDir, "smallapp")
                if (smallapp.exists() && smallapp.isDirectory) {
                    //要删除的旧临时目录
                    smallapp.listFiles().forEach {
                        if (it.name.startsWith("apptemp_")) {
                            deleteTempDir(it.absolutePath)
                        }
                    }
                }
                val tempDir = File(context.filesDir, "smallapp/appTempLinks")
                if (tempDir.exists() && tempDir.isDirectory) {
                    //上次未清理的软链目录
                    tempDir.listFiles().forEach {
                        deleteTempDir(it.absolutePath)
                    }
                }
                BLog.d("fastHybrid", "clear missed tempDir")
            } catch (ex: Exception) {
                ErrorLogger2.logError(ex)
                SmallAppReporter.reportEvent("loadBaseResource",
                        "clearTempDir", msg = ex.message)
            }
        }
    }

    /**
     * Returns a lazy Single whose work runs on the subscriber's scheduler. The pair holds the
     * chosen base entry and a new temp directory of symlinks. If copyBaseFromAssets throws, the
     * error reaches the subscriber and baseSource stays NoBaseSource, so the next call tries
     * selection again.
     */
    fun fetchBaseScript(context: Context, refresh: Boolean): Single<Pair<PackageEntry?, File>> {
        return Single.fromCallable {
            BLog.d("fastHybrid", "start BaseScript fetch : " + System.currentTimeMillis())
            // The lock serializes base selection, copying into the single shared base directory
            // and temp-dir creation, so two launches never write base files at the same time.
            synchronized(this) {
                val time = TimeLog("time_trace", "getBaseDir")
                this.clearStaleTempDirs(context)
                time.addSplit("clearTempDir")
                val (baseDir, tempDir) = createBaseAndTempDirs()
                // The chosen name is used both for the online lookup and in the LocalBaseSource
                // entries; the local-import branch below always uses "sa-baseres".
                val baseResName = if (HybridEnv.DebugConfig.testBaseRes()) {
                    "test-sa-baseres"
                } else {
                    "sa-baseres"
                }
                if (baseSource == BaseSource.NoBaseSource) {
                    // A local import in filesDir/temp_base is accepted only with at least three
                    // entries. The directory is created empty when missing, which gives null and
                    // so falls through to the assets copy.
                    val entry = if (HybridEnv.DebugConfig.localBaseRes()) {
                        val baseSourceDir = File(context.filesDir, "/temp_base")
                        if (!baseSourceDir.exists()) {
                            baseSourceDir.mkdirs()
                        }
                        val baseSourceFiles = baseSourceDir.listFiles()
                        if (baseSourceFiles != null && baseSourceFiles.size >= 3) {
                            logMessage("当前使用baseRes：本地导入")
                            PackageEntry("mall", "sa-baseres", baseSourceDir.absolutePath)
                        } else {
                            null
                        }
                    } else {
                        try {
                            // A lookup failure is reported and treated as "no package", so startup
                            // falls back to assets instead of failing.
                            downloader.findPackage("mall", baseResName)
                        } catch (e: Exception) {
                            SmallAppReporter.reportEvent("loadBaseResource", "loadBase",
                                    msg = "get online base fail " + e.message)
                            ErrorLogger2.logError(e)
                            null
                        }
                    }
                    SmallAppReporter.reportSuccessRate("baseModLoad", entry != null)
                    if (entry != null) {
                        try {
                            BLog.d("fastHybrid", "copy base : ${entry.path}")
                            // The base directory is emptied first so files from an earlier base do
                            // not mix with the new copy.
                            FileIo.cleanDirectory(baseDir)
                            FileIo.copyDirectory(File(entry.path), baseDir)
                            logMessage("当前使用baseRes：${baseResName}, 版本：${entry.version}")
                            baseSource = BaseSource.OnlineBaseSource(entry)
                        } catch (e: Exception) {
                            SmallAppReporter.reportEvent("loadBaseResource", "loadBase",
                                    msg = "copy online base fail " + e.message,
                                    kv = *arrayOf("modVer", entry.version))
                            // A failed copy may leave part of the online files behind; the assets
                            // zip is unzipped into the same directory, and the source is recorded
                            // as local.
                            copyBaseFromAssets(context, baseDir)
                            logMessage("当前使用baseRes：local, 版本：null")
                            baseSource = BaseSource.LocalBaseSource(PackageEntry("mall",
                                    baseResName, baseDir.absolutePath))
                        }
                    } else {
                        // No online base exists yet, so a silent download is started for a later
                        // launch while this launch uses the bundled assets.
                        downloader.updateSilently("mall", baseResName, false)
                        logMessage("当前使用baseRes：local, 版本：null，建议等待5s后重启app以使线上Base生效")
                        copyBaseFromAssets(context, baseDir)
                        baseSource = BaseSource.LocalBaseSource(PackageEntry("mall",
                                baseResName, baseDir.absolutePath))
                    }
                }
                time.addSplit("fetchBase")

                // Each top-level entry of the base directory gets a same-named symlink in the new
                // temp directory. For example, base/app.js is linked as
                // appTempLinks/10004321/app.js, so every caller has its own directory pointing at
                // the shared files.
                baseDir.list().forEach {
                    val file = File(baseDir, it)
                    val fromPath = file.absolutePath
                    val toPath = tempDir.absolutePath + "/" + file.name
                    createSymlink(fromPath, toPath)
                }
                time.addSplit("symlink")
                time.addSplit("end")
                SmallAppReporter.reportTimeLog("loadBaseResource", "loadBase", time)
                BLog.d("fastHybrid", "${tempDir.exists()} end BaseScript fetch : " + System.currentTimeMillis())
                // For LocalBaseSource the returned entry's path is the base directory itself; for
                // an online source it is the downloaded package path.
                Pair(baseSource.entry, tempDir)
            }
        }
    }

    /**
     * random.nextInt(10000000) gives 0..9999999, so adding 10000000 always yields an eight-digit
     * name in 10000000..19999999; for example, 4321 becomes 10004321. The loop draws again until
     * the name is unused. The base directory is fixed and reused across calls; it is created only
     * when missing.
     */
    fun createBaseAndTempDirs(): Pair<File, File> {
        var tempFolder: File
        val filesDir = appContext.filesDir
        do {
            tempFolder = File(filesDir, "smallapp/appTempLinks/${random.nextInt(10000000) + 10000000}")
        } while (tempFolder.exists())
        // Either directory failing to be created throws FileOperationException with
        // FILE_CREATE_ERROR, which RetryDecider treats as not worth retrying.
        if (!tempFolder.mkdirs()) {
            throw FileOperationException(FileOperationException.FILE_CREATE_ERROR, "can not create tempDir")
        }
        val baseDir = File(filesDir, "smallapp/base")
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            throw FileOperationException(FileOperationException.FILE_CREATE_ERROR, "can not create base file dir")
        }
        return Pair(baseDir, tempFolder)
    }

    private fun logMessage(message: String) {
        // Toasts appear only in debug builds; they are posted to the main thread because
        // fetchBaseScript can run on a background thread.
        if (HybridEnv.isDebugApp) {
            MainThread2.postToMainThread {
                ToastUtils.showShort(appContext, message)
            }
        }
    }

    /**
     * Exceptions from opening or unzipping appbase.zip are not caught here and reach the caller.
     */
    private fun copyBaseFromAssets(context: Context, dir: File) {
        BLog.d("fastHybrid", "use base in asset")
        val inStream = context.assets.open("appbase.zip")
        unzipStream(inStream, dir)
    }

    private fun deleteTempDir(path: String?) {
        // A null path is ignored; a failed delete is logged, reported and warned about but never
        // thrown, so one stuck directory does not stop cleaning the rest.
        path ?: return
        try {
            FileIo.deleteDirectory(File(path))
        } catch (ex: Exception) {
            ErrorLogger2.logError(ex)
            SmallAppReporter.reportException(ex, "deleteTempDir")
            BLog.w("fastHybrid", "deleteTempDir fail " + ex.message)
        }
    }

    /**
     * 判断对应的小程序Package是否已经准备好（即本地已有或debug模式下调试包已构建完成）
     */
    fun isPackageReady(appInfo: AppInfo, jumpParam: JumpParam): Boolean {
        var info: PackageEntry? = null
        // A debug app with a demo download URL always reports not ready, because that path always
        // downloads; without one, it is ready if DebugPackageProvider holds a built package.
        if (appInfo.isDebugInfo()) {
            if (TextUtils.isEmpty(jumpParam.demoDownloadUrl)) {
                info = DebugPackageProvider.findPackage(appInfo.getTypedAppId(), appInfo.getVAppId())
            }
        } else if (HybridEnv.AppIdUtils.hasNoBuildPrefix(appInfo.getClientID())) {
            val groupName = appInfo.getGroupName()
            val resName = appInfo.getResName()
            try {
                info = PackageLoader.findPackage(groupName, resName)
                // A dirty entry counts as not ready, which matches PackageSubscriber skipping it
                // and downloading again.
                if (info != null && dirtyEntries.contains(info)) {
                    info = null
                }
            } catch (ex: Exception) {
                SmallAppReporter.reportException(ex, "fastHybrid_getPackageInfo")
                ErrorLogger2.logError(ex)
                info = null
            }
        }
        return info != null
    }

    /**
     * 将AppInfo对应的本地包标记为脏包
     */
    fun markPackageDirty(appInfo: AppInfo) {
        // Runs the lookup on the io scheduler without waiting; success is ignored and errors go to
        // DirtyErrorLogger. Because marking is asynchronous, a call to isPackageReady right after
        // this may still see the entry as clean.
        Completable.fromAction(DirtyEntryMarker(appInfo))
                .subscribeOn(Schedulers.io())
                .subscribe(Action0 {}, DirtyErrorLogger(appInfo))
    }

    /**
     * Used only by createBaseAndTempDirs to name temp directories.
     */
    private val random = Random()

    /**
     * entry is null only for NoBaseSource; fetchBaseScript compares against that singleton with ==
     * to decide whether selection still has to run.
     */
    sealed class BaseSource(val entry: PackageEntry?) {
        object NoBaseSource : BaseSource(null)

        // 本地assets中的base
        class LocalBaseSource(entry: PackageEntry) : BaseSource(entry)

        // 下载或导入的base
        class OnlineBaseSource(entry: PackageEntry) : BaseSource(entry)
    }

    /**
     * 加载package包的包装
     */
    fun loadPackageSingle(appInfo: AppInfo,
                                  jumpParam: JumpParam,
                                  baseScriptInfo: BaseScriptInfo,
                                  parseDir: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>)
            : Single<Pair<AppPackageInfo, Map<String, String>>> {
        val packageSingle: Single<Pair<AppPackageInfo, Map<String, String>>>
        // Debug infos go to the debug path, client ids with a build prefix (dev/pre) load from
        // their packageUrl, and all others use the production path with retries.
        if (appInfo.isDebugInfo()) {
            packageSingle = loadDebugPackage(
                appInfo, jumpParam, baseScriptInfo, parseDir
            )
        } else if (!HybridEnv.AppIdUtils.hasNoBuildPrefix(appInfo.getClientID())) {
            //dev/pre环境appId
            packageSingle = loadDevPackage(
                appInfo, jumpParam, baseScriptInfo, parseDir
            )
        } else {
            packageSingle = loadPackageWithRetry(
                appInfo, jumpParam, baseScriptInfo, parseDir
            )
        }
        return packageSingle
    }

    private fun loadDebugPackage(appInfo: AppInfo,
                                 jumpParam: JumpParam,
                                 baseScriptInfo: BaseScriptInfo,
                                 parseDir: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        var packageSingle: Single<Pair<AppPackageInfo, Map<String, String>>>
        // With no demo URL, the latest locally built debug package is used; otherwise the package
        // is downloaded from the demo URL.
        if (TextUtils.isEmpty(jumpParam.demoDownloadUrl)) {
            val time = TimeLog("time_trace", "getDebugPackage")

            // This error is reported every time this branch runs, even when a local debug package
            // is then found.
            SmallAppReporter.reportError("getDebugPackageInfo",
                "open debug app without downloadUrl")
            try {
                val latestDebugInfo = DebugPackageProvider
                    .findPackage(appInfo.getTypedAppId(), appInfo.getVAppId())
                if (latestDebugInfo == null) {
                    // A missing debug package turns into a PackageLoadException with code -1,
                    // wrapped with a two-second delay, instead of a thrown exception.
                    packageSingle = Single.error<Pair<AppPackageInfo, Map<String, String>>>(PackageLoadException(-1, "empty download url to download debug package")).delay(2, TimeUnit.SECONDS)
                } else {
                    time.addSplit("loadSync")
                    time.addSplit("end")
                    // The time log is reported before parsing, so it measures only the package
                    // lookup.
                    SmallAppReporter.reportTimeLog("launchApp",
                        "loadAppPackage", time,
                            jumpParam.id, kv = *arrayOf("modVer", latestDebugInfo.version,
                            "baseModVer", baseScriptInfo.baseFrameworkPkg.version ?: ""))
                    // Parsing is deferred until subscription and runs on the subscriber's thread.
                    packageSingle = Single.fromCallable(DebugParseTask(
                            parseDir,
                            latestDebugInfo,
                            jumpParam,
                            appInfo,
                            baseScriptInfo
                    ))
                }
            } catch (ex: Exception) {
                packageSingle = Single.error<Pair<AppPackageInfo, Map<String, String>>>(ex).delay(2, TimeUnit.SECONDS)
            }
        } else {
            // TextUtils.isEmpty returned false, which also rules out null, so the !! cannot fail
            // here.
            packageSingle = loadManualPackage(jumpParam.demoDownloadUrl!!,
                appInfo, jumpParam, baseScriptInfo, parseDir)
        }
        return packageSingle
    }


    private fun loadDevPackage(appInfo: AppInfo,
                               jumpParam: JumpParam,
                               baseScriptInfo: BaseScriptInfo,
                               parseDir: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        val packageSingle: Single<Pair<AppPackageInfo, Map<String, String>>>
        // Without a packageUrl there is nothing to download, so the Single errors with code -1
        // after the same two-second delay used on the debug path.
        if (TextUtils.isEmpty(appInfo.getPackageUrl())) {
            SmallAppReporter.reportError("getPreDevPackageInfo",
                "open dev/pre app without packageUrl")
            packageSingle =
                Single.error<Pair<AppPackageInfo, Map<String, String>>>(PackageLoadException(
                    -1,
                    "open dev/pre app without packageUrl"
                )).delay(
                    2,
                    TimeUnit.SECONDS
                )
        } else {
            packageSingle = loadManualPackage(
                appInfo.getPackageUrl()!!, appInfo, jumpParam, baseScriptInfo, parseDir
            )
        }
        return packageSingle
    }

    private fun loadManualPackage(packageUrl: String,
                                  appInfo: AppInfo,
                                  jumpParam: JumpParam,
                                  baseScriptInfo: BaseScriptInfo,
                                  parseDir: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        // The timer starts before the download; ManualDownloadListener adds the final splits and
        // reports it when the package arrives.
        val time = TimeLog("time_trace", "manualDownloadPackage")

        val extra = Bundle()
        // The URL goes to DebugPackageProvider only through this Bundle under the "url" key.
        extra.putString("url", packageUrl)
        // Single.create runs ManualDownloadSubscriber on every subscription, so each subscribe
        // starts a new download; this path has no retry.
        return Single.create(ManualDownloadSubscriber(
            appInfo,
            jumpParam,
            time,
            baseScriptInfo,
            parseDir,
            extra
        ))
    }

    private fun loadPackageWithRetry(appInfo: AppInfo,
                                     jumpParam: JumpParam,
                                     baseScriptInfo: BaseScriptInfo,
                                     parseDir: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        // Each retry subscribes again and so reruns PackageSubscriber from the start. An entry
        // that failed to parse is dirty by then, so the retry skips it and downloads instead;
        // RetryDecider limits how many times this happens.
        return Single.create(PackageSubscriber(
            jumpParam,
            appInfo,
            baseScriptInfo,
            parseDir
        )).retry(RetryDecider(
            appInfo
        ))
    }

    /**
     * Adapts parseDir to a Callable for Single.fromCallable; parse errors are reported and then
     * rethrown so the Single ends with the same exception.
     */
    internal class DebugParseTask(
            private val function: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>,
            private val entry: PackageEntry,
            private val param: JumpParam,
            private val info: AppInfo,
            private val info1: BaseScriptInfo
    ) : Callable<Pair<AppPackageInfo, Map<String, String>>> {
        override fun call(): Pair<AppPackageInfo, Map<String, String>> {
            return runDebugParse()
        }

        fun runDebugParse(): Pair<AppPackageInfo, Map<String, String>> {
            val pair = try {
                function(entry, param, info, info1)
            } catch (e: Exception) {
                SmallAppReporter.reportEvent("launchApp", "readPackage", param.id,
                    "debug download parseDir fail " + e.message,
                    kv = *arrayOf("modVer", entry.version, "pagePath", param.pagePath)
                )
                throw e
            }
            BLog.d("fastHybrid", "end debug Package fetch : " + System.currentTimeMillis())
            return pair
        }
    }

    /**
     * Production load: it uses the local package when one exists and is not dirty, and otherwise
     * downloads through PackageLoader.loadPackage. Either way, a parse failure marks the entry
     * dirty before the error is signalled.
     */
    internal class PackageSubscriber(
            private val param: JumpParam,
            private val info: AppInfo,
            private val info1: BaseScriptInfo,
            private val function: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>
    ) : Single.OnSubscribe<Pair<AppPackageInfo, Map<String, String>>> {
        override fun call(subscriber: SingleSubscriber<in Pair<AppPackageInfo, Map<String, String>>>) {
            fetchPackage(subscriber)
        }
        fun fetchPackage(subscriber: SingleSubscriber<in Pair<AppPackageInfo, Map<String, String>>>) {
            SmallAppReporter.recordNode(param.id, "getPackage")
            val time = TimeLog("time_trace", "getPackage")
            var entry: PackageEntry? = null
            val groupName = info.getGroupName()
            val resName = info.getResName()
            var dirty = false
            try {
                entry = PackageLoader.findPackage(groupName, resName)
                // A dirty hit is treated as a miss, and the flag is passed as the last argument of
                // loadPackage.
                if (entry != null && dirtyEntries.contains(entry)) {
                    entry = null
                    dirty = true
                }
            } catch (ex: Exception) {
                SmallAppReporter.reportException(ex, "fastHybrid_getPackageInfo")
                ErrorLogger2.logError(ex)
                entry = null
                // A lookup exception is a plain miss, not a dirty one, so loadPackage gets false.
                dirty = false
            }
            SmallAppReporter.reportSuccessRate("packageLocally", entry != null, param.id)
            if (entry != null) {
                SmallAppReporter.recordNode(param.id, "gotPackage")
                SmallAppReporter.reportSuccessRate("packageLoad", true, param.id)
                try {
                    time.addSplit("loadSync")
                    time.addSplit("end")
                    SmallAppReporter.reportTimeLog("launchApp",
                        "loadAppPackage", time, param.id, kv = *arrayOf("modVer", entry.version,
                            "baseModVer", info1.baseFrameworkPkg.version ?: ""))
                    // parseDir runs synchronously inside subscribe; the silent update below is
                    // triggered only after a successful parse has been delivered.
                    subscriber.onSuccess(
                        function(
                            entry!!,
                            param,
                            info,
                            info1
                        )
                    )
                    PackageLoader.updateSilently(groupName, resName)
                } catch (ex: Exception) {
                    // The entry is marked dirty before onError, so the resubscribe started by
                    // retry skips this copy and downloads it again.
                    dirtyEntries.add(entry!!)
                    SmallAppReporter.reportEvent(
                            "launchApp",
                            "readPackage",
                            param.id,
                            "download parseDir fail " + ex.message,
                            kv = *arrayOf("modVer", entry.version, "pagePath", param.pagePath)
                    )
                    subscriber.onError(ex)
                }

            } else {
                BLog.d("fastHybrid", "start Package fetch : " + System.currentTimeMillis())
                // Download results arrive through the listener callbacks; exactly one of onError
                // or onLoaded ends the Single.
                PackageLoader.loadPackage(groupName, resName, Bundle(), object : PackageListener {
                    private var active = false
                    override fun isActive(): Boolean {
                        return active
                    }

                    override fun onStart(entry: PackageEntry) {}

                    // The downloader's code is wrapped in a PackageLoadException; since that is
                    // not a FileOperationException, RetryDecider retries it.
                    override fun onError(request: PackageEntry, code: Int, msg: String) {
                        SmallAppReporter.reportSuccessRate("packageLoad", false, param.id)
                        SmallAppReporter.reportEvent("launchApp",
                            "loadAppPackage", msg = msg,
                            cid = param.id, kv = *arrayOf("modVer", request.version,
                            "code", code.toString(),
                            "pageUrl", param.pagePath))
                        subscriber.onError(PackageLoadException(code,
                            "downloader manager load fail: " + msg))
                    }

                    override fun onLoaded(request: PackageEntry) {
                        SmallAppReporter.reportSuccessRate("packageLoad", true, param.id)
                        SmallAppReporter.recordNode(param.id, "gotRPackage")
                        time.addSplit("loadAsync")
                        time.addSplit("end")
                        SmallAppReporter.reportTimeLog("launchApp",
                            "loadAppPackage", time, param.id, kv = *arrayOf("modVer", request.version,
                                "baseModVer", info1.baseFrameworkPkg.version ?: ""))
                        // The downloaded package is parsed inside the callback, on whatever thread
                        // the loader uses to call onLoaded.
                        val pair = try {
                            function(
                                request,
                                param,
                                info,
                                info1
                            )
                        } catch (e: Exception) {
                            // The fresh download is marked dirty too, so a retry downloads it
                            // again instead of reusing a copy that failed to parse.
                            dirtyEntries.add(request)
                            SmallAppReporter.reportEvent(
                                    "launchApp",
                                    "readPackage",
                                    param.id,
                                    "download parseDir fail " + e.message,
                                    kv = *arrayOf("modVer", request.version, "pagePath", param.pagePath)
                            )
                            subscriber.onError(e)
                            return
                        }
                        subscriber.onSuccess(pair)

                        BLog.d("fastHybrid", "end Package fetch : " + System.currentTimeMillis())
                    }
                }, dirty)
            }
        }
    }

    /**
     * Predicate for Single.retry: it receives the number of failed attempts and the error, and
     * returns whether to subscribe again.
     */
    internal class RetryDecider(private val info: AppInfo) : Func2<Int, Throwable, Boolean> {
        override fun call(integer: Int, e: Throwable): Boolean {
            return shouldRetry(integer, e)
        }

        /**
         * Only a FileOperationException with SYMLINK_ERROR or FILE_CREATE_ERROR stops at once.
         * Other errors retry while the count is below 3; RxJava counts from 1, so failures 1 and 2
         * resubscribe and the third ends the Single with that error.
         */
        fun shouldRetry(integer: Int, e: Throwable): Boolean {
            //解压、创建文件失败不重试，其余错误最多重试3次
            if (e !is FileOperationException
                || (e.code != FileOperationException.SYMLINK_ERROR
                        && e.code != FileOperationException.FILE_CREATE_ERROR)
            ) {
                if (integer < 3) {
                    return true
                } else {
                    //重试耗尽，清除该包的脏包标记
                    SmallAppReporter.reportError(
                        "package_load_fail", "remove dirtyPackageEntries when complete fail " +
                            "${info.getGroupName()}_${info.getResName()} "
                    )
                    // Kotlin's removeAll with a predicate walks the set's iterator, which the
                    // synchronizedSet wrapper does not lock by itself, so the set's own lock is
                    // held. Removing the marks after retries run out lets a later launch try the
                    // local package again; fatal file errors leave the marks in place.
                    synchronized(dirtyEntries) {
                        dirtyEntries.removeAll { entry ->
                            entry.bizId == info.getResName() && entry.groupId == info.getGroupName()
                        }
                    }
                }
            }
            return false
        }
    }

    /**
     * Carries the request inputs for ManualDownloadListener; time is shared with it so the splits
     * end up in one log.
     */
    internal class ManualDownloadSubscriber(
            val info: AppInfo,
            val param: JumpParam,
            val time: TimeLog,
            val info1: BaseScriptInfo,
            val function: (PackageEntry, JumpParam, AppInfo, BaseScriptInfo) -> Pair<AppPackageInfo, Map<String, String>>,
            val bundle: Bundle
    ) : Single.OnSubscribe<Pair<AppPackageInfo, Map<String, String>>> {
        override fun call(subscriber: SingleSubscriber<in Pair<AppPackageInfo, Map<String, String>>>) {
            fetchManually(subscriber)
        }

        fun fetchManually(subscriber: SingleSubscriber<in Pair<AppPackageInfo, Map<String, String>>>) {
            BLog.d("fastHybrid", "start manual Package fetch : " + System.currentTimeMillis())
            val listener = ManualDownloadListener(this, subscriber)
            // Unsubscribing the Single sets the listener's cancelled flag, which the listener
            // reports from isActive and the subscription reports from isUnsubscribed.
            subscriber.add(ManualDownloadSubscription(listener))
            DebugPackageProvider.downloadPackage(info.getTypedAppId(), info.getVAppId(),
                bundle, listener, true)
        }
    }

    /**
     * Ends a manual download Single: a download error or parse error goes to onError, and a parsed
     * package goes to onSuccess.
     */
    internal class ManualDownloadListener(
        private val owner: ManualDownloadSubscriber,
        private val subscriber: SingleSubscriber<in Pair<AppPackageInfo, Map<String, String>>>
    ) :
            PackageListener {
        private var cancelled = false

        fun setCancelled(c: Boolean) {
            this.cancelled = c
        }

        override fun isActive(): Boolean {
            return cancelled
        }

        override fun onStart(entry: PackageEntry) {}

        /**
         * There is no retry on the manual path, so a download error ends the launch; the report
         * uses the app's client id, not the jump id.
         */
        override fun onError(request: PackageEntry, code: Int, msg: String) {
            SmallAppReporter.reportEvent("launchApp",
                "loadAppPackage", msg = msg,
                cid = owner.info.getClientID(), kv = *arrayOf("modVer", request.version,
                "code", code.toString(),
                "pagePath", owner.param.pagePath))
            subscriber.onError(
                PackageLoadException(
                    code,
                    "downloader manager load fail: " + msg
                )
            )
        }

        /**
         * Unlike the production path, a parse failure here does not mark anything dirty, because
         * each subscription downloads again anyway.
         */
        override fun onLoaded(request: PackageEntry) {
            owner.time.addSplit("loadAsync")
            owner.time.addSplit("end")
            SmallAppReporter.reportTimeLog("launchApp",
                "loadAppPackage", owner.time, owner.param.id, kv = *arrayOf("modVer",
                        request.version,
                        "baseModVer", owner.info1.baseFrameworkPkg.version ?: ""))
            val pair = try {
                owner.function(
                    request,
                    owner.param,
                    owner.info,
                    owner.info1
                )
            } catch (ex: Exception) {
                SmallAppReporter.reportEvent(
                    "launchApp",
                    "readPackage",
                    owner.param.id,
                    "manual download parseDir fail " + ex.message,
                    kv = *arrayOf("modVer", request.version, "pagePath", owner.param.pagePath)
                )
                subscriber.onError(ex)
                return
            }
            subscriber.onSuccess(pair)

            BLog.d(
                "fastHybrid",
                "end manual Package fetch : " + System.currentTimeMillis()
            )
        }

    }

    /**
     * Links RxJava unsubscription to the listener's flag; it holds no other state.
     */
    internal class ManualDownloadSubscription(private val listener: ManualDownloadListener) :
            Subscription {
        override fun unsubscribe() {
            listener.setCancelled(true)
        }

        override fun isUnsubscribed(): Boolean {
            return listener.isActive()
        }
    }

    /**
     * Runs on an io thread. An empty resName is skipped, only a package found locally can be
     * marked, and a lookup error is logged and leaves nothing marked.
     */
    internal class DirtyEntryMarker(private val info: AppInfo) : Action0 {
        override fun call() {
            val resName = info.getResName()
            if (!TextUtils.isEmpty(resName)) {
                var entry: PackageEntry? = null
                try {
                    entry = PackageLoader.findPackage(info.getGroupName(), resName)
                } catch (ex: Exception) {
                    ErrorLogger2.logError(ex)
                    entry = null
                }
                if (entry != null) {
                    dirtyEntries.add(entry)
                }
            }
        }
    }

    /**
     * Receives errors from the marking Completable and reports them with the app's client id;
     * nothing is retried.
     */
    internal class DirtyErrorLogger(private val info: AppInfo) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            logDirtyError(throwable)
        }

        fun logDirtyError(throwable: Throwable) {
            SmallAppReporter.reportEvent("launchApp", "markPackageDirty",
                cid = info.getClientID(), msg = throwable.message)
        }
    }
}
