/*
 * Stores string values for the web bridge in a DiskLruCache under the app's files directory. Each
 * operation opens the cache, does its work and closes it again, so no handle is kept between
 * calls. Keys are replaced by their hashCode strings before they reach the cache, and each entry
 * holds a single value. Failures are returned as a CacheResponse with success false and the
 * exception message instead of being thrown.
 */
package com.norraria.norraria.liveweb.behavior

import android.app.Activity
import android.content.Context
import android.support.annotation.WorkerThread
import com.jakewharton.disklrucache.DiskLruCache
import com.norraria.norraria.liveweb.callhandler.LocalCacheCallHandler
import java.io.File
import java.io.IOException
import tv.danmaku.android.log.BLog

/**
 * DiskLruCache 作为磁盘缓存,
 * 有文件缓存大小限制: [DISK_CACHE_MAX_SIZE]
 * 有键值对限制: [VALUE_COUNT]
 *
 */
class LiveBridgeLocalCache(private val activity: Activity) : LocalCacheCallHandler.LocalCacheBehavior {

    companion object {

        private val TAG = "LiveBridgeBehaviorLocalCache"
        /**
         * A relative path joined with the platform separator; getCacheDirectory places it under
         * filesDir.
         */
        private val cacheDirName = "live" + File.separator + "hybrid" + File.separator + "cache"

        /**
         * 10 MiB, or 10,485,760 bytes, for the whole cache; DiskLruCache evicts least recently
         * used entries beyond this.
         */
        private const val DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024L
        private const val MAX_VALUE_LENGTH = 5 * 1024 * 1024L
        /**
         * One value per entry, which is why put and get use index 0.
         */
        private const val VALUE_COUNT = 1

    }

    @WorkerThread
    override fun put(key: String, value: String): LocalCacheCallHandler.CacheResponse {
        // This checks the UTF-8 byte size, as written to disk. A value of 5,242,880 bytes is
        // accepted and one of 5,242,881 is rejected.
        return if (value.toByteArray(Charsets.UTF_8).size > MAX_VALUE_LENGTH) {
            LocalCacheCallHandler.CacheResponse(false, message = "setCache(): the length of value should not beyond $MAX_VALUE_LENGTH bytes")
        } else {
            try {
                val cache = openCache()
                try {
                    // If edit returns null because this entry is already being edited, the next
                    // line throws and the catch below turns that into a failure response.
                    val editor = cache.edit(hashKey(key))
                    editor.set(0, value)
                    editor.commit()
                    // Commit and flush happen before the finally closes the cache, so the write is
                    // recorded before the handle goes away.
                    cache.flush()
                } finally {
                    cache.close()
                }
                LocalCacheCallHandler.CacheResponse(true)
            } catch (e: Exception) {
                BLog.d(TAG, e.message)
                LocalCacheCallHandler.CacheResponse(false, message = "${e.message}")
            }
        }
    }

    @WorkerThread
    override fun get(key: String): LocalCacheCallHandler.CacheResponse {
        return try {
            val cache = openCache()
            val value = try {
                val snapshot = cache.get(hashKey(key))
                // A missing key gives a successful response with an empty string, the same as a
                // stored empty value.
                snapshot?.getString(0) ?: ""
            } finally {
                cache.close()
            }
            LocalCacheCallHandler.CacheResponse(true, value)
        } catch (e: Exception) {
            BLog.d(TAG, e.message)
            LocalCacheCallHandler.CacheResponse(false, message = "${e.message}")
        }
    }

    @WorkerThread
    override fun remove(key: String): LocalCacheCallHandler.CacheResponse {
        return try {
            val cache = openCache()
            try {
                // The result of remove is ignored, so removing an absent key still reports
                // success.
                cache.remove(hashKey(key))
            } finally {
                cache.close()
            }
            LocalCacheCallHandler.CacheResponse(true)
        } catch (e: Exception) {
            BLog.d(TAG, e.message)
            LocalCacheCallHandler.CacheResponse(false, message = "${e.message}")
        }
    }

    @WorkerThread
    override fun clear(): LocalCacheCallHandler.CacheResponse {
        return try {
            // delete closes the cache and removes every file in its directory, so all keys are
            // lost. Only IOException is converted into a failure response here.
            openCache().delete()
            LocalCacheCallHandler.CacheResponse(true)
        } catch (e: IOException) {
            BLog.d(TAG, e.message)
            LocalCacheCallHandler.CacheResponse(false, message = "${e.message}")
        }
    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    override fun onPageReady() {

    }

    private fun hashKey(key: String): String {
        // The decimal string contains only digits and possibly a leading minus sign, for example
        // "-1234".
        return key.hashCode().toString()
    }

    @Throws(IOException::class)
    private fun openCache(): DiskLruCache {
        // The app version is passed as 1. DiskLruCache discards existing entries when it is opened
        // with a different app version.
        return DiskLruCache.open(getCacheDirectory(this.activity), 1, VALUE_COUNT, DISK_CACHE_MAX_SIZE)
    }

    private fun getCacheDirectory(context: Context): File {
        val directory = File(context.filesDir, cacheDirName)
        // Runs on every open, so the directory exists again after clear has deleted it. The result
        // of mkdirs is ignored.
        directory.mkdirs()
        return directory
    }

}
