/*
 * Starts one capsule user info request per subscription, giving the callback and the cancellation
 * one fresh flag box so that unsubscribing reaches the callback. The shared instance keeps no
 * per-call state.
 */
package app.player

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.capsule.BiliLiveCapsuleUserInfo
import kotlin.jvm.internal.Ref
import rx.Emitter
import rx.functions.Action1

internal class CapsuleUserLoader : Action1<Emitter<BiliLiveCapsuleUserInfo>> {
    companion object {
        val instance = CapsuleUserLoader()
    }

    override fun call(emitter: Emitter<BiliLiveCapsuleUserInfo>?) {
        // The non-null assertion throws if a null emitter is passed.
        fetch(emitter!!)
    }

    internal fun fetch(emitter: Emitter<BiliLiveCapsuleUserInfo>) {
        val cancelled = Ref.BooleanRef()
        cancelled.element = false
        LiveApiClient.getInstance().getCapsuleUserInfo(CapsuleUserInfoCallback(emitter, cancelled))
        emitter.setCancellation(CapsuleUserInfoCancellation(cancelled))
    }
}
