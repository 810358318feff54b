/*
 * Unsubscribes the wrapped subscription when its lifecycle owner reaches ON_DESTROY, and ignores
 * every other event.
 */
package com.bilibili.column.utils.rxjava

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import rx.Subscription

/**
 * 取消订阅
 *
 */
internal class LifecycleUnsubscriber(private val subscription: Subscription): GenericLifecycleObserver {

    override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event) {
        if(event == Lifecycle.Event.ON_DESTROY){
            subscription.unsubscribe()
        }
    }
}
