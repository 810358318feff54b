/*
 * Wraps the lazily initialized environment so that each assignment stores the new value's ordinal
 * in preferences and publishes the value to EnvManager's change stream.
 */
package com.bilibili.lib.foundation.env

import common.SynchronizedMutableLazy
import com.bilibili.lib.foundation.getPreferences
import kotlin.reflect.KProperty

class EnvDelegate(private val manager: EnvManager, initializer: () -> Env) :
    SynchronizedMutableLazy<Env>(initializer) {
    // Persists the new environment and notifies subscribers only when it actually changes
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Env) {
        synchronized(getLock()) {
            // Equal assignments are skipped. This stops the preference listener's write-back from
            // looping.
            if (getValue(thisRef, property) != value) {
                super.setValue(thisRef, property, value)
                getPreferences().edit().putInt("foundation:env", value.ordinal).apply()
                EnvManager.getEnvChanges().onNext(value)
            }
        }
    }
}
