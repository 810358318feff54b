/*
 * Rx success callback for the unfollow request, which toasts through the given view's context.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.text.TextUtils
import android.view.View
import app.player.ResourceIds2
import app.player.ToastUtils
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import rx.functions.Action1

class UnsubscribeSuccessAction<T: BangumiFollowStatus?>(private val view: View): Action1<T> {
    override fun call(t: T) {
        onUnsubscribed(t)
    }

    fun onUnsubscribed(status: BangumiFollowStatus?) {
        ToastUtils.showShort(view.context,
                if (!TextUtils.isEmpty(status?.toast)) {
                    status?.toast
                } else {
                    view.context.getString(ResourceIds2.Strings.bangumi_unsubscribe_success)
                })
    }
}
