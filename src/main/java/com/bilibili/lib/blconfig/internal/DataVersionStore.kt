/*
 * Keeps one config type's header version and data version in the environment's shared preferences,
 * falling back to values from preBuiltJson when nothing is stored. Change observables are derived
 * from the environment-wide key publisher by filtering on this type's keys. A per-type data
 * preferences file is opened lazily, with a listener that republishes its changed keys.
 */
package com.bilibili.lib.blconfig.internal

import android.content.SharedPreferences
import app.player.SharedPrefsOpener
import app.player.BlkvSharedPreferences as SharedPrefX
import com.bilibili.lib.foundation.application
import java.io.File
import rx.Observable
import rx.subjects.PublishSubject

internal class DataVersionStore(
    internal val type: DataType,
    internal val envContext: ConfigSources
) {
    /**
     * Republishes every changed key of dataSp through keyPublisher.
     */
    private val keyListener = { sp: SharedPreferences, key: String ->
        keyPublisher.onNext(key)
        Unit
    }

    val dataSp: SharedPrefX by lazy {
        SharedPrefsOpener.open(
            application,
            File(envContext.baseDir, type.dataSpName),
            true,
            type.dataSize
        ).apply {
            registerOnSharedPreferenceChangeListener(keyListener)
        }
    }

    val keyPublisher: PublishSubject<String> by lazy {
        // touch dataSp so its change listener gets registered
        dataSp
        PublishSubject.create<String>()
    }

    /**
     * Formed as cdnPrefix/envLabel; fetchItem appends the zip file name to it.
     */
    val baseUrl get() = "${type.cdnPrefix}/${envContext.env.label}"

    /**
     * Yields -1 when neither source holds a value; a stored negative value also falls back to
     * preBuiltJson.
     */
    fun getHeaderVersion(): Long {
        // first we try to fetch from sp
        var version =
            envContext.envBaseSp.getLong(type.headerVersionNameInSp, -1L)

        // then we need to check if the pre version is constructed
        if (version < 0) {
            version = envContext.preBuiltJson[type.headerVersionNameInSp] as Long? ?: -1L
        }
        return version
    }

    fun setHeaderVersion(v: Long) {
        envContext.envBaseSp.edit()
            .putLong(type.headerVersionNameInSp, v)
            .apply()
    }

    fun getDataVersion(): String? {
        // again we try to fetch from sp
        val dataVersion = envContext.envBaseSp.getString(type.versionNameInSp, null)
        // A prebuilt value is held as a Long and returned as its decimal string.
        return dataVersion ?: (envContext.preBuiltJson[type.versionNameInSp] as Long?)?.toString()
    }

    fun setDataVersion(ver: String?) {
        envContext.envBaseSp.edit()
            .putString(type.versionNameInSp, ver)
            .apply()
    }

    /**
     * Reads only the preferences, so a version present solely in preBuiltJson counts as absent.
     */
    fun hasDataVersion() = envContext.envBaseSp.getString(type.versionNameInSp, null) != null

    /**
     * Each change of the header key emits the version as read again through getHeaderVersion,
     * including the prebuilt fallback.
     */
    fun getHeaderVersionChanges(): Observable<Long> =
        envContext.baseSpKeyPublisher.filter { it == type.headerVersionNameInSp }
            .map { getHeaderVersion() }

    fun getDataVersionChanges(): Observable<String?> = envContext.baseSpKeyPublisher.filter { it == type.versionNameInSp }
        .map { getDataVersion() }
}
