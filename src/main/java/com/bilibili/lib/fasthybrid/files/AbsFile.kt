/*
 * Subclasses implement the file operations, while this base class gathers file metadata for a path
 * under basePath. listStats walks the path, statFile reads each entry through fetchStats, and
 * fetchStats picks Os.stat or the native stats call by API level. Each entry also gets its path
 * relative to basePath.
 */
package com.bilibili.lib.fasthybrid.files

import android.os.Build
import android.system.Os
import java.io.File

abstract class AbsFile {
    var name = ""
    /*对应存储目录*/
    var basePath = ""
    var enabled = false

    /**
     * Runs for every instance, but loading a library already loaded is a no-op, so the native
     * stats call is ready before any listing.
     */
    init {
        System.loadLibrary("files-lib")
    }

    private external fun stats(path: String): Stats

    /*
    API 21以下不支持Os.stat(path)
     */
    private fun fetchStats(path: String): Stats {
        // Os.stat exists only from API 21, so older devices fall back to the native call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Os.stat(path).run {
                Stats().also {
                    it.mode = st_mode
                    it.size = st_size
                    it.createTime = st_ctime
                    it.lastAccessedTime = st_atime
                    it.lastModifiedTime = st_mtime
                }
            }
        } else {
            // Only the native branch is guarded, and a failure there yields an all-zero Stats
            // rather than an exception.
            try {
                stats(path)
            } catch (e: Exception) {
                Stats().also {
                    it.mode = 0
                    it.size = 0
                    it.createTime = 0
                    it.lastAccessedTime = 0
                    it.lastModifiedTime = 0
                }
            }
        }
    }

    /*
    获得文件列表属性
     */
    fun listStats(path: String, recursive: Boolean): List<Stats>? {
        val file = File(path)
        // A missing path gives null, while an empty list never occurs because the path itself is
        // always added.
        if (!file.exists()) return null
        val list = arrayListOf<Stats>()
        if (!recursive) {
            list.add(statFile(file))
        } else {
            collectStats(file, list)
        }
        return list
    }

    /**
     * Depth-first pre-order: each directory comes before its children, and a null listFiles result
     * just skips them.
     */
    private fun collectStats(file: File, list: ArrayList<Stats>) {
        if (file.isDirectory) {
            list.add(statFile(file))
            file.listFiles()?.forEach { collectStats(it, list) }
        } else {
            list.add(statFile(file))
        }
    }

    private fun statFile(file: File): Stats {
        val stats = fetchStats(file.path)
        stats.isDirectory = file.isDirectory
        stats.isFile = file.isFile
        // The result depends on basePath, so basePath must be set before listing; for basePath
        // "/a" and file "/a/b/c", relativeTo gives "b/c".
        file.relativeTo(File(basePath)).absolutePath.also {
            stats.relativePath = it
        }
        return stats
    }

    abstract fun getFileInfo(): ReturnValue<Long>

    abstract fun removeFile(): ReturnValue<Any>

    abstract fun readDir(): ReturnValue<List<String>>

    abstract fun rename(newFile: AbsFile): ReturnValue<Any>

    abstract fun makeDir(recursive: Boolean): ReturnValue<Any>

    abstract fun writeFile(data: String, encoding: String): ReturnValue<Any>

    abstract fun removeDir(recursive: Boolean): ReturnValue<Any>

    abstract fun unlink(): ReturnValue<Any>

    abstract fun checkAccess(): ReturnValue<Any>

    abstract fun appendFile(data: String, encoding: String): ReturnValue<Any>
}
