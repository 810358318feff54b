/*
 * Persists emoticon package lists and package details as JSON files under the app's files
 * directory, one folder per account mid and business. Each public method resolves a file object
 * through getPackagesFile or getPackageFile, which check their inputs, build a key and reuse one
 * file object per key; that object then does its own locked read or write. An empty business or
 * id, or a mid of zero or less, gives no file, so saves and deletes are skipped and loads return
 * null.
 */
package app.player

import android.content.Context
import android.support.annotation.WorkerThread
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog
import java.io.File
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

object EmoticonStorage {

    /**
     * One storage object per key means all callers share that object's lock for a given file;
     * nothing in this object ever removes an entry.
     */
    private val fileCache = HashMap<String, EmoticonFileStorage>()
    /**
     * Guards fileCache; only the write side is taken, because any lookup may also insert.
     */
    private val lock = ReentrantReadWriteLock()

    @WorkerThread
    fun savePackages(
        context: Context,
        business: String,
        pkgs: List<EmoticonPackage>
    ) {
        val storage = getPackagesFile(context, business)
        BLog.dfmt("emoticon.storage", "try to save %s packages to disk storage", business)
        storage?.save(JSON.toJSONString(pkgs))
    }

    @WorkerThread
    fun loadPackages(
        context: Context,
        business: String
    ): List<EmoticonPackage>? {
        val storage = getPackagesFile(context, business)
        return storage?.load()
    }

    @WorkerThread
    fun savePackage(
        context: Context,
        business: String,
        pkg: EmoticonPackageDetail
    ) {
        val storage = getPackageFile(context, business, pkg.id)
        BLog.dfmt("emoticon.storage", "try to save %s package(%s) to disk storage", business, pkg.id)
        storage?.save(JSON.toJSONString(pkg))
    }

    @WorkerThread
    fun loadPackage(
        context: Context,
        business: String,
        id: String
    ): EmoticonPackageDetail? {
        val storage = getPackageFile(context, business, id)
        return storage?.load()
    }

    @WorkerThread
    fun deletePackage(
        context: Context,
        business: String,
        id: String
    ) {
        val storage = getPackageFile(context, business, id)
        BLog.dfmt("emoticon.storage", "try to delete %s package (%s) from disk storage", business, id)
        storage?.delete()
    }

    private fun getPackagesFile(
        context: Context,
        business: String
    ): PackagesFile? {
        if (TextUtils.isEmpty(business)) {
            BLog.w("emoticon.storage", "getPackagesFile failed cause invalid business")
            return null
        }
        val mid = getMid(context)
        // A mid of zero or less is rejected, so nothing is read or written without a positive
        // account mid.
        if (mid <= 0) {
            BLog.w("emoticon.storage", "getPackagesFile failed cause invalid mid")
            return null
        }

        // The lookup and insert stay under one lock so two threads cannot create separate storage
        // objects, and so separate locks, for the same file.
        lock.writeLock().lock()
        try {
            // With mid 42 and business "reply" the key is "42-reply-packages_index".
            val key = buildKey(mid, business, "packages_index")
            var storage = fileCache[key]
            if (storage == null) {
                storage = PackagesFile(
                        File(getStorageDir(context, mid, business), "packages_index"))
                fileCache[key] = storage
            }
            return storage as PackagesFile?
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun getPackageFile(
        context: Context,
        business: String,
        id: String
    ): PackageDetailFile? {
        // Detail files need both a business and an id, since the id becomes the file name.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(business)) {
            BLog.w("emoticon.storage", "getPackageFile failed cause invalid id or business")
            return null
        }
        val mid = getMid(context)
        if (mid <= 0) {
            BLog.w("emoticon.storage", "getPackageFile failed cause invalid mid")
            return null
        }

        lock.writeLock().lock()
        try {
            // With mid 42, business "reply" and id "7" the key is "42-reply-7" and the file is
            // emoticon/42/reply/7 under filesDir.
            val key = buildKey(mid, business, id)
            var storage = fileCache[key]
            if (storage == null) {
                storage = PackageDetailFile(File(getStorageDir(context, mid, business), id))
                fileCache[key] = storage
            }
            return storage as PackageDetailFile?
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun getStorageDir(
        context: Context,
        mid: Long,
        business: String
    ): File {
        // Joins the parts with the platform separator, giving for example
        // filesDir/emoticon/42/reply; the directory is not created here.
        return File(context.filesDir, "emoticon${File.separator}$mid${File.separator}$business")
    }

    private fun getMid(context: Context): Long {
        return BiliAccount.getInstance(context).mid
    }

    private fun buildKey(
        mid: Long,
        business: String,
        id: String
    ): String {
        return String.format("%s-%s-%s", mid, business, id)
    }
}
