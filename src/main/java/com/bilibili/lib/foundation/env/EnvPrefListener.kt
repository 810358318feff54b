/*
 * Reapplies the environment whenever the stored ordinal changes, and EnvDelegate's equality check
 * decides whether subscribers hear about it.
 */
package com.bilibili.lib.foundation.env

import android.content.SharedPreferences

internal object EnvPrefListener : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if ("foundation:env" == key) {
            EnvManager.current = EnvManager.getEnvProvider().invoke()
        }
    }
}
