/*
 * Supplies a new, empty RxJava CompositeSubscription every time it is invoked.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift

import rx.subscriptions.CompositeSubscription

internal object CompositeSubscriptionProvider : Function0<CompositeSubscription> {

    override fun invoke() = CompositeSubscription()

}
