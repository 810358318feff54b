/*
 * Starts its request on first activation only and cancels it once no observer is active;
 * subclasses supply load.
 */
package com.bilibili.lib.arch.lifecycle

import android.arch.lifecycle.LiveData
import app.player.ApiCall

internal abstract class CallLiveData<T>(private val call: ApiCall<*>) : LiveData<Resource<T>>() {

    private var loaded = false

    final override fun onActive() {
        // The flag stays set, so a later reactivation never reloads.
        if (!loaded) {
            loaded = true
            load(call)
        }
    }

    final override fun onInactive() {
        if (!hasActiveObservers()) {
            call.cancel()
        }
    }

    protected abstract fun load(call: ApiCall<*>)
}
