package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * A named store of text values and pictures on disk: one folder under the app's files, one file a
 * key (a picture as PNG).
 */
class CacheHelperManagerV3 private constructor(private val directory: File) {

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

    fun putBitmap(key: String, bitmap: Bitmap) {
        directory.mkdirs()
        FileOutputStream(File(directory, key)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun remove(key: String) {
        File(directory, key).delete()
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
    }
}
