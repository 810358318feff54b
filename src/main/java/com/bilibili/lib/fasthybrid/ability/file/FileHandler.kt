/*
 * Exposes file operations to a hybrid app: read, write, append, copy, rename, save, unzip,
 * directory create, list and remove, sizes and stats. Most operations come in a callback form and
 * a Sync form. The callback form runs its work on the RxJava io scheduler and calls back on the
 * Android main thread. The Sync form runs on the caller's thread and returns a ReturnValue. Each
 * JSON-driven operation first turns its path into a LocalFile, then checks permission, host
 * directory and quota, and only then hands the I/O to LocalFile or FileAbilityImpl. A
 * FileBaseException becomes a ReturnValue with its code and reason; other errors become code 900
 * in callback forms and propagate from Sync forms.
 */
package com.bilibili.lib.fasthybrid.ability.file

import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.files.AbsFile
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.files.Stats
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppType
import com.bilibili.lib.fasthybrid.utils.md5
import com.bilibili.lib.fasthybrid.utils.normalizePath
import org.json.JSONObject
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipException
import java.util.zip.ZipFile

/**
 * 文件对象，提供读写文件的方法
 */
class FileHandler(private val appInfo: AppInfo, private val fileSystemManager: PackageFileManager) {
    /**
     * Built on first use from the shared PackageFileManager. Only getSavedFiles, saveFile,
     * saveFileSync, copyFile and copyFileSync go through it; every other operation calls LocalFile
     * methods directly.
     */
    private val fileManager by lazy { return@lazy FileAbilityImpl(fileSystemManager) }
    /**
     * One shared instance is handed to many error callbacks, so callers should treat it as
     * read-only. Some handlers build an equal value inline instead of reusing this one.
     */
    private val defaultErrorResult = ReturnValue<Any>(null, 900, "fail file operate error")

