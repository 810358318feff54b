/*
 * A lifecycle observer that unsubscribes its Rx subscription when the owner reaches ON_DESTROY and
 * ignores every other lifecycle event.
 */
package com.bilibili.lib.fasthybrid.utils

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import rx.Subscription

internal class UnsubscribeOnDestroy(private val subscription: Subscription) : GenericLifecycleObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            subscription.unsubscribe()
        }
    }
}
