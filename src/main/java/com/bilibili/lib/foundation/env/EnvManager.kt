/*
 * Holds the process-wide current environment. It is read from the stored ordinal on first access
 * and kept in step with preference edits through EnvPrefListener.
 */
package com.bilibili.lib.foundation.env

import com.bilibili.lib.foundation.getPreferences
import rx.subjects.PublishSubject

object EnvManager {

    private val envChanges = PublishSubject.create<Env>()

    //default: prod
    @JvmStatic
    var current: Env by EnvDelegate(this, createDefaultProvider())

    internal fun getEnvProvider() = createDefaultProvider()

    init {
        getPreferences().registerOnSharedPreferenceChangeListener(EnvPrefListener)
    }

    internal fun getEnvChanges() = envChanges

    private fun createDefaultProvider(): () -> Env {
        return {
            // Ordinal 0 maps to PROD, and any other stored number, such as 1, maps to TEST.
            when (getPreferences().getInt("foundation:env", 0)) {
                0 -> Env.PROD
                else -> Env.TEST
            }
        }
    }
}
