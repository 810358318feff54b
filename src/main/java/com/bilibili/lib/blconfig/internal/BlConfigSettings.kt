/*
 * Holds process-wide settings that must be injected before use: the HTTP client factory and
 * preferences name provider throw until set. It also lazily opens a shared preferences file and
 * keeps the uid there.
 */
package com.bilibili.lib.blconfig.internal

import app.player.BlkvSharedPreferences as SharedPrefX
import com.bilibili.lib.foundation.getAppInfo
import com.bilibili.lib.foundation.getApplication
import app.player.SharedPrefsOpener
import okhttp3.OkHttpClient
import java.io.File

internal object BlConfigSettings {
    private var clientFactory: (() -> OkHttpClient)? = null

    fun setClientFactory(factory: (() -> OkHttpClient)?) {
        clientFactory = factory
    }

    val getClientFactory: () -> OkHttpClient
        get() = clientFactory ?: throw IllegalStateException("Need Init")

    private var spNameProvider: (() -> String)? = null

    fun setSpNameProvider(provider: (() -> String)?) {
        spNameProvider = provider
    }

    val getSpNameProvider: () -> String
        get() = spNameProvider ?: throw IllegalStateException("Need Init")

    var fileMigrator: ((File, File, File) -> Unit)? =
        null

    /**
     * The key getter re-invokes this provider on every read, so replacing it takes effect
     * immediately.
     */
    var keyProvider: () -> String = { "" }
    val key: String
        get() = keyProvider()
    val environmentKey: String
        get() = getAppInfo().channel

    val baseSp: SharedPrefX by lazy {
        SharedPrefsOpener.open(
            getApplication(),
            File(getApplication().filesDir, "blconfig.common.sp"),
            true,
            8192
        )
    }

    /**
     * -1 is the stored sentinel for no uid, so setting -1 reads back as null; writing null removes
     * the entry, and any change clears AbFlagCache's memo through its listener.
     */
    var uid: Long?
        get() = baseSp.getLong("blconfig.uid", -1).let {
            if (it == -1L) {
                null
            } else {
                it
            }
        }
        set(value) {
            if (value != null) {
                baseSp.edit().putLong("blconfig.uid", value).apply()
            } else {
                baseSp.edit().remove("blconfig.uid").apply()
            }
        }
}
