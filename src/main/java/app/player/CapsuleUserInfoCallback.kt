/*
 * Adapts one capsule user info request to an Rx emitter. Success and failure both emit one value,
 * which may be null, and then complete. isCancel reads a flag box that a paired
 * CapsuleUserInfoCancellation sets.
 */
package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.capsule.BiliLiveCapsuleUserInfo
import com.bilibili.okretro.ApiCallback
import kotlin.jvm.internal.Ref
import rx.Emitter

internal class CapsuleUserInfoCallback(private val emitter: Emitter<BiliLiveCapsuleUserInfo>, private val cancelled: Ref.BooleanRef) : ApiCallback<BiliLiveCapsuleUserInfo>() {
    override fun onSuccess(info: BiliLiveCapsuleUserInfo?) {
        emitter.onNext(info)
        emitter.onCompleted()
    }

    override fun onError(t: Throwable) {
        // A failed request still completes the stream, with a null value.
        emitter.onNext(null)
        emitter.onCompleted()
    }

    override fun isCancel(): Boolean {
        return cancelled.element
    }
}
