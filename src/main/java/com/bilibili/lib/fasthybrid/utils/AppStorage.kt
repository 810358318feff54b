/*
 * Keeps one app's key-value strings in an okhttp DiskLruCache under that app's own directory,
 * storing each value under the md5 of its key. The cache only knows the hashed names, so two maps
 * translate between original and hashed keys. That mapping is itself saved as JSON in a separate
 * index entry. Each synchronized method except clearAll first calls loadKeyMap, which fills the
 * maps at most once per instance, and put rewrites the index after every write. getInstance shares
 * one instance per appId and builds a new one once the old cache has been closed.
 */
package com.bilibili.lib.fasthybrid.utils

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.io.FileSystem
import okio.Okio
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

/**
 * 提供客户端小程序Storage存取方式，开发者可以使用setStorage与getStorage接口来进行数据持久化存取
 * 所有数据存储上限为 10MB
 */
class AppStorage private constructor(private val appId: String, private val context: Context) {

    /**
     * Maps each hashed cache key back to its original key; it also holds the "inited" marker, and
     * it is the map serialized into the index entry.
     */
    private val hashedToKey = HashMap<String, String>()

    /**
     * Reverse lookup used by get and remove to find the cache entry for a caller's key.
     */
    private val keyToHashed = HashMap<String, String>()

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; past this total the cache evicts least recently used
     * entries.
     */
    private val maxSize: Long = 10 * 1024 * 1024

    /**
     * Name of the entry holding the JSON key map, used as is rather than hashed.
     */
    private val indexKey = "98hv93aipsejf329ry9poj0hi23if09a"

    /**
     * Opens the cache on first use of fileStorage; if initialization throws, Kotlin lazy keeps no
     * value, so the next access tries again.
     */
    private val fileStorageLazy = lazy {
        val storageDir = File(context.filesDir, "smallapp/appsStorage/$appId")

        if (!storageDir.exists()) {
            val create = storageDir.mkdirs()
            if (!create) {
                SmallAppReporter.reportEvent("callNative",
                        "fileStorage", appId, "make storage file dir fail")
                throw StorageException("make storage file dir fail appId: $appId")
            }
        }

        // Version 0 with one value per entry: every entry, data or index, is read and written at
        // index 0.
        DiskLruCache.create(
                FileSystem.SYSTEM,
                storageDir,
                0,
                1,
                maxSize
        )
    }

    private val fileStorage by fileStorageLazy

    /**
     * 写入持久化缓存
     */
    @Synchronized
    fun put(key: String, value: String) {
        loadKeyMap()

        val hashedKey = md5(key)
        hashedToKey[hashedKey] = key
        keyToHashed[key] = hashedKey
        // edit returns null while another edit of the same entry is open; that case is reported
        // and thrown as StorageException.
        val edit = fileStorage.edit(hashedKey)
        if (edit == null) {
            SmallAppReporter.reportEvent("callNative",
                    "setStorage", appId, "can not get file editor")
            throw StorageException("can not get file editor appId: $appId")
        }
        Okio.buffer(edit.newSink(0)).use { it.writeString(value, Charset.forName("utf-8")) }
        edit.commit()
        // Runs only after the value is committed, e.g. put("a", "x") commits "x" under md5("a"),
        // then rewrites the index with md5("a") -> "a".
        saveKeyMap()
    }

    /**
     * 读取持久化缓存
     */
    @Throws(IOException::class)
    @Synchronized
    operator fun get(key: String): String? {
        loadKeyMap()
        // The local hashedToKey shadows the field and holds the hashed name; a null or empty
        // result means the key was never stored.
        val hashedToKey = keyToHashed[key]
        if (TextUtils.isEmpty(hashedToKey)) {
            return null
        }
        // Indexing the cache gives null when the entry is gone, e.g. after eviction, and get then
        // returns null as well.
        val snapshot = fileStorage[hashedToKey] ?: return null
        return Okio.buffer(snapshot.getSource(0))
                .use { it.readString(Charset.forName("utf-8")) }
    }

    /**
     * 获取到持久化缓存的key的集合
     */
    @Throws(IOException::class)
    @Synchronized
    fun getInfo(): AppStorageInfo {
        loadKeyMap()
        val keys = ArrayList<String>()
        // Each snapshot is closed at once because only its key is needed; entries with no mapping
        // in hashedToKey are left out.
        fileStorage.snapshots().iterator().apply {
            while (this.hasNext()) {
                val next = this.next()
                next.close()
                val key = hashedToKey[next.key()]
                if (key != null) {
                    keys.add(key)
                }
            }
        }
        // Used size comes back as Float KB and the limit as whole KB: 10485760 / 1024 = 10240.
        return AppStorageInfo(keys, fileStorage.size() / 1024f, fileStorage.maxSize / 1024)
    }

