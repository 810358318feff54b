/*
 * Routes file-system calls from a hybrid page's script bridge to a FileHandler and turns each
 * result into the bridge's JSON reply. A method name ending in Sync, and _inner.getResult, return
 * the JSON string straight from invokeSync. Most other names pass a callback to FileHandler and
 * deliver the reply later through the caller's onCallEnd, so invokeSync returns null for them.
 * Contents from fs.readFile are not sent in the callback. They are stored in tempFiles under a
 * generated key, and the page must then call _inner.getResult with that key to fetch them once.
 */
package com.bilibili.lib.fasthybrid.ability.file

import android.os.SystemClock
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.files.AbsFile
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.files.Stats
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * The appInfo and fileSystemManager given here are passed only to the FileHandler, which is built
 * on first use.
 */
class FileAbility(
    private val appInfo: AppInfo,
    private val fileSystemManager: PackageFileManager
) : HybridAbility {

    /**
     * Each name listed here has its own branch in invokeSync's when. A name not listed there falls
     * through and gets null.
     */
    override fun getMethodNames(): Array<String> = arrayOf("fs.access",
            "fs.accessSync",
            "fs.appendFile",
            "fs.appendFileSync",
            "fs.saveFile",
            "fs.saveFileSync",
            "fs.getSavedFileList",
            "fs.removeSavedFile",
            "fs.copyFile",
            "fs.copyFileSync",
            "fs.getFileInfo",
            "fs.mkdir",
            "fs.mkdirSync",
            "fs.readFile",
            "fs.readFileSync",
            "fs.readdir",
            "fs.readdirSync",
            "fs.rename",
            "fs.renameSync",
            "fs.rmdir",
            "fs.rmdirSync",
            "fs.stat",
            "fs.statSync",
            "fs.unlink",
            "fs.unlinkSync",
            "fs.unzip",
            "fs.writeFile",
            "fs.writeFileSync",
            "_inner.getResult",
            "_inner.toTempFilePath",
            "_inner.toTempFilePathSync")

    private var ready: Boolean = false

    /**
     * Built on the first bridge call that needs it, so a page that never uses the file API never
     * builds one. Kotlin's default lazy is synchronized, so concurrent first calls still share one
     * FileHandler.
     */
    private val fileHandler: FileHandler by lazy {
        FileHandler(appInfo, fileSystemManager)
    }

    // Contents read by fs.readFile, kept under a key until fetched via _inner.getResult
    private val tempFiles = mutableMapOf<String, String?>()

    /**
     * Every reply is built with BridgeArgs.wrapResult from a payload object plus the handler's
     * code and msg, so success and failure share one envelope. Async branches reply through
     * onCallEnd with the same callbackSig they were called with.
     */
    override fun invokeSync(
        methodName: String,
        arg: String?,
        callbackSig: String?,
        invoker: CallMonitor
    ): String? {
        // When the argument string cannot be parsed, the call ends here with null and no handler
        // method runs.
        val args = BridgeArgs.parseJsonArg(methodName, arg, callbackSig, invoker) ?: return null
        // Async callbacks can fire after the bridge has dropped the invoker. Holding it weakly
        // keeps the invoker from being retained by pending file work; if it has been collected,
        // get() is null and the reply is silently skipped.
        val receiverRef = WeakReference(invoker)
        when (methodName) {
            "fs.access" -> fileHandler.resolveFile(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.accessSync" -> {
                val result = fileHandler.resolveFileSync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.writeFile" -> fileHandler.appendFile(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.writeFileSync" -> {
                val result = fileHandler.appendFileSync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.appendFile" -> fileHandler.writeFile(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.appendFileSync" -> {
                val result = fileHandler.writeFileSync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.saveFile" -> fileHandler.saveFile(args) { response: ReturnValue<String?> ->
                val jSONObject = if (response.data == null) {
                    BridgeArgs.emptyObject
                } else {
                    JSONObject().apply {
                        put("savedFilePath", response.data)
                    }
                }
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(jSONObject, response.code, response.msg), callbackSig)
            }
            "fs.saveFileSync" -> {
                val result = fileHandler.saveFileSync(args)
                val jSONObject = if (result.data == null) {
                    BridgeArgs.emptyObject
                } else {
                    JSONObject().apply {
                        put("savedFilePath", result.data)
                    }
                }
                return BridgeArgs.wrapResult(jSONObject, result.code, result.msg).toString()
            }
            "fs.getSavedFileList" -> fileHandler.getSavedFiles { response: ReturnValue<List<AbsFile>?> ->
                if (response.data == null) {
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
                } else {
                    val fileInfoArray = JSONArray()
                    // Each saved file becomes one entry with filePath, size and createTime. The
                    // entry's size and createTime come from the first element of listStats, so
                    // that list must be non-null and non-empty for every saved file.
                    response.data!!.forEach { file ->
                        val list = file.listStats(file.basePath, false)
                        val fileInfo = JSONObject()
                        fileInfo.put("filePath", file.name)
                        fileInfo.put("size", list!![0].size)
                        fileInfo.put("createTime", list[0].createTime)
                        fileInfoArray.put(fileInfo)
                    }
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(JSONObject().put("fileList", fileInfoArray), response.code, response.msg), callbackSig)
                }
            }
            "fs.removeSavedFile" -> fileHandler.getFileInfo(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.copyFile" -> fileHandler.copyFile(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.copyFileSync" -> {
                val result = fileHandler.copyFileSync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.getFileInfo" -> fileHandler.getFileSize(args) { response: ReturnValue<Long?> ->
                val jSONObject = if (response.data == null) {
                    BridgeArgs.emptyObject
                } else {
                    JSONObject().apply {
                        put("size", response.data)
                    }
                }
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(jSONObject, response.code, response.msg), callbackSig)
            }
            "fs.mkdir" -> fileHandler.makeDirectory(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.mkdirSync" -> {
                val result = fileHandler.makeDirectorySync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.readFile" -> fileHandler.readFile(args) { response: ReturnValue<String?> ->
                if (response.code != 0) {
                    // On a failed read the payload is an empty fastjson object, so the page sees
                    // only code and msg. It gets no key.
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(com.alibaba.fastjson.JSONObject(), response.code, response.msg), callbackSig)
                } else {
                    // A successful read with null data is stored as an empty string, so a later
                    // _inner.getResult with this key returns "" rather than null.
                    val result = response.data ?: ""
                    // The key joins the content length and the ms since boot. For example, 12
                    // characters read at elapsedRealtime 98765 gives "12-98765".
                    val key = "${result.length}-${SystemClock.elapsedRealtime()}"
                    tempFiles[key] = result
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(com.alibaba.fastjson.JSONObject().apply {
                        put("key", key)
                    }, response.code, response.msg), callbackSig)
                }
            }
            "fs.readFileSync" -> {
                // Unlike the async readFile, the contents go inline under "data". The reply is
                // built as a fastjson object and serialized with toJSONString.
                val result = fileHandler.readFileSync(args)
                return BridgeArgs.wrapResult(com.alibaba.fastjson.JSONObject().apply {
                    put("data", result.data)
                }, result.code, result.msg).toJSONString()
            }
            "fs.readdir" -> fileHandler.readDir(args) { response ->
                val jSONObject = if (response.data == null) {
                    BridgeArgs.emptyObject
                } else {
                    JSONObject().apply {
                        put("files", JSONArray(response.data))
                    }
                }
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(jSONObject, response.code, response.msg), callbackSig)
            }
            "fs.readdirSync" -> {
                val result = fileHandler.readDirSync(args)
                val jSONObject = if (result.data == null) {
                    BridgeArgs.emptyObject
                } else {
                    JSONObject().apply {
                        put("files", JSONArray(result.data))
                    }
                }
                return BridgeArgs.wrapResult(jSONObject, result.code, result.msg).toString()
            }
            "fs.rename" -> fileHandler.renameFile(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.renameSync" -> {
                val result = fileHandler.renameFileSync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.rmdir" -> fileHandler.removeDirectory(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.rmdirSync" -> {
                val result = fileHandler.removeDirectorySync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.stat" -> fileHandler.getStats(args) { resp ->
                val respData = resp.data
                // Three shapes of reply follow. No data or an empty list gives the empty object. A
                // file, or a non-recursive call, gives one flat stats object from the first entry.
                // A recursive call on a directory gives an array with one path-plus-stats object
                // for every entry.
                if (respData == null) {
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, resp.code, resp.msg), callbackSig)
                    return@getStats
                }
                // The data destructures into the recursive flag and the stats list, so the
                // handler's choice of recursion decides the reply shape here.
                val (recursive, list) = respData
                if (list.isNullOrEmpty()) {
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, resp.code, resp.msg), callbackSig)
                    return@getStats
                }
                // Only list[0] is checked. If the first entry is a directory and recursive is
                // true, every entry is listed, including list[0] itself.
                if (!list[0].isDirectory || !recursive) {
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(JSONObject().apply {
                        put("stats", JSONObject().apply {
                            put("mode", list[0].mode)
                            put("size", list[0].size)
                            put("lastAccessedTime", list[0].lastAccessedTime)
                            put("lastModifiedTime", list[0].lastModifiedTime)
                            put("isDirectory", list[0].isDirectory)
                            put("isFile", list[0].isFile)
                        })
                    }, resp.code, resp.msg), callbackSig)
                    return@getStats
                }
                // Each element pairs an entry's relativePath with the same six stats fields used
                // for a single file. For example, a directory whose list holds 3 entries yields an
                // array of 3 objects.
                val jsonStatArray = JSONArray().apply {
                    list.forEach {
                        put(JSONObject().apply {
                            put("path", it.relativePath)
                            put("stats", JSONObject().apply {
                                put("mode", it.mode)
                                put("size", it.size)
                                put("lastAccessedTime", it.lastAccessedTime)
                                put("lastModifiedTime", it.lastModifiedTime)
                                put("isDirectory", it.isDirectory)
                                put("isFile", it.isFile)
                            })
                        })
                    }
                }
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(JSONObject().apply {
                    put("stats", jsonStatArray)
                }, resp.code, resp.msg), callbackSig)
            }
            "fs.statSync" -> {
                // Mirrors the async fs.stat branch case for case, but returns the JSON string
                // instead of calling onCallEnd.
                val statResult = fileHandler.getStatsSync(args)
                val respData = statResult.data
                if (respData == null) {
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject, statResult.code, statResult.msg).toString()
                }
                val (recursive, list) = respData
                if (list.isNullOrEmpty()) {
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject, statResult.code, statResult.msg).toString()
                }
                if (!list[0].isDirectory || !recursive) {
                    return BridgeArgs.wrapResult(JSONObject().apply {
                        put("stats", JSONObject().apply {
                            put("mode", list[0].mode)
                            put("size", list[0].size)
                            put("lastAccessedTime", list[0].lastAccessedTime)
                            put("lastModifiedTime", list[0].lastModifiedTime)
                            put("isDirectory", list[0].isDirectory)
                            put("isFile", list[0].isFile)
                        })
                    }, statResult.code, statResult.msg).toString()
                }
                val jsonStatArray = JSONArray().apply {
                    list.forEach {
                        put(JSONObject().apply {
                            put("path", it.relativePath)
                            put("stats", JSONObject().apply {
                                put("mode", it.mode)
                                put("size", it.size)
                                put("lastAccessedTime", it.lastAccessedTime)
                                put("lastModifiedTime", it.lastModifiedTime)
                                put("isDirectory", it.isDirectory)
                                put("isFile", it.isFile)
                            })
                        })
                    }
                }
                return BridgeArgs.wrapResult(JSONObject().apply {
                    put("stats", jsonStatArray)
                }, statResult.code, statResult.msg).toString()
            }
            "fs.unlink" -> fileHandler.removeFile(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "fs.unlinkSync" -> {
                val result = fileHandler.removeFileSync(args)
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, result.code, result.msg).toString()
            }
            "fs.unzip" -> fileHandler.unzip(args) { response ->
                receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, response.code, response.msg), callbackSig)
            }
            "_inner.getResult" -> {
                // The key is read with toString, so a missing key becomes the string "null" and no
                // stored entry matches it.
                val key = args["key"].toString()
                val result = tempFiles[key]
                // The value is cleared once fetched, so the first call for a key returns the
                // contents and any later call returns null.
                tempFiles[key] = null
                return result
            }
            "_inner.toTempFilePath" -> {
                // The payload must arrive as a String under "data"; any other type makes this cast
                // throw before the handler is reached.
                val base64 = args["data"] as String
                // The reply maps tempFilePath to whatever path the handler returns, and code and
                // msg come from the handler as in the other branches.
                fileHandler.saveBase64(base64) { response: ReturnValue<String?> ->
                    receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(JSONObject(mapOf("tempFilePath" to response.data)), response.code, response.msg), callbackSig)
                }
            }
            "_inner.toTempFilePathSync" -> {
                val base64 = args["data"] as String
                // Any exception from the save is caught, reported through ErrorReporter2, and
                // returned to the page as code 900 instead of escaping invokeSync.
                try {
                    fileHandler.saveBase64Sync(base64)
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 900, "fail inner save temp file").toString()
                }
                return BridgeArgs.wrapResult(JSONObject(mapOf("tempFilePath" to "")), 0, "toTempFilePathSync:ok").toString()
            }
        }
        // Async branches reach this line after starting their work. Their real result arrives
        // later through onCallEnd, so null here only means there is no immediate reply.
        return null
    }

    /**
     * Reports the ready flag; nothing in this class writes it after its initial false.
     */
    override fun isEnabled(): Boolean {
        return ready
    }
}
