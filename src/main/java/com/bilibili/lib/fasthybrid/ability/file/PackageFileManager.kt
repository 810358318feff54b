package com.bilibili.lib.fasthybrid.ability.file

import android.net.Uri
import android.os.Environment
import app.player.ErrorReporter2
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.AppType
import com.bilibili.lib.fasthybrid.utils.normalizePath
import java.io.File
import java.io.FileNotFoundException
import tv.danmaku.android.log.BLog

class PackageFileManager constructor(private val packageInfo: AppPackageInfo) {

    companion object {
        var appDataDirName = "AppData"
            private set
        var cacheDirName = "cache"
            private set
        var usrDirName = "usr"
            private set
        var tempDirName = "temp"
            private set

        // 文件名前缀
        var storePrefix = "store_"
            private set
        var tempPrefix = "temp_"
            private set


        var lockFileSuffix = ".tmp.lock"
            private set

        //私有目录配额限制，100M
        private const val defaultLimit = 100 * (1 shl 20).toLong()
        //下载文件大小，默认50M
        private var defaultDownloadSize = 50 * (1 shl 20).toLong()
        // 普通应用默认配额，10M
        private var normalAppSizeLimit = 10 * (1 shl 20).toLong()
        // 游戏应用默认配额，50M
        private var gameAppSizeLimit = 50 * (1 shl 20).toLong()

        /** The hosts of the blfile paths: the saved files' (the cache), the user's files and the temporary ones. */
        fun blfileHost() = cacheDirName

        fun usrHost() = usrDirName

        fun tempHost() = tempDirName

    }

