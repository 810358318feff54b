package com.bilibili.lib.blconfig.internal

import android.content.SharedPreferences
import app.player.SharedPrefsOpener
import com.bilibili.lib.foundation.application
import com.bilibili.lib.foundation.env.Env
import rx.subjects.PublishSubject
import java.io.File

/**
 * What the AB and config stores of one [Env] share: their folder, the prefs holding their
 * versions, and the stream of the keys changed there. No pre-built data ships with the app, so
 * versions start absent (-1) and AB flags resolve to false until data is fetched.
 */
internal class ConfigSources(val env: Env) {
    val baseDir: File = File(application.filesDir, "blconfig/${env.label}").apply { mkdirs() }

    val baseSpKeyPublisher: PublishSubject<String> = PublishSubject.create()

    // Kept in a field: the prefs hold their listeners weakly in the framework's own implementation.
    private val keyListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> baseSpKeyPublisher.onNext(key) }

    val envBaseSp: SharedPreferences by lazy {
        SharedPrefsOpener.open(application, File(baseDir, "blconfig.env.sp"), true, 8192).apply {
            registerOnSharedPreferenceChangeListener(keyListener)
        }
    }

    val preBuiltJson: Map<String, Any?> = emptyMap()

    fun currentAbBean(): ABBean? = null
}
