package com.bilibili.lib.fasthybrid.packages.demo

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.player.ErrorReporter2
import app.player.HandlerFactory
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.packages.PackageEntry
import com.bilibili.lib.fasthybrid.packages.PackageListener
import com.bilibili.lib.fasthybrid.packages.PackageRepository
import com.bilibili.lib.fasthybrid.utils.downloader.DownloadProcessorImpl
import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest
import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadCallback
import com.bilibili.lib.fasthybrid.utils.unzip
import java.io.File
import tv.danmaku.android.log.BLog

/**
 * Serves debug packages that are downloaded and unpacked into a local "smallappdebug" directory.
 */
object DebugPackageProvider : PackageRepository {

    /**
     * Resolved from BiliContext on first use; the !! makes any member that touches context throw
     * if no application is registered yet.
     */
    private val context: Context by lazy {
        BiliContext.getApplication()!!
    }

    /**
     * Built lazily on the first downloadPackage call, then shared by every later download.
     */
    private val asyncDownloadProcessor: DownloadProcessorImpl by lazy {
        DownloadProcessorImpl(2, HandlerFactory.create(3))
    }

    /**
     * Does nothing here; debug packages change only through downloadPackage.
     */
    override fun updateSilently(groupId: String, bizId: String, force: Boolean) {}

    /**
     * Resolves the highest-numbered version directory for this groupId and bizId under
     * filesDir/smallappdebug, and wraps its absolute path in a PackageEntry.
     */
    override fun findPackage(groupId: String, bizId: String): PackageEntry? {
        val file = getAppDebugDir(context)
        // getAppDebugDir has already tried mkdir, so reaching this throw means the directory could
        // not be created.
        if (!file.exists()) {
            throw IllegalStateException("app path can not create!!")
        }
        val findVersionDir = findVersionDir(file, groupId, bizId)
        // Null when no version matches, when the latest lacks the release flag, or when that entry
        // is not a directory.
        return if (findVersionDir == null || !findVersionDir.exists() || !findVersionDir.isDirectory) {
            null
        } else PackageEntry(groupId, bizId, findVersionDir.absolutePath)
    }

    /**
     * The zip goes to cacheDir/smallappdebug/<groupId>_<bizId>.zip; for example groupId "g" and
     * bizId "b" give "g_b.zip". The unpacked result lives under filesDir, and the download runs
     * asynchronously on asyncDownloadProcessor.
     */
    fun downloadPackage(groupId: String, bizId: String, extraInfo: Bundle, listener: PackageListener, force: Boolean) {
        val url = extraInfo.getString("url")
        val cacheFilePath = getCacheDebugDir(context).absolutePath + "/" + groupId + "_" + bizId + ".zip"
        val downloadFile = File(cacheFilePath)
        // Removes any zip left from an earlier run before the new request writes to the same path.
        if (downloadFile.exists()) {
            downloadFile.delete()
        }
        // Progress and error callbacks get this path-less entry because no version directory
        // exists yet.
        val entry = PackageEntry(groupId, bizId, null)
        val request = DownloadRequest(url).setOverwrite(true).setListener(object : DownloadCallback {

            // Unpacks request.destFile into a fresh version directory, writes the release flag,
            // deletes lower versions and the zip, then reports the new path through onLoaded. When
            // listener.isActive() returns true between steps, the method returns with no further
            // callback. Any exception is reported and passed to onError with code 100.
            override fun onStart(request: DownloadRequest) {
                BLog.d("DebugPackageDownloader", "true __ " + downloadFile.exists() + " __ " + downloadFile.length())
                val newVersionDir: File
                try {
                    val downloadZipFile = request.destFile
                    val appRootDir = getAppDebugDir(context)
                    newVersionDir = createVersionDir(groupId, bizId, appRootDir)
                    downloadZipFile.unzip(newVersionDir)
                    if (listener.isActive()) {
                        return
                    }
                    // The flag is written only after unzip completes, so findVersionDir treats a
                    // directory without it as unusable.
                    markReleaseSuccess(newVersionDir)
                    if (listener.isActive()) {
                        return
                    }
                    // Older versions are deleted only after the new one is flagged, so a failure
                    // before this point leaves them on disk.
                    cleanOldVersions(newVersionDir, appRootDir)
                    FileIo.deleteQuietly(downloadZipFile)
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                    listener.onError(entry, 100, e.message ?: "unknown")
                    return
                }
                listener.onLoaded(PackageEntry(groupId, bizId, newVersionDir.absolutePath))
            }

            override fun onFailure(request: DownloadRequest?, code: Int, msg: String?) {
                BLog.d("DebugPackageDownloader", code.toString() + " __ " + msg)
                listener.onError(entry, code, msg ?: "unknown")
            }

            // The download's cancellation state is taken directly from listener.isActive().
            override fun isCancelled(): Boolean {
                return listener.isActive()
            }

            override fun onProgress(request: DownloadRequest, offset: Long, total: Long, percent: Int, speed: Long) {
                BLog.d("DebugPackageDownloader", percent.toString() + " : " + request.url)
                listener.onProgress(entry, percent)
            }

        }).setDestPath(cacheFilePath).setAsync(true)
        asyncDownloadProcessor.submit(request)
    }

