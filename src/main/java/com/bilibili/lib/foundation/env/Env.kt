/*
 * Defines the two runtime environments. Each one owns its own storage directories under a shared
 * foundation prefix, plus a synchronized key-value map of extras.
 */
package com.bilibili.lib.foundation.env

import android.content.Context
import com.bilibili.lib.foundation.getApplication
import java.io.File

/**
 * 测试环境、线上环境区分
 */
enum class Env(val label: String) {
    PROD("prod"), TEST("test");

    /**
     * Resolved lazily from the application context. For example, TEST gives the app filesDir plus
     * foundation/test.
     */
    val filesDir by lazy(LazyThreadSafetyMode.PUBLICATION) {
        File(getApplication().filesDir, "$STORAGE_PREFIX${File.separator}$label")
    }

    val cacheDir by lazy(LazyThreadSafetyMode.PUBLICATION) {
        File(getApplication().cacheDir, "$STORAGE_PREFIX${File.separator}$label")
    }

    val foundationDir by lazy(LazyThreadSafetyMode.PUBLICATION) {
        File(getApplication().getDir(STORAGE_PREFIX, Context.MODE_PRIVATE), label)
    }

    private val extras = HashMap<String, Any>()

    @Synchronized
    fun set(key: String, value: Any?) {
        // Setting null removes the key, so get cannot tell a stored null from an absent key.
        if (value === null) {
            extras.remove(key)
        } else {
            extras[key] = value
        }
    }

    @Synchronized
    operator fun get(key: String): Any? {
        return extras[key]
    }

    @Synchronized
    fun getOrPut(key: String, creator: () -> Any): Any {
        return extras.getOrPut(key, creator)
    }

    companion object {
        private const val STORAGE_PREFIX = "foundation"
    }
}
