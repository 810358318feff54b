/*
 * Rewrites a playback URL response into its free-stream form. Once the player then reports the
 * paused state, it tells an optional listener that free streaming is on. processResponse changes
 * the given response in place and returns that same object. The notification is asynchronous and
 * fires at most once per rewritten response. A subscription error is reported under a fixed key
 * instead of notifying.
 */
package com.bilibili.multitypeplayer.player.audio.features.freestream

import app.player.EventArgs
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2
import com.bilibili.multitypeplayer.player.audio.BaseAudioPlayer
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.helper.FreeStreamProcessor as UrlResponseInterceptor
import com.bilibili.multitypeplayer.utils.RouterHelper
import rx.Single
import rx.functions.Action1
import rx.functions.Func1

class FreeStreamProcessor(private val player: BaseAudioPlayer) : UrlResponseInterceptor {

    override fun getStreamType(): Int = -2

    @Throws(FreeStreamHelper.FreeDataFailException::class)
    override fun processResponse(origin: UrlResponseV2, isLocal: Boolean): UrlResponseV2 {
        if (origin.isValid) {
            val httpUrl = UrlResponseV2.getCurrentUrl(origin)
            // Only a response whose current URL begins with "http" is converted; a null conversion
            // leaves the response untouched and schedules nothing.
            if (httpUrl != null && httpUrl.startsWith("http")) {
                val livePlayerUrl = FreeStreamHelper.convertUrl(httpUrl)
                if (livePlayerUrl != null) {
                    UrlResponseV2.setCurrentUrl(origin, livePlayerUrl)
                    // The empty value is only a trigger: subscription waits until the state stream
                    // emits a matching event. The listener field is read at that moment, so a
                    // listener set after the rewrite still gets the call.
                    Single.just("")
                        .delaySubscription(player.getPlayerStateObservable().filter(SuccessCodeFilter))
                        .subscribe({ listener?.onStatusChanged(isFreeStreamLc = true) }, ErrorLogger)
                }
            }
        }

        return origin
    }

    private object SuccessCodeFilter : Func1<Pair<Int, Array<out Any>>, Boolean> {

        override fun call(pair: Pair<Int, Array<out Any>>): Boolean =
            EventArgs.getInt(0, *pair.second) == PlayerControl.PlayerStates.pausedState
    }

    private object ErrorLogger : Action1<Throwable> {

        override fun call(t: Throwable) {
            RouterHelper.reportBugly(key = "MT freestream error")
        }
    }

    interface FreeStreamListener {

        fun onStatusChanged(isFreeStreamLc: Boolean)
    }

    private var listener: FreeStreamListener? = null

    fun setListener(listener: FreeStreamListener?) {
        this.listener = listener
    }
}
