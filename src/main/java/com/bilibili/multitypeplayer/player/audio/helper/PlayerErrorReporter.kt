/*
 * Listens from construction onward to the player's state stream, keeps only error-state events,
 * drops them under backpressure and handles them on the main thread. For a PlayerException that
 * carries a token, it sends the token's id and url to the router's sentinel action. An error
 * inside the subscription is reported through RouterHelper.reportBugly with its message.
 * onNativeInvoke returns true and does nothing else.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import android.os.Bundle
import com.bilibili.base.BiliContext
import com.bilibili.lib.router.Router
import com.bilibili.multitypeplayer.player.audio.BaseAudioPlayer
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.PlayerEvents
import com.bilibili.multitypeplayer.player.audio.PlayerException
import com.bilibili.multitypeplayer.utils.RouterHelper
import rx.android.schedulers.AndroidSchedulers
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class PlayerErrorReporter(private val player: BaseAudioPlayer) : IjkMediaPlayer.OnNativeInvokeListener {

    private val errorCode = -6789
    private val timeoutMs = 200L

    override fun onNativeInvoke(type: Int, args: Bundle?): Boolean {
        return true
    }

    init {
        player.playerStateObservable
            .filter { PlayerEvents.getIntArg(it) == PlayerControl.PlayerStates.errorState }
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val o = PlayerEvents.getObjectArg(it)
                if (o is PlayerException) {
                    // Exceptions without a token are not reported; AudioUrlHelper sets the token
                    // on every PlayerException it emits.
                    o.token?.let {
                        val bundle = Bundle().apply {
                            putLong("report_id", it.id)
                            putString("report_url", it.url)
                        }
                        Router.getGlobal().run {
                            withContext(BiliContext.getApplication()).withExtras(
                                bundle
                            ).getInstance<Any>("action://multitype-player/audio/sentinel")
                        }
                    }
                }
            }) {
                RouterHelper.reportBugly(it.message)
            }
    }
}
