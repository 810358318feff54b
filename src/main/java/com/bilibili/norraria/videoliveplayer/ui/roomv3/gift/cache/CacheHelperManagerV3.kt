package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.player.Md5Util2
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * A named store of text values and pictures on disk: one folder under the app's files, one file a
 * key (a picture as PNG). A store can hold other stores, one folder a key (see fileNameOf), each
 * counted as held once its index (cacheInfo) records it.
 */
class CacheHelperManagerV3 private constructor(val directory: File) {

    /** The key this store is held under in the store around it. */
    val cacheKey: String
        get() = directory.name

    val cacheInfo = CacheInfo(File(directory, "cache_info"))

    /** A key's file, or a store saved under the key and recorded in the index. */
    fun contains(key: String): Boolean = File(directory, key).exists() || cacheInfo.contains(fileNameOf(key))

    /** Unpacks a zip stream (a package of files) into the store. */
    fun write(stream: InputStream) {
        directory.mkdirs()
        ZipInputStream(stream).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(directory, entry.name)
                if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                    entry = zip.nextEntry
                    continue
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    FileOutputStream(file).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }

    fun get(key: String): String? {
        val file = File(directory, key)
        return if (file.isFile) file.readText() else null
    }

    fun put(key: String, value: String) {
        directory.mkdirs()
        File(directory, key).writeText(value)
    }

    fun getBitmap(key: String): Bitmap? {
        val file = File(directory, key)
        return if (file.isFile) BitmapFactory.decodeFile(file.path) else null
    }

    fun putBitmap(key: String, bitmap: Bitmap?) {
        bitmap ?: return
        directory.mkdirs()
        FileOutputStream(File(directory, key)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun remove(key: String) {
        File(directory, key).delete()
        cacheInfo.remove(fileNameOf(key))
    }

    /** The keys of the stores held in a store, one a line. */
    class CacheInfo(private val file: File) {
        private fun keys(): MutableSet<String> = if (file.isFile) file.readLines().filterTo(LinkedHashSet()) { it.isNotEmpty() } else LinkedHashSet()

        fun contains(key: String) = keys().contains(key)

        fun save(key: String) {
            val keys = keys()
            if (keys.add(key)) write(keys)
        }

        fun remove(key: String) {
            val keys = keys()
            if (keys.remove(key)) write(keys)
        }

        private fun write(keys: Set<String>) {
            file.parentFile?.mkdirs()
            file.writeText(keys.joinToString("\n"))
        }
    }

    companion object {
        private val instances = HashMap<String, CacheHelperManagerV3>()

        /** One store a name for the whole process. */
        @JvmStatic
        fun getInstance(context: Context, name: String): CacheHelperManagerV3 = synchronized(instances) {
            instances.getOrPut(name) { CacheHelperManagerV3(File(context.filesDir, name)) }
        }

        @JvmStatic
        fun create(context: Context, name: String): CacheHelperManagerV3 = getInstance(context, name)

        /** A store in a given folder (one held by another store). */
        @JvmStatic
        fun create(directory: File) = CacheHelperManagerV3(directory)

        /** The folder name a key's store is saved under. */
        @JvmStatic
        fun fileNameOf(key: String): String = Md5Util2.md5OfString(key)

        @JvmStatic
        fun md5(data: ByteArray): String? = Md5Util2.md5OfBytes(data)

        @JvmStatic
        fun deleteFile(file: File) {
            file.deleteRecursively()
        }
    }
}