    /**
     * 获取已使用大小，单位kb
     */
    @Synchronized
    fun getSize(): Float {
        loadKeyMap()
        return fileStorage.size() / 1024f
    }

    /**
     * 删除持久化缓存
     */
    @Synchronized
    fun remove(key: String): Boolean {
        loadKeyMap()
        // A key with no mapping counts as already removed, so true is returned without touching
        // the cache.
        val hashedToKey = keyToHashed[key]
        if (TextUtils.isEmpty(hashedToKey)) {
            return true
        }

        this.hashedToKey.remove(hashedToKey!!)
        keyToHashed.remove(key)

        return fileStorage.remove(hashedToKey)
    }

    /**
     * 清空所有持久化缓存
     */
    @Synchronized
    fun clearAll() {
        fileStorage.evictAll()
    }

    /**
     * @param keySuffix 要删除的key的后缀
     */
    @Synchronized
    fun removeBySuffix(keySuffix: Array<String>) {
        loadKeyMap()
        val hashedKeys = ArrayList<String>()
        fileStorage.snapshots().iterator().apply {
            while (this.hasNext()) {
                val next = this.next()
                next.close()
                val key = hashedToKey[next.key()]
                if (TextUtils.isEmpty(key)) {
                    continue
                }

                // The break adds each entry at most once, even when several suffixes match it.
                for (suffix in keySuffix) {
                    if (key!!.endsWith(suffix)) {
                        hashedKeys.add(next.key())
                        hashedToKey.remove(next.key())
                        keyToHashed.remove(key)
                        break
                    }
                }
            }
        }
        // Entries are deleted only after the walk, so the cache is not changed while its snapshots
        // are being iterated.
        for (hashedKey in hashedKeys) {
            fileStorage.remove(hashedKey)
        }
    }

    @Throws(IOException::class)
    private fun loadKeyMap() {
        // The "inited" entry marks that loading already ran for this instance.
        val isInited = hashedToKey["inited"]
        if (isInited == null) {
            hashedToKey["inited"] = "yes" //os use key map whatever success or not
            val mapSnap = fileStorage[indexKey]
            if (mapSnap != null) {
                val jsonString = Okio.buffer(mapSnap.getSource(0))
                        .use { it.readString(Charset.forName("utf-8")) }
                if (!TextUtils.isEmpty(jsonString)) {
                    // The JSON maps hashed key to original key, and both directions are rebuilt
                    // from it.
                    val javaObject: HashMap<String, String> = JSON.parseObject(jsonString, mapType)
                    javaObject.forEach {
                        hashedToKey[it.key] = it.value
                        keyToHashed[it.value] = it.key
                    }
                }
            }
        }
    }

    private fun saveKeyMap() {
        val editor = fileStorage.edit(indexKey)
        if (editor == null) {
            SmallAppReporter.reportEvent("callNative",
                    "writeKeyMap", appId, "can not get file editor")
            throw StorageException("can not get file editor appId: $appId")
        }
        // The whole hashedToKey map is written, including the "inited" marker.
        val mapJson = JSON.toJSONString(hashedToKey)
        Okio.buffer(editor.newSink(0)).use { it.writeString(mapJson, Charset.forName("utf-8")) }
        editor.commit()
    }

    internal fun close() {
        // Once closed, isStorageClosed is true, and getInstance replaces this instance on its next
        // call.
        fileStorage.flush()
        fileStorage.close()
    }

    /**
     * Reading fileStorage forces the lazy open, so checking a never-used instance creates its
     * directory and cache.
     */
    private fun isStorageClosed(): Boolean = fileStorage.isClosed


    companion object {
        private val instances: MutableMap<String, AppStorage> = LinkedHashMap()
        private val mapType: TypeReference<HashMap<String, String>> = object : TypeReference<HashMap<String, String>>() {}

        /**
         * 绑定appId，返回appId对应的AppStorage，已关闭的实例会重新创建
         */
        @JvmStatic
        fun getInstance(appId: String, context: Context): AppStorage {
            var instance = instances[appId]
            if (instance == null || instance.isStorageClosed()) {
                instance = AppStorage(appId, context)
                instances[appId] = instance
            }

            return instance
        }
    }

}
