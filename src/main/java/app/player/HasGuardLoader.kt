/*
 * Runs one guard lookup per subscription for the logged-in account. A fresh flag box pairs
 * HasGuardCallback with HasGuardCancellation, so unsubscribing reaches the callback.
 */
package app.player

import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveHasGuard
import com.bilibili.lib.account.BiliAccount
import kotlin.jvm.internal.Ref
import rx.Emitter
import rx.functions.Action1

internal class HasGuardLoader : Action1<Emitter<BiliLiveHasGuard>> {
    companion object {
        val instance = HasGuardLoader()
    }

    override fun call(emitter: Emitter<BiliLiveHasGuard>?) {
        fetch(emitter!!)
    }

    fun fetch(emitter: Emitter<BiliLiveHasGuard>) {
        val cancelled = Ref.BooleanRef()
        cancelled.element = false
        // The account mid is read again on each subscription, so after a login or logout the next
        // subscription sends the new id.
        LiveApiClient.getInstance().hasGuard(BiliAccount.getInstance(BiliContext.getApplication()).mid, HasGuardCallback(emitter, cancelled))
        emitter.setCancellation(HasGuardCancellation(cancelled))
    }
}
