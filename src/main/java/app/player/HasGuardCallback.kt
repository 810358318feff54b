package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveHasGuard
import com.bilibili.okretro.ApiCallback
import kotlin.jvm.internal.Ref
import rx.Emitter

/**
 * Delivers the guard lookup to the emitter; isCancel reads a flag box shared with
 * HasGuardCancellation, so a cancel set there is seen here.
 */
internal class HasGuardCallback(private val emitter: Emitter<BiliLiveHasGuard>, private val cancelled: Ref.BooleanRef) : ApiCallback<BiliLiveHasGuard>() {
    override fun onSuccess(guard: BiliLiveHasGuard?) {
        emitter.onNext(guard)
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
