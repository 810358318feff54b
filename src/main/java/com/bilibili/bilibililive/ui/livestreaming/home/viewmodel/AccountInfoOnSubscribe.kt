/*
 * Emits the current account info to an Rx subscriber and then completes. Cached info is used when
 * present with a positive mid; otherwise it is refreshed synchronously on the calling thread. Any
 * exception goes to onError.
 */
package com.bilibili.bilibililive.ui.livestreaming.home.viewmodel

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.model.AccountInfo
import rx.Observable
import rx.Subscriber

internal object AccountInfoOnSubscribe : Observable.OnSubscribe<AccountInfo> {
    override fun call(subscriber: Subscriber<in AccountInfo>) {
        fetchAccountInfo(subscriber)
    }

    fun fetchAccountInfo(subscriber: Subscriber<in AccountInfo>) {
        try {
            val account = BiliAccount.get(BiliContext.application())
            val info = account.getAccountInfo2()
            // A null cached value or a mid of zero or less falls through to refreshAccountInfo.
            subscriber.onNext(if (info != null && info.mid > 0) info else BiliAccount.get(BiliContext.application()).refreshAccountInfo())
            subscriber.onCompleted()
        } catch (e: Exception) {
            subscriber.onError(e)
        }

    }

}