    /**
     * 获取已保存文件
     */
    fun getSavedFiles(callback: (ReturnValue<List<AbsFile>>) -> Unit) {
        // The list is loaded on the io scheduler and emitted as the Single's value. Exceptions
        // thrown by the loader reach the error handler below rather than the caller.
        Single.create<ReturnValue<List<AbsFile>>> {
            val res = fileManager.getSavedFileList()
            it.onSuccess(res)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            val res = fileManager.getSavedFileList()
            callback.invoke(res)
        }, {
            // Only FileBaseException carries a caller-facing code and reason. Any other throwable,
            // for example an unexpected runtime error, collapses to the generic 900 result.
            if (it is FileBaseException) {
                callback.invoke(ReturnValue(null, it.code, it.reason))
            } else {
                callback.invoke(ReturnValue(null, 900, "fail file operate error"))
            }
        })
    }

    /**
     * 解析真实文件路径
     */
    fun resolveFileSync(params: JSONObject): ReturnValue<Any> {
        // If the "path" key is missing, JSONObject.get throws JSONException. That is not a
        // FileBaseException, so it escapes this try and reaches the caller.
        return try {
            val path = params["path"].toString()
            // The test is a plain prefix match, so any string beginning with "blfile" takes the
            // protocol branch. checkPathAccess below then rejects those whose scheme or host is
            // not one of the allowed ones.
            val file = if (path.startsWith("blfile")) {
                LocalFile().apply {
                    name = path
                    // basePath holds the on-disk location that later LocalFile calls operate on.
                    // name keeps the caller's original path for messages and further resolution.
                    basePath = fileSystemManager.resolveProtocolPath(path, getMaxStorageSize())
                    // enabled is recorded but not required here; resolving a path is allowed even
                    // when it is not a writable usr path.
                    enabled = fileSystemManager.isUsrProtocolPath(path)
                    // This runs inside apply after basePath is set. If it throws, the half-built
                    // LocalFile is discarded and the catch returns code 904.
                    checkPathAccess(path)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(path, getMaxStorageSize())
                }
            } else {
                // A non-protocol path is treated as relative to the package. It is made absolute
                // and normalized so the containment test below sees the real location.
                val resolvePath = File(fileSystemManager.resolvePackagePath(path)).absolutePath
                val normPath = normalizePath(resolvePath)
                // If normalizePath returns null, the safe call yields null and "null == true" is
                // false. Such a path is therefore rejected exactly like one that lies outside the
                // package root.
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = path
                        // basePath is taken from resolvePackagePath again, not from the normalized
                        // string. The normalized form is used only for the containment decision.
                        basePath = fileSystemManager.resolvePackagePath(path)
                        enabled = fileSystemManager.isUsrProtocolPath(path)
                    }
                } else {
                    // Package paths that escape the root are reported with the generic
                    // read-failure message. The code comes from FileBaseException's own default.
                    throw FileBaseException(path, "fail read file failed")
                }
            }
            // The value returned by checkAccess is the method's result on success.
            file.checkAccess()
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * This is the callback twin of resolveFileSync with identical path handling. fromCallable
     * emits the block's return value, and anything thrown inside is routed to the error lambda.
     */
    fun resolveFile(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        Single.fromCallable {
            val path = params["path"].toString()
            val file = if (path.startsWith("blfile")) {
                LocalFile().apply {
                    name = path
                    basePath = fileSystemManager.resolveProtocolPath(path, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(path)
                    checkPathAccess(path)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(path, getMaxStorageSize())
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(path)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = path
                        basePath = fileSystemManager.resolvePackagePath(path)
                        enabled = fileSystemManager.isUsrProtocolPath(path)
                    }
                } else {
                    throw FileBaseException(path, "fail read file failed")
                }
            }
            file.checkAccess()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.invoke(it) },
                        {
                            if (it is FileBaseException) {
                                callback.invoke(ReturnValue(null, it.code, it.reason))
                            } else {
                                // Non-FileBaseException failures, including a JSONException from a
                                // missing key, end up here as code 900.
                                callback.invoke(defaultErrorResult)
                            }
                        }
                )
    }

    /**
     * 写入文件
     */
    fun writeFileSync(params: JSONObject): ReturnValue<Any> {
        // No checkPathAccess or ensureHostDir runs here. The path only has to resolve and be
        // enabled before the write.
        return try {
            val filePath = params["filePath"].toString()
            val data = params["data"].toString()
            // A JSON null value stringifies as "null" through JSONObject.NULL.toString(). That
            // literal text is what gets passed on as the encoding.
            val encoding = params["encoding"].toString()
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            // In this Sync form, a path that is not writable returns code 404 directly instead of
            // throwing. The callback form throws IllegalWritePermissionException, whose code is
            // set by that class.
            if (!file.enabled) {
                return ReturnValue<Any>(null, 404, "fail permission denied, open $filePath")
            } else {
                // This compares remaining quota with the length of the file already at this path,
                // not with the incoming data. File.length() is 0 for a missing file, so a first
                // write fails only if the remaining quota is negative.
                checkFileSize(file, appInfo.appType())
                file.writeFile(data, encoding)
            }
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 写入文件
     */
    fun writeFile(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // In the callback form, Single.create receives the block. Exceptions thrown inside it,
        // including the permission exception, reach the error handler.
        Single.create<ReturnValue<Any>> {
            val filePath = params["filePath"].toString()
            val data = params["data"].toString()
            val encoding = params["encoding"].toString()
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            if (!file.enabled) {
                throw IllegalWritePermissionException(filePath, "fail permission denied, open $filePath")
            }
            // Inside this lambda, this is the FileHandler instance. writeFile, appendFile and
            // readFile therefore serialize on one lock, so a quota check and the write that
            // follows cannot interleave with another locked operation on the same handler.
            synchronized(this) {
                checkFileSize(file, appInfo.appType())
                it.onSuccess(file.writeFile(data, encoding))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * 保存临时文件同步版本
     * filePath 为空时自动生成保存路径
     */
    fun saveFileSync(params: JSONObject): ReturnValue<String> {
        // saveFileSync moves a temp file into storage. The source must be a temp protocol path;
        // the destination is either given or derived from the source.
        return try {
            val tempFilePath = params["tempFilePath"].toString()
            var filePath = params["filePath"].toString()
            var enableCheck = true
            if (tempFilePath.isEmpty() || !tempFilePath.startsWith("blfile://temp/")) {
                throw InvalidPathException(tempFilePath, "Invalid file path $tempFilePath")
            }
            // "null" covers a JSON null value, which stringifies to that text. Either case makes
            // the destination derived rather than caller-chosen.
            if (filePath.isEmpty() || filePath == "null") {
                // The replace ignores case. It swaps the temp prefix for the store prefix, and the
                // next line rewrites the host to blfileHost().
                filePath = tempFilePath.replace(PackageFileManager.tempPrefix, PackageFileManager.storePrefix, true)
                filePath = fileSystemManager.replaceHost(filePath, PackageFileManager.blfileHost())
                // A derived destination skips the enabled check below, because it was built here
                // rather than supplied by the caller.
                enableCheck = false
            }
            val tempFile = LocalFile().apply {
                name = tempFilePath
                basePath = fileSystemManager.resolveProtocolPath(tempFilePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(tempFilePath)
            }
            val destFile = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            // Only a caller-supplied destination must be a writable usr path.
            if (enableCheck && !destFile.enabled) {
                throw IllegalWritePermissionException(filePath, "fail permission denied, open $filePath")
            }
            // checkPathAccess guards the destination before ensureHostDir can create anything for
            // it. The callback form below does not make this call.
            checkPathAccess(filePath)
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(filePath, getMaxStorageSize())
            // The quota check uses the temp file's current length. A missing temp file gives 0, so
            // it passes the quota check and any failure surfaces in saveFile instead.
            val tempFileInfo = File(tempFile.basePath)
            ensureSpaceAvailable(tempFileInfo.length(), filePath, appInfo.appType())
            // The explicit return exits from inside the try. A FileBaseException thrown by
            // saveFile is still caught below.
            return fileManager.saveFile(tempFile, destFile)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 保存临时文件
     * filePath 为空时自动生成保存路径
     */
    fun saveFile(params: JSONObject, callback: (ReturnValue<String>) -> Unit) {
        // This is the callback form of saveFileSync. Its validation order is the same except that
        // the destination gets no checkPathAccess call.
        Single.create<ReturnValue<String>> {
            val tempFilePath = params["tempFilePath"].toString()
            var filePath = params["filePath"].toString()
            var enableCheck = true
            if (tempFilePath.isEmpty() || !tempFilePath.startsWith("blfile://temp/")) {
                throw InvalidPathException(tempFilePath, "Invalid file path $tempFilePath")
            }
            // This is the same "null" text check as the Sync form. The literal is written first,
            // but the comparison is identical.
            if (filePath.isEmpty() || "null" == filePath) {
                filePath = tempFilePath.replace(PackageFileManager.tempPrefix, PackageFileManager.storePrefix, true)
                filePath = fileSystemManager.replaceHost(filePath, PackageFileManager.blfileHost())
                enableCheck = false
            }
            val tempFile = LocalFile().apply {
                name = tempFilePath
                basePath = fileSystemManager.resolveProtocolPath(tempFilePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(tempFilePath)
            }
            val destFile = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            if (enableCheck && !destFile.enabled) {
                throw IllegalWritePermissionException(filePath, "fail permission denied, open $filePath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(filePath, getMaxStorageSize())
            val tempFileInfo = File(tempFile.basePath)
            // The temp file's size must fit in the remaining quota before any bytes are copied.
            ensureSpaceAvailable(tempFileInfo.length(), filePath, appInfo.appType())
            val res = fileManager.saveFile(tempFile, destFile)
            it.onSuccess(res)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.invoke(it) }, {
                    // Failures from validation, directory creation or the save itself all arrive
                    // here.
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(ReturnValue(null, 900, "fail file operate error"))
                    }
                })
    }

    /**
     * 获取文件信息
     * filePath 仅支持 blfile://blfile/ 路径
     */
    fun getFileInfo(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // The path is resolved and marked enabled before any check runs. A path that fails
        // checkPathAccess therefore still triggers resolveProtocolPath first.
        Single.create<ReturnValue<Any>> {
            val filePath = params["filePath"].toString()
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            // checkPathAccess accepts usr, blfile and temp hosts. The next check then narrows this
            // to the blfile host only.
            checkPathAccess(filePath)
            // A usr or temp path that passed checkPathAccess is still reported as not existing,
            // whether or not a file is there.
            if (!isBlfileUri(filePath)) {
                throw FileNotExistsException(filePath, "fail file not exist")
            }
            it.onSuccess(file.removeFile())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * 复制文件
     * @param srcPath 源文件路径
     * @param destPath 保存路径 支持"blfile://usr"
     */
    fun copyFileSync(params: JSONObject): ReturnValue<Any> {
        // The source may be a protocol path or a package path. The destination must resolve as a
        // protocol path and be enabled.
        return try {
            val srcPath = params["srcPath"].toString()
            val destPath = params["destPath"].toString()
            // A protocol source is checked by checkPathAccess but has no enabled requirement, so
            // readable non-usr hosts can be copied from.
            val srcLocalFile = if (srcPath.startsWith("blfile")) {
                LocalFile().apply {
                    name = srcPath
                    basePath = fileSystemManager.resolveProtocolPath(srcPath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(srcPath)
                    checkPathAccess(srcPath)
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(srcPath)).absolutePath
                val normPath = normalizePath(resolvePath)
                // This is the same package-root containment test as in resolveFileSync. A null
                // normalized path counts as outside.
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = srcPath
                        basePath = fileSystemManager.resolvePackagePath(srcPath)
                        enabled = fileSystemManager.isUsrProtocolPath(srcPath)
                    }
                } else {
                    throw FileBaseException(srcPath, "fail read file failed")
                }
            }
            val destLocalFile = LocalFile().apply {
                name = destPath
                basePath = fileSystemManager.resolveProtocolPath(destPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(destPath)
            }
            // The Sync form reports a non-writable destination with code 902 directly. The
            // callback form throws IllegalWritePermissionException instead.
            if (!destLocalFile.enabled) {
                return ReturnValue<Any>(null, 902, "fail permission denied, open $destPath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(destPath, getMaxStorageSize())
            // residual capacity 满足不了这次拷贝的要求
            val srcFileInfo = File(srcLocalFile.basePath)
            // The full source length must fit in the remaining quota. A missing source has length
            // 0 and passes here, leaving copyFile to fail.
            ensureSpaceAvailable(srcFileInfo.length(), destPath, appInfo.appType())
            // copyFile's ReturnValue is the method's result. A FileBaseException it throws is
            // converted by the catch below.
            fileManager.copyFile(srcLocalFile, destLocalFile)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 复制文件
     * @param srcPath 源文件路径
     * @param destPath 保存路径 支持"blfile://usr"
     */
    fun copyFile(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // This is the callback twin of copyFileSync. Any thrown exception goes to the error
        // lambda, so nothing returns a code directly.
        Single.create<ReturnValue<Any>> {
            val srcPath = params["srcPath"].toString()
            val destPath = params["destPath"].toString()
            val srcLocalFile = if (srcPath.startsWith("blfile")) {
                LocalFile().apply {
                    name = srcPath
                    basePath = fileSystemManager.resolveProtocolPath(srcPath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(srcPath)
                    checkPathAccess(srcPath)
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(srcPath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = srcPath
                        basePath = fileSystemManager.resolvePackagePath(srcPath)
                        enabled = fileSystemManager.isUsrProtocolPath(srcPath)
                    }
                } else {
                    throw FileBaseException(srcPath, "fail read file failed")
                }
            }
            val destLocalFile = LocalFile().apply {
                name = destPath
                basePath = fileSystemManager.resolveProtocolPath(destPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(destPath)
            }
            if (!destLocalFile.enabled) {
                // Unlike the Sync form's direct 902, this throws. The code the caller sees comes
                // from IllegalWritePermissionException.
                throw IllegalWritePermissionException(destPath, "fail permission denied, open $destPath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(destPath, getMaxStorageSize())
            // residual capacity 满足不了这次拷贝的要求
            val srcFileInfo = File(srcLocalFile.basePath)
            // The quota is checked before the copy starts, so an oversized copy fails without
            // partial output.
            ensureSpaceAvailable(srcFileInfo.length(), destPath, appInfo.appType())
            it.onSuccess(fileManager.copyFile(srcLocalFile, destLocalFile))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { callback.invoke(it) },
                        {
                            if (it is FileBaseException) {
                                callback.invoke(ReturnValue(null, it.code, it.reason))
                            } else {
                                callback.invoke(defaultErrorResult)
                            }
                        }
                )
    }

    /**
     * 获取文件大小
     */
    fun getFileSize(params: JSONObject, callback: (ReturnValue<Long>) -> Unit) {
        // This accepts both protocol and package paths and emits whatever getFileInfo returns for
        // the resolved file.
        Single.create<ReturnValue<Long>> {
            val filePath = params["filePath"].toString()
            val file = if (filePath.startsWith("blfile")) {
                LocalFile().apply {
                    name = filePath
                    basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(filePath)
                    checkPathAccess(filePath)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(name, getMaxStorageSize())
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(filePath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = filePath
                        basePath = fileSystemManager.resolvePackagePath(filePath)
                        enabled = fileSystemManager.isUsrProtocolPath(filePath)
                    }
                } else {
                    // Package paths outside the root fail with the generic read-failure message.
                    throw FileBaseException(filePath, "fail read file failed")
                }
            }
            it.onSuccess(file.getFileInfo())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) }, {
            if (it is FileBaseException) {
                callback.invoke(ReturnValue(null, it.code, it.reason))
            } else {
                callback.invoke(ReturnValue(null, 900, "fail file operate error"))
            }
        })
    }

    /**
     * 创建目录
     * dirPath 目录路径
     * recursive 是否递归创建目录，即如果父目录不存在，是否创建父目录。
     */
    fun makeDirectory(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // Creates a directory under a writable usr path after permission, access and quota checks.
        Single.create<ReturnValue<Any>> {
            val dirPath = params["dirPath"].toString()
            // Kotlin's String.toBoolean() is true only for "true" in any letter case. A JSON
            // false, a JSON null ("null") or "yes" all mean non-recursive.
            val recursive = params["recursive"].toString().toBoolean()
            val pathFile = LocalFile().apply {
                name = dirPath
                basePath = fileSystemManager.resolveProtocolPath(dirPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(dirPath)
            }
            // The enabled check runs before checkPathAccess, so a non-usr path fails with the
            // write-permission exception first.
            if (!pathFile.enabled) {
                throw IllegalWritePermissionException(dirPath, "fail permission denied, open $dirPath")
            }
            checkPathAccess(dirPath)
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(pathFile.name, getMaxStorageSize())
            // Creating a directory requires at least 4096 bytes of remaining quota, whatever the
            // path depth.
            ensureSpaceAvailable(4096, pathFile.name, appInfo.appType())
            // makeDir decides how a missing parent is handled from the recursive flag.
            it.onSuccess(pathFile.makeDir(recursive))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * This is the Sync form of makeDirectory with the same check order. Only a FileBaseException
     * becomes a ReturnValue; anything else reaches the caller.
     */
    fun makeDirectorySync(params: JSONObject): ReturnValue<Any> {
        return try {
            val dirPath = params["dirPath"].toString()
            val recursive = params["recursive"].toString().toBoolean()
            val pathFile = LocalFile().apply {
                name = dirPath
                basePath = fileSystemManager.resolveProtocolPath(dirPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(dirPath)
            }
            if (!pathFile.enabled) {
                throw IllegalWritePermissionException(dirPath, "fail permission denied, open $dirPath")
            }
            checkPathAccess(dirPath)
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(pathFile.name, getMaxStorageSize())
            // The same fixed 4096-byte quota requirement as the callback form applies here.
            ensureSpaceAvailable(4096, pathFile.name, appInfo.appType())
            pathFile.makeDir(recursive)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 读文件
     * filePath 文件路径
     * encoding 文件编码
     */
    fun readFile(params: JSONObject, callback: (ReturnValue<String>) -> Unit) {
        // Reads through the same resolution used by resolveFile. The result comes from fetchStats
        // with the requested encoding.
        Single.create<ReturnValue<String>> {
            val filePath = params["filePath"].toString()
            val encoding = params["encoding"].toString()
            val file = if (filePath.startsWith("blfile")) {
                LocalFile().apply {
                    name = filePath
                    basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(filePath)
                    // Protocol reads must pass checkPathAccess. They also create the host
                    // directory, so a read can leave an empty directory behind.
                    checkPathAccess(filePath)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(filePath, getMaxStorageSize())
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(filePath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = filePath
                        basePath = fileSystemManager.resolvePackagePath(filePath)
                        enabled = fileSystemManager.isUsrProtocolPath(filePath)
                    }
                } else {
                    throw FileBaseException(filePath, "fail read file failed")
                }
            }
            // This takes the same FileHandler lock as writeFile and appendFile, so a read never
            // observes a half-finished locked write from this handler.
            synchronized(this) {
                it.onSuccess(file.fetchStats(encoding))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(ReturnValue(null, 900, "fail file operate error"))
                    }
                }
        )
    }

    /**
     * 读文件
     * filePath 文件路径
     * encoding 文件编码
     */
    fun readFileSync(params: JSONObject): ReturnValue<String> {
        // Unlike the callback form, this Sync read runs without the FileHandler lock.
        return try {
            val filePath = params["filePath"].toString()
            val encoding = params["encoding"].toString()
            val file = if (filePath.startsWith("blfile")) {
                LocalFile().apply {
                    name = filePath
                    basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(filePath)
                    checkPathAccess(filePath)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(filePath, getMaxStorageSize())
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(filePath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = filePath
                        basePath = fileSystemManager.resolvePackagePath(filePath)
                        enabled = fileSystemManager.isUsrProtocolPath(filePath)
                    }
                } else {
                    throw FileBaseException(filePath, "fail read file failed")
                }
            }
            // fetchStats's ReturnValue is returned as-is on success.
            file.fetchStats(encoding)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 读文件夹 返回目录下的所有文件
     */
    fun readDir(params: JSONObject, callback: (ReturnValue<List<String>>) -> Unit) {
        // Lists entries of a protocol directory or of a package directory inside the root.
        Single.create<ReturnValue<List<String>>> {
            val dirPath = params["dirPath"].toString()
            val file = if (dirPath.startsWith("blfile")) {
                LocalFile().apply {
                    name = dirPath
                    basePath = fileSystemManager.resolveProtocolPath(dirPath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(dirPath)
                    checkPathAccess(dirPath)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(dirPath, getMaxStorageSize())
                }
            } else {
                // An empty string cannot start with "blfile", so it always lands in this branch.
                // This is the only place it needs rejecting, before it would resolve to the
                // package root itself.
                if (dirPath.isEmpty()) {
                    throw InvalidPathException(dirPath, "readdirSync:fail invalid path")
                }
                val resolvePath = File(fileSystemManager.resolvePackagePath(dirPath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = dirPath
                        basePath = fileSystemManager.resolvePackagePath(dirPath)
                        enabled = fileSystemManager.isUsrProtocolPath(dirPath)
                    }
                } else {
                    // Package paths outside the root get a permission message here, not the
                    // read-failure message used by other operations.
                    throw FileBaseException(dirPath, "readdir:fail permission denied")
                }
            }
            // readDir's result carries the entry names.
            it.onSuccess(file.readDir())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(ReturnValue(null, 900, "fail file operate error"))
                    }
                }
        )
    }

    /**
     * 读文件夹 返回目录下的所有文件
     */
    fun readDirSync(params: JSONObject): ReturnValue<List<String>> {
        // This is the Sync form of readDir with the same empty-path and containment rules.
        return try {
            val dirPath = params["dirPath"].toString()
            val file = if (dirPath.startsWith("blfile")) {
                LocalFile().apply {
                    name = dirPath
                    basePath = fileSystemManager.resolveProtocolPath(dirPath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(dirPath)
                    checkPathAccess(dirPath)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(dirPath, getMaxStorageSize())
                }
            } else {
                if (dirPath.isEmpty()) {
                    throw InvalidPathException(dirPath, "readdirSync:fail invalid path")
                }
                val resolvePath = File(fileSystemManager.resolvePackagePath(dirPath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = dirPath
                        basePath = fileSystemManager.resolvePackagePath(dirPath)
                        enabled = fileSystemManager.isUsrProtocolPath(dirPath)
                    }
                } else {
                    throw FileBaseException(dirPath, "readdirSync:fail permission denied")
                }
            }
            // Only a FileBaseException from readDir is converted; other exceptions propagate.
            file.readDir()
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 移动文件，源路径必须是 blfile 协议路径
     */
    fun renameFile(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // Both LocalFiles are resolved before any permission check runs.
        Single.create<ReturnValue<Any>> {
            val oldPath = params["oldPath"].toString()
            val newPath = params["newPath"].toString()
            val fromLocalFile = LocalFile().apply {
                name = oldPath
                basePath = fileSystemManager.resolveProtocolPath(oldPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(oldPath)
            }
            val toLocalFile = LocalFile().apply {
                name = newPath
                basePath = fileSystemManager.resolveProtocolPath(newPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(newPath)
            }
            // The source must be a protocol path. A package path such as "pages/a.js" is refused
            // even if it resolves inside the package root.
            if (!fromLocalFile.name.startsWith("blfile")) {
                throw IllegalWritePermissionException(newPath, "fail permission denied, open $oldPath")
            }
            // Both ends must be writable usr paths. The source is checked first, so when both fail
            // the reported path is oldPath.
            if (!fromLocalFile.enabled) {
                throw IllegalWritePermissionException(oldPath, "fail permission denied, open $oldPath")
            }
            if (!toLocalFile.enabled) {
                throw IllegalWritePermissionException(newPath, "fail permission denied, open $newPath")
            }
            // Only the destination goes through checkPathAccess. The source is covered by the
            // enabled check above.
            checkPathAccess(newPath)
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(newPath, getMaxStorageSize())
            val oldFileInfo = File(fromLocalFile.basePath)
            // The source length must fit in the remaining quota, as though the data were
            // duplicated, even though the operation is a rename.
            ensureSpaceAvailable(oldFileInfo.length(), newPath, appInfo.appType())
            // rename moves fromLocalFile to toLocalFile's location and emits its ReturnValue.
            it.onSuccess(fromLocalFile.rename(toLocalFile))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * 移动文件，源路径必须是 blfile 协议路径
     */
    fun renameFileSync(params: JSONObject): ReturnValue<Any> {
        // This is the Sync form of renameFile. It applies the same three permission checks but
        // makes no checkPathAccess call on newPath.
        return try {
            val oldPath = params["oldPath"].toString()
            val newPath = params["newPath"].toString()
            val fromLocalFile = LocalFile().apply {
                name = oldPath
                basePath = fileSystemManager.resolveProtocolPath(oldPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(oldPath)
            }
            val toLocalFile = LocalFile().apply {
                name = newPath
                basePath = fileSystemManager.resolveProtocolPath(newPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(newPath)
            }
            if (!fromLocalFile.name.startsWith("blfile")) {
                throw IllegalWritePermissionException(newPath, "fail permission denied, open $oldPath")
            }
            if (!fromLocalFile.enabled) {
                throw IllegalWritePermissionException(oldPath, "fail permission denied, open $oldPath")
            }
            if (!toLocalFile.enabled) {
                throw IllegalWritePermissionException(newPath, "fail permission denied, open $newPath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(newPath, getMaxStorageSize())
            val oldFileInfo = File(fromLocalFile.basePath)
            ensureSpaceAvailable(oldFileInfo.length(), newPath, appInfo.appType())
            // rename's ReturnValue is returned. A FileBaseException from it is caught below.
            fromLocalFile.rename(toLocalFile)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 删除文件夹
     * recursive 是否递归删除目录
     */
    fun removeDirectory(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // Removes a directory, optionally with its contents, after a permission check that has one
        // exception.
        Single.create<ReturnValue<Any>> {
            val dirPath = params["dirPath"].toString()
            val recursive = params["recursive"].toString().toBoolean()
            val file = LocalFile().apply {
                name = dirPath
                basePath = fileSystemManager.resolveProtocolPath(dirPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(dirPath)
            }
            // 不可写时仅允许递归删除 blfile://usr 下的目录
            if (!file.enabled && !(dirPath.startsWith("blfile://usr") && recursive)) {
                throw IllegalWritePermissionException(dirPath, "fail permission denied, open $dirPath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(dirPath, getMaxStorageSize())
            // removeDir receives the parsed recursive flag, so a non-empty directory can be
            // refused when it is false.
            it.onSuccess(file.removeDir(recursive))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * This is the Sync form of removeDirectory with the same permission rule. It also calls
     * ensureHostDir before removal.
     */
    fun removeDirectorySync(params: JSONObject): ReturnValue<Any> {
        return try {
            val dirPath = params["dirPath"].toString()
            val recursive = params["recursive"].toString().toBoolean()
            val file = LocalFile().apply {
                name = dirPath
                basePath = fileSystemManager.resolveProtocolPath(dirPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(dirPath)
            }
            // 不可写时仅允许递归删除 blfile://usr 下的目录
            if (!file.enabled && !(dirPath.startsWith("blfile://usr") && recursive)) {
                throw IllegalWritePermissionException(dirPath, "fail permission denied, open $dirPath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(dirPath, getMaxStorageSize())
            // removeDir's ReturnValue is returned on success.
            file.removeDir(recursive)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 获取文件或目录的 Stats，recursive 为 true 时递归获取
     */
    fun getStats(params: JSONObject, callback: (ReturnValue<Pair<Boolean, List<Stats>>>) -> Unit) {
        // The result pairs the recursive flag with the stats list. For example, recursive false
        // and a plain file give Pair(false, listOf(stats)) with code 0 and "stat:ok".
        Single.create<ReturnValue<Pair<Boolean, List<Stats>>>> {
            val path = params["path"].toString()
            val recursive = params["recursive"].toString().toBoolean()
            val file = if (path.startsWith("blfile")) {
                LocalFile().apply {
                    name = path
                    basePath = fileSystemManager.resolveProtocolPath(path, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(path)
                    checkPathAccess(path)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(path, getMaxStorageSize())
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(path)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = path
                        basePath = fileSystemManager.resolvePackagePath(path)
                        enabled = fileSystemManager.isUsrProtocolPath(path)
                    }
                } else {
                    throw FileBaseException(path, "fail read file failed")
                }
            }
            // Existence is tested on the resolved basePath, so the error message shows the on-disk
            // path rather than the caller's path.
            if (!File(file.basePath).exists()) {
                throw FileNotExistsException(file.basePath, "file not exists ${file.basePath}")
            }
            // A null from listStats becomes an empty list, so a successful result never carries a
            // null list.
            it.onSuccess(ReturnValue(recursive to (file.listStats(file.basePath, recursive) ?: emptyList()), 0, "stat:ok"))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(ReturnValue(null, 900, "fail file operate error"))
                    }
                }
        )
    }

    /**
     * This is the Sync form of getStats with identical resolution, existence check and result
     * shape.
     */
    fun getStatsSync(params: JSONObject): ReturnValue<Pair<Boolean, List<Stats>>> {
        return try {
            val path = params["path"].toString()
            val recursive = params["recursive"].toString().toBoolean()
            val file = if (path.startsWith("blfile")) {
                LocalFile().apply {
                    name = path
                    basePath = fileSystemManager.resolveProtocolPath(path, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(path)
                    checkPathAccess(path)
                    // 尝试自动创建目录
                    fileSystemManager.ensureHostDir(path, getMaxStorageSize())
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(path)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = path
                        basePath = fileSystemManager.resolvePackagePath(path)
                        enabled = fileSystemManager.isUsrProtocolPath(path)
                    }
                } else {
                    throw FileBaseException(path, "fail read file failed")
                }
            }
            if (!File(file.basePath).exists()) {
                throw FileNotExistsException(file.basePath, "file not exists ${file.basePath}")
            }
            // Code 0 with "stat:ok" marks success. The Boolean in the pair echoes the caller's
            // recursive flag.
            ReturnValue(recursive to (file.listStats(file.basePath, recursive) ?: emptyList()), 0, "stat:ok")
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 删除文件
     */
    fun removeFileSync(params: JSONObject): ReturnValue<Any> {
        // There is no enabled check, so any path passing checkPathAccess (usr, blfile or temp
        // host) can be unlinked.
        return try {
            val filePath = params["filePath"].toString()
            // This runs before the LocalFile is built, so an invalid path fails before any
            // resolution happens.
            checkPathAccess(filePath)
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(filePath, getMaxStorageSize())
            // unlink's ReturnValue is the result. A missing file is reported through whatever
            // unlink returns or throws.
            file.unlink()
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * 删除文件
     */
    fun removeFile(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // In the callback form, the LocalFile is resolved before checkPathAccess. The rules are
        // otherwise the same as removeFileSync.
        Single.create<ReturnValue<Any>> {
            val filePath = params["filePath"].toString()
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            checkPathAccess(filePath)
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(filePath, getMaxStorageSize())
            it.onSuccess(file.unlink())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * 解压文件到 targetPath
     */
    fun unzip(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // Extracts an archive from a protocol or package path into targetPath after archive,
        // permission and quota checks.
        Single.create<ReturnValue<Any>> {
            val zipFilePath = params["zipFilePath"].toString()
            val targetPath = params["targetPath"].toString()
            val fileToUnzip = if (zipFilePath.startsWith("blfile")) {
                LocalFile().apply {
                    name = zipFilePath
                    basePath = fileSystemManager.resolveProtocolPath(zipFilePath, getMaxStorageSize())
                    enabled = fileSystemManager.isUsrProtocolPath(zipFilePath)
                    // A protocol archive must pass checkPathAccess but need not be writable.
                    checkPathAccess(zipFilePath)
                }
            } else {
                val resolvePath = File(fileSystemManager.resolvePackagePath(zipFilePath)).absolutePath
                val normPath = normalizePath(resolvePath)
                if (normPath?.let { fileSystemManager.isUnderPackageRoot(it) } == true) {
                    LocalFile().apply {
                        name = zipFilePath
                        basePath = fileSystemManager.resolvePackagePath(zipFilePath)
                        enabled = fileSystemManager.isUsrProtocolPath(zipFilePath)
                    }
                } else {
                    throw FileBaseException(zipFilePath, "fail read file failed")
                }
            }
            // 校验是否为有效且非空的 zip 文件
            try {
                // Opening with ZipFile confirms the file is a readable archive. use closes it
                // whether or not the check below throws.
                ZipFile(fileToUnzip.basePath).use { file ->
                    if (file.size() <= 0) {
                        throw FileBaseException(fileToUnzip.basePath, "invalid file type ${fileToUnzip.basePath}")
                    }
                }
            } catch (e: ZipException) {
                throw FileBaseException(fileToUnzip.basePath, "invalid file type ${fileToUnzip.basePath}")
            } catch (e: FileNotFoundException) {
                throw FileNotExistsException(fileToUnzip.basePath, "file not exists ${fileToUnzip.basePath}")
            }
            val destPathFile = LocalFile().apply {
                name = targetPath
                basePath = fileSystemManager.resolveProtocolPath(targetPath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(targetPath)
            }

            if (!destPathFile.enabled && !targetPath.startsWith("blfile://usr")) {
                throw IllegalWritePermissionException(targetPath, "fail permission denied, open $targetPath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(targetPath, getMaxStorageSize())
            val oldFileInfo = File(fileToUnzip.basePath)
            // The compressed archive length is what must fit in the remaining quota.
            ensureSpaceAvailable(oldFileInfo.length(), targetPath, appInfo.appType())
            // The quota remaining at this moment is passed to unzip, after the check above has
            // already required at least the archive's length to be available.
            it.onSuccess(fileToUnzip.unzip(destPathFile, fileSystemManager.getRemainingQuota(getMaxStorageSize(), appInfo.appType())))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                }
        )
    }

    /**
     * 将 base64 数据保存为临时文件，返回 blfile://temp/ 路径
     */
    fun saveBase64(base64Data: String, callback: (ReturnValue<String>) -> Unit) {
        // Decodes base64 into a new file in the download temp directory and emits its temp
        // protocol path.
        Single.create<ReturnValue<String>> {
            // The name is tempPrefix plus an md5 of the elapsed-realtime milliseconds. Two calls
            // in the same millisecond produce the same name.
            val fileName = PackageFileManager.tempPrefix + md5(SystemClock.elapsedRealtime().toString())
            val file = File(fileSystemManager.downloadTempDir, fileName)
            // An existing file with that name is deleted first, so a same-millisecond call
            // overwrites the earlier one. Parent directories are created only when the file is
            // absent.
            if (file.exists()) {
                file.delete()
            } else {
                file.parentFile.mkdirs()
            }
            // createNewFile gives an empty file, and writeBytes then replaces its contents with
            // the decoded bytes.
            file.createNewFile()
            // Base64.decode throws IllegalArgumentException on malformed input. That is not a
            // FileBaseException, so here it becomes the 900 result.
            val bs = Base64.decode(base64Data, Base64.DEFAULT)
            file.writeBytes(bs)
            it.onSuccess(ReturnValue("blfile://temp/$fileName", 0, "ok"))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(ReturnValue(null, 900, "fail file operate error"))
                    }
                }
        )
    }

    /**
     * 将 base64 数据保存为临时文件，返回 blfile://temp/ 路径
     */
    fun saveBase64Sync(base64Data: String): String {
        // This Sync form has no try block. Decode, I/O and directory errors all propagate to the
        // caller.
        val fileName = PackageFileManager.tempPrefix + md5(SystemClock.elapsedRealtime().toString())
        val file = File(fileSystemManager.downloadTempDir, fileName)
        if (file.exists()) {
            file.delete()
        } else {
            file.parentFile.mkdirs()
        }
        file.createNewFile()
        val bs = Base64.decode(base64Data, Base64.DEFAULT)
        file.writeBytes(bs)
        // Only the protocol path is returned, with no ReturnValue wrapper.
        return "blfile://temp/$fileName"
    }

    /**
     * 追加写入文件
     */
    fun appendFile(params: JSONObject, callback: (ReturnValue<Any>) -> Unit) {
        // Appends encoded data to a writable usr file after creating its host directory.
        Single.create<ReturnValue<Any>> {
            val filePath = params["filePath"].toString()
            val data = params["data"].toString()
            val encoding = params["encoding"].toString()
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            // Non-writable paths are refused before any directory is created.
            if (!file.enabled) {
                throw IllegalWritePermissionException(filePath, "fail permission denied, open $filePath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(file.name, getMaxStorageSize())
            // This holds the FileHandler lock used by writeFile and readFile, so the quota check
            // and the append happen as one step relative to those calls.
            synchronized(this) {
                // As in writeFile, the check measures the file's current length, not the length of
                // the data being appended.
                checkFileSize(file, appInfo.appType())
                it.onSuccess(file.appendFile(data, encoding))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ callback.invoke(it) },
                {
                    if (it is FileBaseException) {
                        callback.invoke(ReturnValue(null, it.code, it.reason))
                    } else {
                        callback.invoke(defaultErrorResult)
                    }
                })
    }

    /**
     * The Sync form checks checkPathAccess first, before reading data and encoding. It runs
     * without the FileHandler lock.
     */
    fun appendFileSync(params: JSONObject): ReturnValue<Any> {
        return try {
            val filePath = params["filePath"].toString()
            checkPathAccess(filePath)
            val data = params["data"].toString()
            val encoding = params["encoding"].toString()
            val file = LocalFile().apply {
                name = filePath
                basePath = fileSystemManager.resolveProtocolPath(filePath, getMaxStorageSize())
                enabled = fileSystemManager.isUsrProtocolPath(filePath)
            }
            if (!file.enabled) {
                throw IllegalWritePermissionException(filePath, "fail permission denied, open $filePath")
            }
            // 尝试自动创建目录
            fileSystemManager.ensureHostDir(file.name, getMaxStorageSize())
            // The quota is checked against the existing file's length before appending.
            checkFileSize(file, appInfo.appType())
            file.appendFile(data, encoding)
        } catch (e: FileBaseException) {
            ReturnValue(null, e.code, e.reason)
        }
    }

    /**
     * Uri.parse splits the string into scheme and host. A relative path such as "a/b.txt" has a
     * null scheme and fails.
     */
    private fun checkPathAccess(path: String) {
        val uri = Uri.parse(path)
        // The scheme must be exactly "blfile", and the host must equal one of usrHost(),
        // blfileHost() or tempHost().
        if (uri.scheme != "blfile" || (uri.host != PackageFileManager.usrHost() && uri.host != PackageFileManager.blfileHost() &&
                        uri.host != PackageFileManager.tempHost()
                        )
        ) {
            // Rejection always carries code 904, which distinguishes it from the other permission
            // failures.
            throw InvalidPathException(path, "fail permission denied, open $path", 904)
        }
    }

    /**
     * This is narrower than checkPathAccess: the host must be blfileHost(), so usr and temp paths
     * return false.
     */
    private fun isBlfileUri(path: String): Boolean {
        val uri = Uri.parse(path)
        return uri.scheme == "blfile" && uri.host == PackageFileManager.blfileHost()
    }

    /**
     * The file is re-resolved from its name. It fails when the remaining quota is smaller than
     * that file's current length; for example, a remaining 100 against an existing 150-byte file
     * throws.
     */
    private fun checkFileSize(file: LocalFile, type: AppType) {
        val curFile = File(fileSystemManager.resolveProtocolPath(file.name, getMaxStorageSize()))
        if (fileSystemManager.getRemainingQuota(getMaxStorageSize(), type) < curFile.length()) {
            // NormalApp and GameApp get the storage-limit message. Every other AppType gets "no
            // space left on this device".
            return when (type) {
                AppType.NormalApp -> {
                    throw IllegalFileSizeException(file.name, "fail exceeded the maximum size of the file storage limit")
                }
                AppType.GameApp -> {
                    throw IllegalFileSizeException(file.name, "fail exceeded the maximum size of the file storage limit")
                }
                else -> {
                    throw IllegalFileSizeException(file.name, "fail no space left on this device")
                }
            }
        }
    }

    /**
     * The quota check takes an explicit size. For example, a remaining 1000 against a fileSize of
     * 4096 throws, while an equal value passes because the test is a strict less-than.
     */
    private fun ensureSpaceAvailable(fileSize: Long, path: String, type: AppType) {
        if (fileSystemManager.getRemainingQuota(getMaxStorageSize(), type) < fileSize) {
            // The message choice by AppType is the same as in checkFileSize. path is used only for
            // the exception.
            return when (type) {
                AppType.NormalApp -> {
                    throw IllegalFileSizeException(path, "fail exceeded the maximum size of the file storage limit")
                }
                AppType.GameApp -> {
                    throw IllegalFileSizeException(path, "fail exceeded the maximum size of the file storage limit")
                }
                else -> {
                    throw IllegalFileSizeException(path, "fail no space left on this device")
                }
            }
        }
    }

    /**
     * Its value is passed as the second argument to every resolveProtocolPath, ensureHostDir and
     * getRemainingQuota call in this class.
     */
    private fun getMaxStorageSize() = PassportManager.getUserId()
}
