/*
 * Implements the downloadFile, createDownloadTask and abortDownloadTask bridge methods, which
 * fetch a URL that matches an allow-list into either a temp file or a user-protocol path.
 * invokeSync parses the JSON arguments, checks the URL, resolves any target path, then calls
 * startDownload. startDownload builds a DownloadRequest with headers and queues it on the shared
 * DownloadManager. FileDownloadListener passes download callbacks on to lambdas. For downloadFile,
 * results end the call through invoker.onCallEnd. For createDownloadTask, an id is returned at
 * once and success, fail and progress events follow through jsCoreHandler.deliverToPage.
 * downloadRequests maps task ids to requests so abortDownloadTask can cancel them, and release
 * clears that map, shuts down the downloader and empties the temp dir.
 */
package com.bilibili.lib.fasthybrid.ability.file

import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray
import app.player.NetworkMonitor
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileUtils
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.SATimeoutConfig
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.utils.downloader.DownloadManager
import com.bilibili.lib.fasthybrid.utils.downloader.DownloadRequest
import com.bilibili.lib.fasthybrid.utils.downloader.RetryPolicy
import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadListener2
import com.bilibili.lib.fasthybrid.utils.md5
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.net.HttpURLConnection

/**
 * downloadUrl holds regex patterns that a URL must match in full before any download starts, and
 * networkTimeout supplies the downloadFile timeout handed to RetryPolicy.
 */