    /**
     * 标识是否需要去清除 {@code usr}目录下的多余文件
     * @see [com.bilibili.lib.fasthybrid.ability.file.PackageFileManager.deleteLockFiles]
     */
    private var needsLockCleanup = true
    /**
     * When the application context is missing, the exception is caught and this is null.
     */
    private val downloadRootDir: String? by lazy {
        try {
            BiliContext.application()!!.cacheDir.absolutePath + "/smallapp/appsDownload"
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Computed once per instance, so the directory is created only on the first read.
     */
    val downloadTempDir: String by lazy {
        File("$downloadRootDir/${packageInfo.appInfo.getTypedAppId()}/temp")
            .run {
                if (!exists()) {
                    FileIo.forceMkdir(this)
                }
                absolutePath
            }
    }
    val packageRootDir: String by lazy {
        packageInfo.baseScriptInfo.rootPath
    }
    /**
     * 存储应用中数据地址
     */
    private val appDataDir: String by lazy {
        "${BiliContext.application()!!.filesDir.absolutePath}/smallapp/$appDataDirName/${packageInfo.appInfo.getTypedAppId()}"
    }
    private val extraData = mutableMapOf<String, Any>()

    init {
        ensureCacheDir()
        clearTempDir()
    }

    /**
     * Returns false only when creating the missing directory throws; the error is reported rather
     * than rethrown.
     */
    private fun ensureCacheDir(): Boolean {
        val f = File(appDataDir)
        if (!f.exists()) {
            try {
                FileIo.forceMkdir(f)
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                return false
            }
        }
        return true
    }

    fun clearTempDir() {
        try {
            with(File(downloadTempDir)) {
                if (exists()) {
                    deleteRecursively()
                }
            }
        } catch (e: Exception) {
            BLog.e("fastHybrid", e.message)
        }
    }

    fun getExpectedDownloadSize(): Long {
        // A size of 0 from the app info means none was given, so the 50 MiB default is used.
        return packageInfo.appInfo.getDownloadFileSize().takeIf { it != 0L } ?: defaultDownloadSize
    }

    /**
     * Normal and game apps use the app's total file size when it is non-zero, else 10 MiB or 50
     * MiB; inner apps are limited only by free device storage.
     */
    private fun getQuotaForType(type: AppType): Long {
        return when (type) {
            AppType.GameApp -> packageInfo.appInfo.getTotalFileSize().takeIf { it != 0L } ?: gameAppSizeLimit
            AppType.NormalApp -> packageInfo.appInfo.getTotalFileSize().takeIf { it != 0L } ?: normalAppSizeLimit
            AppType.InnerApp -> getFreeDataSpace()
        }
    }

    private fun getFreeDataSpace(): Long {
        // Keeps 1 MiB of the data partition's free space in reserve.
        return Environment.getDataDirectory().freeSpace - 1 * (1 shl 20).toLong()
    }

    /**
     * Walks the tree depth-first and deletes only regular files whose absolute path ends with
     * lockFileSuffix; directories are kept.
     */
    private fun deleteLockFiles(file: File) {
        when {
            !file.exists() -> {
                BLog.e("fastHybrid", "deleteLockFiles: file not exists: ${file.absolutePath}")
            }
            file.isFile -> {
                if (file.absolutePath.endsWith(lockFileSuffix)) {
                    BLog.d("fastHybrid", "deleteLockFiles: delete file : ${file.absolutePath}")
                    file.delete()
                }
            }
            else -> {
                file.listFiles()?.forEach { subFile ->
                    deleteLockFiles(subFile)
                }
            }
        }
    }

    /**
     * Creates any missing cache and usr folders, then returns quota minus their summed size,
     * floored at 0. Example: a NormalApp with total size 0 gets 10 MiB; with 3 MiB in cache and 2
     * MiB in usr the result is 5 MiB.
     */
    fun getRemainingQuota(mid: Long, type: AppType): Long {
        val cacheDir = File("${appRootDir(mid)}${File.separator}$cacheDirName")
        val usrDir = File("${appRootDir(mid)}${File.separator}$usrDirName")
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        if (!usrDir.exists()) {
            usrDir.mkdir()
        }
        // Lock-file cleanup runs only on the first call for each instance, so later calls skip the
        // extra tree walk.
        if (needsLockCleanup) {
            deleteLockFiles(usrDir)
            needsLockCleanup = false
        }
        val cacheDirSize = getDirSize(cacheDir)
        val userDirSize = getDirSize(usrDir)
        //理论上不会小于0，但保险起见
        var sauceLimit = getQuotaForType(type) - (cacheDirSize + userDirSize)
        if (sauceLimit <= 0) {
            sauceLimit = 0
        }
        return sauceLimit
    }

    /**
     * Each user id gets its own folder under the app data directory.
     */
    fun appRootDir(mid: Long): String {
        return "$appDataDir${File.separator}$mid"
    }

    /**
     * Sums file lengths recursively; any exception is reported and the total gathered so far is
     * returned.
     */
    private fun getDirSize(f: File): Long {
        var size: Long = 0
        try {
            for (subFile in f.listFiles()) {
                size += if (subFile.isDirectory) getDirSize(subFile) else subFile.length()
            }
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
        return size
    }

    /**
     * 将包内相对路径映射成解压后文件绝对路径
     */
    fun resolvePackagePath(relaPath: String): String {
        return File(packageRootDir, relaPath).absolutePath
    }

    /**
     * 将协议路径映射成绝对路径。
     * eg: blfile://usr/text.png => /data/.../AppData/.../1234/usr/text.png
     */
    fun resolveProtocolPath(protocolPath: String, mid: Long): String {
        // 处理协议路径
        val uri = Uri.parse(protocolPath)
        // Only the blfile scheme is accepted, and only the usr, cache and temp hosts; any other
        // input throws InvalidPathException.
        if (uri.scheme != "blfile") {
            throw InvalidPathException(protocolPath, "$protocolPath is invalid path.")
        }
        val rootDir = when (uri.host) {
            usrDirName, cacheDirName -> "${appRootDir(mid)}${File.separator}${uri.host}"
            tempDirName -> {
                downloadTempDir
            }
            else -> {
                throw InvalidPathException(protocolPath, "$protocolPath is invalid path.")
            }
        }

        return (normalizePath("$rootDir${uri.path}")
            ?.takeIf { it.startsWith(rootDir) }
            ?: throw InvalidPathException(protocolPath, "$protocolPath is invalid path."))
    }

    fun toProtocolPath(absPath: String, mid: Long): String? {
        val rootDir = appRootDir(mid)
        return if (absPath.startsWith(rootDir)) {
            return "blfile:/${absPath.substring(rootDir.length, absPath.length)}"
        } else {
            null
        }
    }

    /**
     * 判断是否为 blfile://usr 目录下的协议路径
     */
    fun isUsrProtocolPath(protocolPath: String): Boolean {
        val prefix = "blfile://$usrDirName"
        return protocolPath.startsWith(prefix) && protocolPath.length > prefix.length
    }

    /**
     * 确保协议路径的 host 对应的目录存在
     */
    fun ensureHostDir(protocolPath: String, mid: Long): Boolean {
        // Resolving just scheme and host gives the host's root folder, which is created when
        // missing; an invalid scheme or host still throws.
        val uri = Uri.parse(protocolPath)
        var str = resolveProtocolPath("${uri.scheme}://${uri.host}", mid)
        val f = File(str)
        return if (!f.exists()) {
            try {
                FileIo.forceMkdir(f)
            } catch (e: Exception) {
                return false
            }
            true
        } else {
            true
        }
    }


    fun replaceHost(srcPath: String, targetHost: String): String {
        var path = srcPath
        if (targetHost.isNotEmpty()) {
            val uri = Uri.parse(path)
            path = uri.buildUpon().authority(targetHost).toString()
        }
        return path
    }


    /**
     * Allowed remote URLs: http or https, one word-character label, then .cdn.example and any
     * path.
     */
    private val cdnUrlRegex = Regex("^http[s]?://\\w+\\.cdn\\.example/.*")

    fun isUnderPackageRoot(p: String): Boolean {
        // Trailing separators are trimmed and a separator is required after the root, so a sibling
        // such as root + "2" does not count as inside.
        val root = packageRootDir.trimEnd(File.separatorChar)
        return p == root || p.startsWith(root + File.separator)
    }

    /**
     * 将路径解析为已存在文件的绝对路径；http 地址不在允许的 CDN 上时返回 null
     *
     * @param path 完整文件名或相对路径
     */
    fun resolveExistingFile(path: String?): String? {
        // Null or empty gives null; http URLs pass only if they match cdnUrlRegex; blfile paths
        // resolve for the signed-in user or id 0.
        return if (path.isNullOrEmpty()) {
            null
        } else if (path.startsWith("http")) {
            path.takeIf { cdnUrlRegex.matches(it) }
        } else if (path.startsWith("blfile")) {
            val requestedFile = File(resolveProtocolPath(path, PassportManager.getUserIdOrZero()))
            if (requestedFile.isFile && requestedFile.exists()) {
                requestedFile.absolutePath
            } else {
                throw FileNotFoundException()
            }
        } else {
            // Relative paths must name an existing regular file whose normalized path is inside
            // the package root; the unnormalized absolute path is returned, and failures throw
            // FileNotFoundException.
            val requestedFile = File(packageRootDir, path)
            if (requestedFile.isFile && requestedFile.exists()) {
                normalizePath(requestedFile.absolutePath)
                    ?.takeIf { isUnderPackageRoot(it) }
                    ?.run { requestedFile.absolutePath }
                    ?: throw FileNotFoundException()
            } else {
                throw FileNotFoundException()
            }
        }
    }

    /**
     * Unlike resolveExistingFile, this never checks that the file exists and passes every http URL
     * through; a relative path outside the package root gives null instead of throwing.
     */
    fun resolveFilePath(path: String?): String? {
        return if (path.isNullOrEmpty()) {
            null
        } else if (path.startsWith("http")) {
            path
        } else if (path.startsWith("blfile")) {
            resolveProtocolPath(path, PassportManager.getUserIdOrZero())
        } else {
            val requestedFile = File(packageRootDir, path)
            normalizePath(requestedFile.absolutePath)
                ?.takeIf { isUnderPackageRoot(it) }
                ?.run { File(packageRootDir, path).absolutePath }
        }
    }
}