    private fun markReleaseSuccess(newVersionDir: File) {
        // The presence of this empty file marks a version directory as fully unpacked;
        // isReleaseSuccess checks only that it exists.
        val file = File(newVersionDir, "release_success.flag")
        file.createNewFile()
    }

    private fun isReleaseSuccess(newVersionDir: File): Boolean {
        val file = File(newVersionDir, "release_success.flag")
        return file.exists()
    }

    private fun getAppDebugDir(context: Context): File {
        val appPath = context.filesDir
        val appRootDir = File(appPath, "smallappdebug")
        if (!appRootDir.exists()) {
            appRootDir.mkdir()
        }
        return appRootDir
    }

    private fun getCacheDebugDir(context: Context): File {
        val cachePath = context.cacheDir
        val cacheRootDir = File(cachePath, "smallappdebug")
        if (!cacheRootDir.exists()) {
            // Uses mkdirs here, unlike getAppDebugDir, so missing parent directories are also
            // created.
            cacheRootDir.mkdirs()
        }
        return cacheRootDir
    }

    // Version directories are named "<groupId>[_<bizId>]-<version>"; creates the next one.
    private fun createVersionDir(groupId: String, bizId: String, rootDir: File): File {
        // listFiles returns null when the path is not a readable directory; that case is handled
        // as an empty listing.
        val files = rootDir.listFiles() ?: arrayOf()
        var latestVersion = 0
        var latestVersionDir: File? = null
        var prefix = groupId
        // For groupId "g" and bizId "b" the prefix is "g_b"; with an empty bizId it is just "g".
        if (!TextUtils.isEmpty(bizId)) {
            prefix += "_$bizId"
        }
        for (file in files) {
            val name = file.name
            if (name.startsWith(prefix)) {
                val index = name.lastIndexOf("-")
                // Parses the text after the last '-'; "g_b-3" gives 3. A matching name with a
                // non-numeric suffix makes parseInt throw NumberFormatException, which
                // downloadPackage's catch turns into onError.
                val version = Integer.parseInt(name.substring(index + 1))
                if (latestVersionDir == null || version > latestVersion) {
                    latestVersionDir = file
                    latestVersion = version
                }
            }
        }
        // When nothing matches, the result is "g_b-0"; when the latest is "g_b-3", it is "g_b-4".
        latestVersionDir = if (latestVersionDir == null) {
            File(rootDir, "$prefix-0")
        } else {
            File(rootDir, "$prefix-${latestVersion + 1}")
        }
        latestVersionDir.mkdirs()
        return latestVersionDir
    }

    // Returns the latest version directory only if it was completely released.
    private fun findVersionDir(rootDir: File, groupId: String, bizId: String): File? {
        val files = rootDir.listFiles() ?: arrayOf()
        var latestVersion = 0
        var latestVersionDir: File? = null
        var prefix = groupId
        if (!TextUtils.isEmpty(bizId)) {
            prefix += "_$bizId"
        }
        for (file in files) {
            val name = file.name
            if (name.startsWith(prefix)) {
                val index = name.lastIndexOf("-")
                val version = Integer.parseInt(name.substring(index + 1))
                if (latestVersionDir == null || version > latestVersion) {
                    latestVersionDir = file
                    latestVersion = version
                }
            }
        }
        // A flagged older version is not used when a newer unflagged one exists.
        return if (latestVersionDir == null || isReleaseSuccess(latestVersionDir)) {
            latestVersionDir
        } else null
    }

    /**
     * Takes the prefix and version from the new directory's name; "g_b-4" gives prefix "g_b" and
     * version 4. It deletes each entry with that prefix and a lower version, keeping the new one
     * and any higher one.
     */
    private fun cleanOldVersions(newVersionDir: File, rootDir: File) {
        val name = newVersionDir.name
        val index = name.lastIndexOf("-")
        val version = Integer.parseInt(name.substring(index + 1))
        val prefix = name.substring(0, index)
        val files = rootDir.listFiles() ?: arrayOf()
        for (file in files) {
            val otherName = file.name
            if (otherName.startsWith(prefix)) {
                val otherIndex = otherName.lastIndexOf("-")
                val otherVersion = Integer.parseInt(otherName.substring(otherIndex + 1))
                if (otherVersion < version) {
                    FileIo.deleteDirectory(file)
                }
            }
        }
    }

}
