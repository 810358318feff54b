/*
 * Hands out one XprefSharedPreferences per preference name. Each is held through a weak reference,
 * so an instance is rebuilt only after it has been garbage-collected. The overload without a name
 * uses the package name plus "_preferences".
 */
package com.bilibili.xpref

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

object XprefManager {

    private val cache = mutableMapOf<String, WeakReference<XprefSharedPreferences>>()

    @JvmStatic
    fun getSharedPreferences(context: Context, name: String): SharedPreferences {
        // The application context is passed so that a cached instance does not keep an Activity
        // alive.
        return getOrCreate(context.applicationContext, name)
    }

    @JvmStatic
    fun getSharedPreferences(context: Context): SharedPreferences {
        return getSharedPreferences(context, context.prefsName())
    }

    @Synchronized
    private fun getOrCreate(context: Context, name: String): SharedPreferences {
        var value = cache[name]?.get()
        if (value == null) {
            value = XprefSharedPreferences(context, name)
            cache[name] = WeakReference(value)
        }
        return value
    }

    private fun Context.prefsName(): String {
        return packageName + "_preferences"
    }
}
