/*
 * Ties an Rx subscription to an Android lifecycle. Once it is registered as an observer, the
 * owner's ON_DESTROY event unsubscribes the wrapped subscription, and every other event is
 * ignored.
 */
package com.bilibili.bangumi.common.rxutils

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import rx.Subscription

internal class FollowNumFactory(private val subscription: Subscription) : GenericLifecycleObserver {
  override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event?) {
    if (event == Lifecycle.Event.ON_DESTROY) {
      subscription.unsubscribe()
    }
  }
}
