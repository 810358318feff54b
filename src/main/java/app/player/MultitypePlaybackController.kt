/*
 * Connects a MultiTypePlayer to the notification service by turning pause, next and previous
 * commands into player calls or dispatched events. A locally tracked PlaybackStateCompat value is
 * pushed to the listener together with the service's metadata. Subscriptions made at construction
 * work out that state again on the main thread whenever the current media changes or
 * PlaybackEventFilter lets a player event through, and release clears them. Playing is read only
 * from player.isPrepared().
 */
package app.player

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.ui.player.notification.AbsMusicService
import tv.danmaku.bili.ui.player.notification.NotificationMusicPlayer

/**
 *  NotificationMusicPlayer 的实现
 *
 *  1. 封装通知栏的播放控制
 *  2. 响应媒体源切换事件
 */
class MultitypePlaybackController(private val player: MultiTypePlayer,
                                  private val service: AbsMusicService) : NotificationMusicPlayer {

    private val tag = "MultitypeLocalPlayback"
    /**
     * Holds the last state sent to the listener. setPlayState can overwrite it without notifying
     * anyone.
     */
    private var state = PlaybackStateCompat.STATE_NONE
    private var listener: NotificationMusicPlayer.Listener? = null
    private val subscriptions = CompositeSubscription()

    init {
        subscribeMediaEvents()
    }

    override fun refreshState() {
        // A prepared player counts as playing: the service is told it started and its completion
        // action is set to 0. Otherwise the state is only marked paused.
        if (player.isPrepared()) {
            service.onPlayerStarted()
            state = PlaybackStateCompat.STATE_PLAYING
            service.setCompletionAction(0)
        } else {
            state = PlaybackStateCompat.STATE_PAUSED
        }
        listener?.onStateChanged(state)
        listener?.onMetadataChanged(service.getMetadata())
    }

    override fun onStop(notifyListener: Boolean) {
        state = PlaybackStateCompat.STATE_STOPPED
        if (notifyListener && listener != null) {
            listener?.onStateChanged(state)
        }
        service.onPlayerStopped()
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // When the player is not prepared, the pause event is dispatched first. The state is then
        // reported as playing with the given metadata in either case.
        if (isPlaying() == false) {
            player.dispatchEvent("multitypebackground_playing_pause")
        }
        state = PlaybackStateCompat.STATE_PLAYING
        listener?.onStateChanged(state)
        listener?.onMetadataChanged(metadata)
    }

    override fun pausePlayback() {
        // Both this state and the player must say playing, so a second pausePlayback, with state
        // already paused, sends no event.
        if (state == PlaybackStateCompat.STATE_PLAYING && isPlaying()) {
            player.dispatchEvent("multitypebackground_playing_pause")
        }
        state = PlaybackStateCompat.STATE_PAUSED
        listener?.onStateChanged(state)
    }

    override fun playNext() {
        val target = player.getCurrent()
        if (target != null) {
            state = PlaybackStateCompat.STATE_SKIPPING_TO_NEXT
            listener?.onStateChanged(state)
            // Pages count from 1. With currentPage 2 of totalPage 3, the player plays page 3 of
            // the same item; on page 3 of 3 it moves to the next item.
            if (target.currentPage < target.totalPage) {
                player.play(target, target.currentPage + 1)
            } else {
                player.next()
            }
            // The listener gets SKIPPING_TO_NEXT, then metadata read right after the switch, then
            // PLAYING, without waiting for the player to prepare.
            listener?.onMetadataChanged(service.getMetadata())
            state = PlaybackStateCompat.STATE_PLAYING
            listener?.onStateChanged(state)
        }
    }

    override fun playPrevious() {
        val target = player.getCurrent()
        if (target != null) {
            state = PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS
            listener?.onStateChanged(state)
            // Goes back one page while currentPage is above 1, so page 3 plays page 2. On page 1,
            // removeRange is called from the position before the current one (or the current one
            // at position 0), with totalPage as the second argument.
            if (target.currentPage <= target.totalPage && target.currentPage > 1) {
                player.play(target, target.currentPage - 1)
            } else {
                val current = player.getPosition()
                val index = if (current - 1 >= 0) current - 1 else current
                player.removeRange(index, target.totalPage)
            }
            listener?.onMetadataChanged(service.getMetadata())
            state = PlaybackStateCompat.STATE_PLAYING
            listener?.onStateChanged(state)
        }
    }

    override fun saveProgress() {

    }

    override fun release() {
        subscriptions.clear()
    }

    override fun isPlaying(): Boolean {
        return player.isPrepared()
    }

    override fun togglePlayback() {

    }

    override fun setPlayState(state: Int) {
        this.state = state
    }

    override fun setListener(listener: NotificationMusicPlayer.Listener?) {
        this.listener = listener
    }

    override fun onReady() {

    }

    /**
     * 当前媒体切换 与 播放状态切换 的逻辑统一处理
     */
    private fun subscribeMediaEvents() {
        // Both streams deliver on the main thread and only log errors. Under Rx rules, an error
        // ends that stream's subscription.
        subscriptions.addAll(
                player.observeCurrent().observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { cur ->
                            BLog.d(tag, "onMediaChanged, cur media is[${cur?.title ?: ""}]")
                            updatePlaybackState()
                        },
                        { throwable -> BLog.e(tag, "handle media change failed $throwable") }),
                player.getExtraEvents().filter(PlaybackEventFilter)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { updatePlaybackState() },
                        { throwable -> BLog.e(tag, "handle media change failed $throwable") })
        )
    }

    private fun updatePlaybackState() {
        state = if (isPlaying()) PlaybackStateCompat.STATE_PLAYING else
            PlaybackStateCompat.STATE_PAUSED
        // Listener failures are passed to ErrorReporter2 here instead of reaching the subscriber,
        // so they do not end the subscription.
        try {
            listener?.onStateChanged(state)
            listener?.onMetadataChanged(service.getMetadata())
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
    }

}
