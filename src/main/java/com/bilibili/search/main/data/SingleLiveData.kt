/*
 * A MutableLiveData that hands each set value to observers at most once. setValue raises a pending
 * flag, and the wrapping observer forwards a value only when it atomically flips that flag from
 * true to false. Only the first observer notified gets the value, and re-delivery of an already
 * consumed value is dropped.
 */
package com.bilibili.search.main.data

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)
    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        if (hasActiveObservers()) {
            // Only a warning is logged; the extra observer is still registered.
            Log.w("SingleLiveData", "Multiple observers registered but only one will be notified of changes.")
        }
        // Deliver each set value only once, then wait for the next one

        super.observe(owner, object : Observer<T> {
            override fun onChanged(t: T?) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t)
                }
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Notifies the observer with a null value.
     */

    @MainThread
    fun clearValue() {
        // This goes through setValue, so the pending flag is raised and the observer receives
        // null.
        value = null
    }

    companion object
}
