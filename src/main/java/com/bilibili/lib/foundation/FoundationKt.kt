/*
 * Top-level shortcuts that forward each read to Foundation.getInstance(), so they throw until
 * Foundation.init has run.
 */
package com.bilibili.lib.foundation

import android.app.Application
import android.content.SharedPreferences

val application: Application
    get() = Foundation.getInstance().application

val appInfo: AppInfo2
    get() = Foundation.getInstance().appInfo

val deviceInfo: DeviceInfo2
    get() = Foundation.getInstance().deviceInfo

val preferences: SharedPreferences
    get() = Foundation.getInstance().preferences

val config: Foundation.Configuration2
    get() = Foundation.getInstance().config

// The callers that use the function form of the properties above.
@JvmName("application")
fun getApplication(): Application = application

/**
 * Renamed on the JVM because the appInfo property already compiles to getAppInfo; Java calls this
 * as appInfo().
 */
@JvmName("appInfo")
fun getAppInfo(): AppInfo2 = appInfo

@JvmName("preferences")
fun getPreferences(): SharedPreferences = preferences
