/*
 * Stores app-level objects by string key, either as ready instances or as factories that run on
 * first lookup. put and clear must run on the main thread. A key already held by an instance or a
 * factory is rejected.
 */
package com.bilibili.base

import android.os.Build
import android.os.Looper
import android.support.annotation.MainThread
import android.util.ArrayMap

import java.util.HashMap

/**
 * a simple registry for app-level components
 */
internal class InstanceRegistry {
    private val instances = createMap<Any>()
    private val factories = createMap<() -> Any>()

    /**
     * The factory is removed before it runs, and its result is stored through MainThread2 before
     * it is returned. A key with neither entry returns null.
     */
    fun getOrCreate(key: String): Any? {
        var o: Any? = instances[key]
        if (o == null) {
            o = (factories.remove(key) ?: return null)()

            if (o != null) {
                val created: Any = o
                MainThread2.runOnMainThreadAndWait { instances[key] = created }
            }
        }
        return o
    }

    fun hasKey(key: String): Boolean {
        return instances.containsKey(key) || factories.containsKey(key)
    }

    @MainThread
    fun <T : Any> put(key: String?, instance: T) {
        checkMainThread()

        // A null key falls back to the class name; for example, a String instance gets
        // instance.java.lang.String.
        val k = key ?: "instance.${instance::class.java.name}"
        checkKeyAvailable(k)
        instances[k] = instance
    }

    private fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) {
            "Should (un)register instance on main thread!"
        }
    }

    private fun checkKeyAvailable(key: String) {
        val existing = instances[key] ?: factories[key]
        check(existing == null) {
            "Instance with key '$key' has already exists: $existing!"
        }
    }

    private fun <T> createMap(): MutableMap<String, T> {
        // android.util.ArrayMap exists from API 19 on; older devices get a HashMap.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ArrayMap() else HashMap()
    }

    @MainThread
    fun clear() {
        checkMainThread()
        instances.clear()
        factories.clear()
    }
}
