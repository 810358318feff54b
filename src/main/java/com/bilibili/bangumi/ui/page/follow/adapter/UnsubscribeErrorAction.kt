/*
 * Rx error callback for the unfollow request: it ignores the throwable and always shows the same
 * short toast, using the given view's context.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.view.View
import app.player.ResourceIds2
import app.player.ToastUtils
import rx.functions.Action1

class UnsubscribeErrorAction<T: Throwable>(private val view: View): Action1<T> {
    override fun call(t: T) {
        onUnsubscribeError(t)
    }

    fun onUnsubscribeError(t: Throwable?) {
        ToastUtils.showShort(view.context, ResourceIds2.Strings.no_radio_wave)
    }
}