class DownloadFileAbility(
    private val fileSystemManager: PackageFileManager,
    private val downloadUrl: List<String>,
    private val appInfo: AppInfo,
    private val jsCoreHandler: MessageReceiver,
    private val networkTimeout: SATimeoutConfig
) : HybridAbility {
    companion object {
        private const val DOWNLOAD_FILE_ABILITY = "downloadFile"
    }

    /**
     * Starts false and is only assigned in release, which sets it to true.
     */
    private var enabledFlag = false

    override fun isEnabled(): Boolean = enabledFlag
    /**
     * These three names are the branches of the when in invokeSync; DOWNLOAD_FILE_ABILITY is
     * "downloadFile".
     */
    override fun getMethodNames(): Array<String> = arrayOf(
        DOWNLOAD_FILE_ABILITY,
        "createDownloadTask",
        "abortDownloadTask"
    )

    /**
     * One downloader is shared by every task this ability starts; release shuts it down.
     */
    private val downloader: DownloadManager = DownloadManager(6)
    /**
     * Only createDownloadTask adds entries, keyed by request id. Entries leave only through
     * abortDownloadTask or the clear in release, so finished tasks stay mapped.
     */
    private val downloadRequests = SparseArray<DownloadRequest?>()

    override fun invokeSync(
        methodName: String,
        data: String?,
        callbackSig: String?,
        invoker: CallMonitor
    ): String? {
        // The invoker parameter still holds a strong reference for the whole call, so each
        // receiverRef.get()!! below gets it back.
        val receiverRef = WeakReference(invoker)
        // Parses data into a fastjson object; when this yields null the let block is skipped and
        // the method returns null.
        val value = BridgeArgs.parseTypedArg(
            methodName,
            data,
            callbackSig,
            receiverRef.get()!!,
            com.alibaba.fastjson.JSONObject::class.java
        )
        value?.let {
            when (methodName) {
                "createDownloadTask" -> {
                    // A missing key gives the string "null" through Kotlin's nullable toString,
                    // which is why filePath is later compared with "null".
                    val downloadUrl = it["url"].toString()
                    val filePath = it["filePath"].toString()

                    // A rejected URL first sends a fail event under the fixed id -119110120, then
                    // still returns code 0 with that same id, so the page receives the failure
                    // before it learns the id.
                    if (!isUrlAllowed(downloadUrl)) {
                        sendFailEvent(-119110120, 1100, "downloadFile scheme error")
                        return BridgeArgs.wrapResult(
                            JSONObject()
                                .put("id", -119110120),
                            0,
                            "downloadFile:ok"
                        ).toString()
                    }
                    // The header object is optional and defaults to an empty fastjson object, so
                    // startDownload normally gets a non-null headers value.
                    val headers = BridgeArgs.readFastJsonParam(
                        it,
                        "header",
                        com.alibaba.fastjson.JSONObject(),
                        methodName,
                        callbackSig,
                        receiverRef.get()!!,
                        optional = true
                    )
                    // Returns null both when no path was given and when the path was rejected; the
                    // check below tells the two apart, and for a rejection the fail event has
                    // already been sent.
                    val givenFile = resolveFileOrFail(
                        filePath
                    )
                    if (filePath.isNotEmpty() && filePath != "null" && givenFile == null) {
                        return BridgeArgs.wrapResult(
                            JSONObject()
                                .put("id", -119110120),
                            0,
                            "downloadFile:ok"
                        ).toString()
                    }
                    // An empty temp dir is reported with the same fixed id and the same "ok"
                    // result as a rejected URL.
                    val downloadTempDir = fileSystemManager.downloadTempDir
                    if (TextUtils.isEmpty(downloadTempDir)) {
                        sendFailEvent(-119110120, 1100, "downloadFile scheme error")
                        return BridgeArgs.wrapResult(
                            JSONObject()
                                .put("id", -119110120),
                            0,
                            "downloadFile:ok"
                        ).toString()
                    }
                    //去硬盘中下载
                    val requestInfo = startDownload(
                        downloadUrl,
                        downloadTempDir,
                        generateTempFilePath(downloadUrl),
                        givenFile,
                        headers,
                        { request, file, ->
                            if (file == null) {
                                // A null file is reported as a fail event with code 100 under the
                                // request's own id.
                                sendFailEvent(request!!.id, 100, "downloadFile: fail")
                            } else {
                                val url = Uri.parse(file.name)
                                    .buildUpon()
                                    .scheme("blfile")
                                    .authority(PackageFileManager.tempDirName)
                                    .build()
                                    .toString()

                                val info = JSONObject().put("statusCode", HttpURLConnection.HTTP_OK)
                                // When the caller named a target path, it gets that same path
                                // back; otherwise it gets the blfile temp URL.
                                if (givenFile != null) {
                                    info.put("filePath", filePath)
                                } else {
                                    info.put("tempFilePath", url)
                                }
                                // A final 100-percent progress event, built from the request's
                                // written and expected byte counts, is always sent just before
                                // success.
                                request?.let {
                                    sendProgressEvent(
                                        id = it.id,
                                        progress = 100,
                                        totalBytesWritten = it.writtenBytes,
                                        totalBytes = it.expectedBytes
                                    )
                                    sendSuccessEvent(it.id, info)
                                }
                            }
                        },
                        { request, code, msg ->
                            request?.let { sendFailEvent(it.id, code, msg) }
                        },
                        { request, totalBytesToWrite, totalBytesWritten, progress, totalBytesExpectedToWrite ->
                            if (totalBytesToWrite > 0) {
                                request?.let {
                                    sendProgressEvent(it.id, progress, totalBytesWritten, totalBytesToWrite)
                                }
                            }
                        }
                    )

                    // A negative id comes only from startDownload's offline branch. There the
                    // failure lambda got a null request and sent no event, so this 1100 result is
                    // the caller's only signal.
                    if (requestInfo.first >= 0) {
                        downloadRequests.put(requestInfo.first, requestInfo.second)
                        return BridgeArgs.wrapResult(JSONObject().put("id", requestInfo.first), 0, "downloadFile:ok").toString()
                    } else {
                        return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1100, "downloadFile:fail createDownloadTask failed").toString()
                    }
                }

                // Unlike createDownloadTask, this path ends the JS call through onCallEnd and
                // callbackSig, registers nothing in downloadRequests so it cannot be aborted, and
                // passes no progress lambda. Its failure lambda ignores the request, so the
                // offline case also reaches the callback.
                DOWNLOAD_FILE_ABILITY -> {
                    val downloadUrl = it["url"].toString()
                    val filePath = it["filePath"].toString()

                    // A rejected URL ends the call with code 1100 through the callback instead of
                    // sending a page event.
                    if (!isUrlAllowed(downloadUrl)) {
                        invoker.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                1100,
                                "downloadFile scheme error"
                            ), callbackSig
                        )
                        return null
                    }
                    val headers = BridgeArgs.readFastJsonParam(
                        it,
                        "header",
                        com.alibaba.fastjson.JSONObject(),
                        methodName,
                        callbackSig,
                        receiverRef.get()!!,
                        optional = true
                    )

                    // resolveFileForInvoker reports its own rejections through onCallEnd, so a
                    // null result for a real path only needs to return here.
                    val givenFile = resolveFileForInvoker(
                        filePath,
                        invoker, callbackSig
                    )
                    if (filePath.isNotEmpty() && filePath != "null" && givenFile == null) {
                        return null
                    }

                    // Without storage the call ends with 1100 and no download starts.
                    val downloadTempDir = fileSystemManager.downloadTempDir
                    if (TextUtils.isEmpty(downloadTempDir)) {
                        invoker.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                1100,
                                "downloadFile: fail cannot init storage on your device"
                            ), callbackSig
                        )
                        return null
                    }

                    //去硬盘中下载
                    startDownload(
                        downloadUrl,
                        downloadTempDir,
                        generateTempFilePath(downloadUrl),
                        givenFile,
                        headers,
                        { request, file, ->
                            if (file == null) {
                                // Completion without a file ends the call with code 100 and the
                                // message "downloadFile: ok".
                                invoker.onCallEnd(
                                    BridgeArgs.wrapResult(
                                        BridgeArgs.emptyObject,
                                        100,
                                        "downloadFile: ok"
                                    ), callbackSig
                                )
                            } else {
                                //向页面回传的参数
                                val url = Uri.parse(file.name)
                                    .buildUpon()
                                    .scheme("blfile")
                                    .authority(PackageFileManager.tempDirName)
                                    .build()
                                    .toString()

                                // Unlike the createDownloadTask success data, this result carries
                                // no statusCode, only filePath or tempFilePath.
                                val info = JSONObject()
                                if (givenFile != null) {
                                    info.put("filePath", filePath)
                                } else {
                                    info.put("tempFilePath", url)
                                }
                                invoker.onCallEnd(BridgeArgs.wrapResult(info, 0, "success"), callbackSig)
                            }
                        },
                        { request, code, msg ->
                            invoker.onCallEnd(
                                BridgeArgs.wrapResult(
                                    BridgeArgs.emptyObject,
                                    code,
                                    msg.toString()
                                ), callbackSig
                            )
                        })
                }

                "abortDownloadTask" -> {
                    // For an id with no stored request, the get yields null, the remove does
                    // nothing and the abort is still reported as successful.
                    val taskId = it.getInteger("id")
                    val request: DownloadRequest? = downloadRequests.get(taskId)
                    if (request != null) {
                        request.cancel()
                    }
                    downloadRequests.remove(taskId)
                    invoker.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            0,
                            "downloadFile: abort successful"
                        ), callbackSig
                    )
                }
                else -> Unit
            }
        }
        return null
    }


    /**
     * Clearing the map drops every task id without cancelling those requests, so later
     * abortDownloadTask calls find nothing. Queued work is left to downloader.shutdown and temp
     * files to clearTempDir.
     */
    override fun release() {
        super.release()
        enabledFlag = true
        downloadRequests.clear()
        downloader.shutdown()
        fileSystemManager.clearTempDir()
    }


    /**
     * 下载成功回调,下载结束后告诉js现在下载结束了
     */
    private fun sendSuccessEvent(id: Int, data: JSONObject) {
        // The page receives {type:"download", event:"success", id, data}, where id is the task id
        // returned by createDownloadTask.
        val obj = JSONObject()
            .put("type", "download")
            .put("event", "success")
            .put("id", id)
            .put("data", data)
        jsCoreHandler.deliverToPage(obj, "")
    }

    /**
     * 下载失败将错误信息告诉js.
     */
    private fun sendFailEvent(
        id: Int,
        errcode: Int?,
        msg: String?
    ): String? {
        // org.json put with a null value removes the key, so a null errcode or msg is left out of
        // data. The method always returns null.
        val obj = JSONObject()
            .put("type", "download")
            .put("event", "fail")
            .put("id", id)
            .put("data", JSONObject().put("code", errcode).put("msg", msg))
        jsCoreHandler.deliverToPage(obj, "")
        return null
    }

    /**
     * 当前进度 0到100;
     * 已经下载的总字节数;
     * 预期需要下载的总字节;
     */
    private fun sendProgressEvent(
        id: Int,
        progress: Int,
        totalBytesWritten: Long,
        totalBytes: Long
    ) {
        // Progress is between 0 and 100; totalBytesExpectedToWrite carries whichever total the
        // caller passes in.
        val obj = JSONObject()
            .put("type", "download")
            .put("event", "onProgressUpdate")
            .put("id", id)
            .put(
                "data",
                JSONObject().put("progress", progress).put("totalBytesWritten", totalBytesWritten)
                    .put("totalBytesExpectedToWrite", totalBytes)
            )
        jsCoreHandler.deliverToPage(obj, "")
    }

    private fun generateTempFilePath(url: String): String {
        val tempPath =
            PackageFileManager.tempPrefix + md5(url + SystemClock.elapsedRealtime())
        val uri = Uri.parse(url)
        val path = uri.path
        val extension = FileUtils.getExtension(path)
        return if (!TextUtils.isEmpty(extension)) {
            "$tempPath.$extension"
        } else tempPath
    }

    /**
     * Checks run in order: a protocol-path check, ensureHostDir for the current user id,
     * resolution to a real file, then the parent dir must exist and the target must not be a
     * directory. Each rejection ends the call with 1100 and returns null; an empty or "null" path
     * returns null silently.
     */
    private fun resolveFileForInvoker(
        filePath: String,
        invoker: CallMonitor,
        callbackSig: String?
    ): File? {
        if (filePath.isEmpty() || filePath == "null") return null

        // permission check
        if (!fileSystemManager.isUsrProtocolPath(filePath)) {
            invoker.onCallEnd(
                BridgeArgs.wrapResult(
                    BridgeArgs.emptyObject,
                    1100,
                    "downloadFile:fail permission denied, open $filePath"
                ), callbackSig
            )
            return null
        }
        // append user prefix
        fileSystemManager.ensureHostDir(
            filePath,
            PassportManager.getUserId()
        )
        // The real location depends on PassportManager.getUserId(), so the same protocol path maps
        // to different files for different users.
        val targetFile = File(fileSystemManager.resolveProtocolPath(filePath, PassportManager.getUserId()))
        val targetDir = targetFile.parentFile
        if (!targetDir.exists()) {
            invoker.onCallEnd(
                BridgeArgs.wrapResult(
                    BridgeArgs.emptyObject,
                    1100,
                    "downloadFile: fail no such file $filePath"
                ), callbackSig
            )
            return null
        }
        if (targetFile.isDirectory) {
            invoker.onCallEnd(
                BridgeArgs.wrapResult(
                    BridgeArgs.emptyObject,
                    1100,
                    "downloadFile:fail permission denied $filePath"
                ), callbackSig
            )
            return null
        }
        return targetFile
    }

    /**
     * Runs the same checks as resolveFileForInvoker, but reports rejections as page fail events
     * under the fixed id -119110120 because no request id exists yet.
     */
    private fun resolveFileOrFail(filePath: String, ): File? {
        if (filePath.isEmpty() || filePath == "null") return null
        // permission check
        if (!fileSystemManager.isUsrProtocolPath(filePath)) {
            sendFailEvent(-119110120, 1100, "downloadFile:fail permission denied, open $filePath")
            return null
        }
        // append user prefix
        fileSystemManager.ensureHostDir(
            filePath,
            PassportManager.getUserId()
        )
        val targetFile = File(fileSystemManager.resolveProtocolPath(filePath, PassportManager.getUserId()))
        val targetDir = targetFile.parentFile
        if (!targetDir.exists()) {
            sendFailEvent(-119110120, 1100, "downloadFile: fail no such file $filePath")
            return null
        }
        if (targetFile.isDirectory) {
            sendFailEvent(-119110120, 1100, "downloadFile:fail permission denied $filePath")
            return null
        }
        return targetFile
    }

    private fun isUrlAllowed(url: String): Boolean {
        val isAllowed = downloadUrl.any { Regex(it).matches(url) }
        if (!isAllowed) {
            SmallAppReporter.logWarning(DOWNLOAD_FILE_ABILITY, "downloadFile ability : url access deny : $url")
        }
        return isAllowed
    }

    private fun startDownload(
        url: String,
        downloadTempDir: String,
        downloadTempPath: String,
        targetFile: File?,
        headers: com.alibaba.fastjson.JSONObject?,
        onComplete: ((DownloadRequest?, File?) -> Unit)? = null,
        onFailure: ((DownloadRequest?, Int, String?) -> Unit)? = null,
        onProgress: ((DownloadRequest?, Long, Long, Int, Long) -> Unit)? = null
    ): Pair<Int, DownloadRequest?> {
        // An empty directory falls back to the app's filesDir; both callers in invokeSync already
        // return early on an empty temp dir.
        var directory = downloadTempDir
        if (directory.isEmpty()) {
            directory = BiliContext.application()!!.filesDir.absolutePath
        }

        val outFile = File(directory, downloadTempPath)
        // Network state is checked before any request is built. When offline, the failure lambda
        // gets a null request and the result id is -1.
        val networkAvailable = NetworkMonitor.getInstance().isOnlineNetwork()

        if (!networkAvailable) {
            onFailure?.invoke(null, 1100, "network disconnected!!")
            return Pair(-1, null)
        } else {
            BLog.d("downloadFile: url= $url")
            // The RetryPolicy timeout is networkTimeout.downloadFile, or 5000 when that is zero or
            // negative, and the download is not resumable.
            val downloadRequest = DownloadRequest(url)
                .setListener(FileDownloadListener(fileSystemManager, targetFile, appInfo, onComplete, onFailure, onProgress))
                .setDestFile(outFile)
                .setTimeout(1000)
                .setStatusProvider(RetryPolicy(networkTimeout.downloadFile.let { if(it <=0) 5000 else it }, 0, 1f))
                .setResumable(false)

            // A null headers object skips the Referer and the default User-Agent as well. Any
            // caller Referer is dropped, a fixed Referer ending in the app's clientID is added,
            // and a default User-Agent is added only when the caller gave none; with channel xyz
            // it becomes "xyz SmallApp/2.4.0".
            headers?.let { jsonheaders ->
                try {
                    var userAgent: String? = null
                    jsonheaders.entries.forEach { entry ->
                        val key = entry.key
                        val value = entry.value
                        if (!"Referer".equals(key, ignoreCase = true)) {
                            downloadRequest.addHeader(key, value.toString())
                        }
                        if ("User-Agent".equals(key, ignoreCase = true)) {
                            userAgent = value.toString()
                        }
                    }
                    // An exception from any header is swallowed, so headers added before it stay
                    // on the request and the rest are skipped.
                    downloadRequest.addHeader(
                        "Referer",
                        "https://miniapp.example/" + appInfo.clientID + "/"
                    )
                    if (userAgent == null) {
                        val channel = BiliConfig.getChannel()
                        if (channel.isNullOrEmpty()) {
                            downloadRequest.addHeader("User-Agent", "SmallApp/2.4.0")
                        } else {
                            downloadRequest.addHeader("User-Agent", channel + " SmallApp/2.4.0")
                        }
                    }
                } catch (ignore: java.lang.Exception) {
                }
            }
            // The request id returned here is the task id the page later uses for events and
            // aborts.
            downloader.enqueue(downloadRequest)
            return Pair(downloadRequest.id, downloadRequest)
        }
    }

    /**
     * 下载监听
     *
     */
    class FileDownloadListener(
        private val fileSystemManager: PackageFileManager,
        private val targetFile: File?,
        private val appInfo: AppInfo,
        private val onComplete: ((DownloadRequest?, File?) -> Unit)?,
        private val onFailure: ((DownloadRequest?, Int, String?) -> Unit)?,
        private val onProgress: ((DownloadRequest?, Long, Long, Int, Long) -> Unit)?
    ) : DownloadListener2 {

        companion object

        /**
         * The quota and size checks run only once, on the first progress callback.
         */
        private var checkedFileSize = false

        /**
         * In this listener onStart is where completion is reported. With a target path, the lock
         * file is deleted, the download is renamed onto the target and the target is passed on;
         * otherwise the download's own destFile is passed.
         */
        override fun onStart(request: DownloadRequest?) {
            request?.let {
                if (targetFile != null) {
                    val tempFile = targetFile.absolutePath + PackageFileManager.lockFileSuffix
                    deleteTempFile(tempFile)
                    it.destFile.renameTo(targetFile)
                    onComplete?.invoke(request, targetFile)
                } else {
                    onComplete?.invoke(request, request.destFile)
                }
            }
        }

        /**
         * Removes the partial ".tmp" file and the target's lock file. Every code except 1201 is
         * forwarded to the failure lambda, so a 1201 failure reaches neither the page nor the
         * callback.
         */
        override fun onFailure(request: DownloadRequest?, code: Int, msg: String?) {
            request?.let { deleteTempFile(it.destFile.absoluteFile.toString() + ".tmp") }
            deleteTempFile(targetFile?.absolutePath + PackageFileManager.lockFileSuffix)
            if (1201 != code) {
                onFailure?.invoke(request, code, msg)
            }
        }

        override fun onProgress(
            request: DownloadRequest?,
            totalBytesToWrite: Long,
            totalBytesWritten: Long,
            progress: Int,
            totalBytesExpectedToWrite: Long
        ) {
            // The quota check and lock-file sizing run inside a lock on fileSystemManager, so
            // parallel downloads don't interleave them. A size above the user's remaining quota
            // cancels the request and fails with 1102; otherwise the lock file is set to the
            // expected length, or to 0 when the length is unknown.
            if (!checkedFileSize) {
                checkedFileSize = true
                if (targetFile != null) {
                    synchronized(fileSystemManager) {
                        if (totalBytesToWrite > fileSystemManager.getRemainingQuota(PassportManager.getUserId(), appInfo.appType())) {
                            request?.cancel()
                            onFailure?.invoke(
                                request,
                                1102,
                                "downloadFile: fail exceed max storage limit"
                            )
                            return
                        }
                        val randomAccessFile =
                            RandomAccessFile(
                                targetFile.absolutePath + PackageFileManager.lockFileSuffix,
                                "rw"
                            )
                        try {
                            if (totalBytesToWrite > 0) {
                                randomAccessFile.setLength(totalBytesToWrite)
                            } else {
                                randomAccessFile.setLength(0)
                                BLog.e("Cannot get download file content length, url= " + request?.url)
                            }
                        } finally {
                            randomAccessFile.close()
                        }
                    }
                }
                // This limit covers every download, with or without a target path; for example a
                // 12 MB body against a 10 MB expected size fails with 1102 and cancels. A
                // non-positive, unknown size passes whenever the limit is non-negative.
                if (exceedsMaxSize(totalBytesToWrite)) {
                    onFailure?.invoke(
                        request,
                        1102,
                        "downloadFile: fail exceed max file size"
                    )
                    request?.cancel()
                    return
                }
            }
            // The first callback is forwarded as well, once both checks pass.
            onProgress?.invoke(
                request,
                totalBytesToWrite,
                totalBytesWritten,
                progress,
                totalBytesExpectedToWrite
            )
        }

        /**
         * The listener never reports itself as cancelled; cancelling goes through request.cancel()
         * in invokeSync and onProgress.
         */
        override fun isCancelled(): Boolean = false

        /**
         * File.delete reports ordinary failures by returning false; only thrown exceptions reach
         * the reporter, tagged with the app's clientID.
         */
        private fun deleteTempFile(path: String) {
            try {
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            } catch (e: Exception) {
                SmallAppReporter.reportEvent(
                    "callNative",
                    "cleanupTempFile",
                    appInfo.clientID,
                    e.message
                )
            }
        }

        /**
         * The comparison is strict, so a size equal to getExpectedDownloadSize() is allowed.
         */
        private fun exceedsMaxSize(size: Long): Boolean =
            size > fileSystemManager.getExpectedDownloadSize()
    }
}
