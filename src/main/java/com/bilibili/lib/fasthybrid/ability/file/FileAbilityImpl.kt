package com.bilibili.lib.fasthybrid.ability.file

import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.files.AbsFile
import com.bilibili.lib.fasthybrid.files.ReturnValue
import java.io.File

/**
 * The operations on an app's saved files: a temporary file saved (moved) to its destination, a
 * file copied, and the files saved into the app's store (blfile://cache/...) for the current user.
 */
class FileAbilityImpl(private val fileSystemManager: PackageFileManager) {

    /** Moves the temporary file to the destination; the result is the destination's blfile path. */
    fun saveFile(tempFile: LocalFile, destFile: LocalFile): ReturnValue<String> {
        val src = File(tempFile.basePath)
        if (!src.isFile) {
            return ReturnValue(null, 901, "fail no such file or directory ${tempFile.name}")
        }
        val dest = File(destFile.basePath)
        dest.parentFile?.mkdirs()
        if (!src.renameTo(dest)) {
            src.copyTo(dest, true)
            src.delete()
        }
        return ReturnValue(destFile.name, 0, "saveFile:ok")
    }

    fun copyFile(srcFile: LocalFile, destFile: LocalFile): ReturnValue<Any> {
        val src = File(srcFile.basePath)
        if (!src.isFile) {
            return ReturnValue(null, 901, "fail no such file or directory ${srcFile.name}")
        }
        src.copyTo(File(destFile.basePath), true)
        return ReturnValue(Any(), 0, "copyFile:ok")
    }

    /** The files in the store, each with its blfile path and its file. */
    fun getSavedFileList(): ReturnValue<List<AbsFile>> {
        val mid = PassportManager.getUserId()
        val root = "blfile://${PackageFileManager.blfileHost()}/"
        val dir = File(fileSystemManager.resolveProtocolPath(root, mid))
        val files = dir.listFiles()?.filter { it.isFile }?.map { file ->
            LocalFile().apply {
                name = root + file.name
                basePath = file.absolutePath
                enabled = false
            }
        } ?: emptyList()
        return ReturnValue(files, 0, "getSavedFileList:ok")
    }
}
