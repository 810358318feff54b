/*
 * Turns two player signals into left-side toasts that are posted as AudioBaseEventToastShow. One
 * signal is an extra event that passes MobileDataEventFilter, and the other is a free-stream
 * status change that reports true. The Rx subscription is kept in subscriptions and the listener
 * is set on the player, and onViewDestroyed removes both before calling super.
 */
package app.player

import android.support.v4.app.Fragment

import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamProcessor

import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory

/**
 * [FreeStreamToastFeature] 监听移动数据播放事件与免流量（FreeStream）状态变化，
 * 并通过事件 AudioBaseEventToastShow 向界面层推送带文本的 PlayerToast，
 * 用于提示用户“使用移动网络/免流量”等信息。
 */
class FreeStreamToastFeature : BaseAudioAdapter() {

    private val subscriptions = CompositeSubscription()

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, evb: ControllerViewFinder?) {
        super.bindFragment(fragment, player, evb)
        val disposable = player.getExtraEvents()
            .filter(
                MobileDataEventFilter
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pair ->
                val percent = EventArgs.getInt(0, *pair.second)
                // The first int argument is divided by 1024 twice with integer division, so
                // 3145728 becomes "3" and any value below 1048576 becomes "0".
                val toast = PlayerToastFactory.createLeftToast(
                    fragment.getString(R.string.music_audio_play_with_mobile_data, (percent / 1024 / 1024).toString())
                )
                postEvent("AudioBaseEventToastShow", toast)
            }
        subscriptions.addAll(disposable)

        player.setFreeStreamListener(object : FreeStreamProcessor.FreeStreamListener {
            override  fun onStatusChanged(isFreeStream: Boolean) {
                // A change to false posts nothing, so only entering free-stream mode shows a tip.
                if (isFreeStream) {
                    val toast = PlayerToastFactory.createLeftToast(
                        fragment.getString(R.string.unicom_video_play_tips)
                    )
                    postEvent("AudioBaseEventToastShow", toast)
                }
            }
        })
    }

    override  fun onViewDestroyed() {
        subscriptions.clear()
        // Setting the listener to null stops status changes from posting toasts through a fragment
        // whose view is gone.
        player.setFreeStreamListener(null)
        super.onViewDestroyed()
    }
}
