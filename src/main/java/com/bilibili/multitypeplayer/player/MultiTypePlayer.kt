/*
 * Plays the items of a playlist on either an audio player or a video host, keeping one of them as
 * the active player and forwarding both the player and playlist interfaces to it or to the
 * playlist. At construction it subscribes to the playlist's current item and to the merged player
 * events. Each new current item is checked, announced and sent to the audio or video path.
 * Completion, stop and move events are turned back into playlist steps. The active player field
 * and the suppressAutoNext flag are the state these two streams share.
 */
package com.bilibili.multitypeplayer.player

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.MotionEvent
import app.player.EventArgs
import app.player.MultitypePlayerHost
import app.player.MusicServiceManager
import app.player.VideoInfo2
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.helper.AudioInterpreterHelper
import com.bilibili.multitypeplayer.playlist.DefaultPlaylist
import com.bilibili.multitypeplayer.playlist.PlayMode
import com.bilibili.multitypeplayer.playlist.Playlist
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.multitypeplayer.utils.RouterHelper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.api.PlayerApiWrapper
import java.util.concurrent.TimeUnit

class MultiTypePlayer(private val activity: FragmentActivity,
                      private val bundleBuilder: IMultiTypePlayer.BundleBuilder)
    : IMultiTypePlayer<MultitypeMedia>, Playlist<MultitypeMedia> {
    private val tag = "MultiTypePlayer"

    /**
     * Set by events 1010 and 5006 and cleared for each new current item; while true, events 1008
     * and 1043 do not advance, but 1007 and 5001 still do.
     */
    private var suppressAutoNext = false
    /**
     * True only until the first current-item emission, so the first item plays at once and later
     * ones get the one-second delay.
     */
    private var pendingSkip = true
    /**
     * The active player, null before the first play and after release; every forwarded call and
     * state query goes to it.
     */
    private var player: IMultiTypePlayer<MultitypeMedia>? = null
    /**
     * Emits each item that passed the flag check and was sent to a player; skipped items are never
     * emitted.
     */
    private val playMediaSubject = PublishSubject.create<MultitypeMedia>()
    private val subscriptions = CompositeSubscription()

    private fun buildAudioPlayer(): IMultiTypePlayer<MultitypeMedia> {
        return AudioPlayer(activity, bundleBuilder).apply {
            AudioInterpreterHelper.attach(activity, this)
        }
    }

    private fun buildVideoPlayer(): IMultiTypePlayer<MultitypeMedia> {
        return MultitypePlayerHost(activity, bundleBuilder)
    }

    private val audioPlayer by lazy { buildAudioPlayer() }

    private val videoPlayer by lazy { buildVideoPlayer() }

    /**
     * Takes no action on any list; the subscription that uses it exists to send list-stream errors
     * to the report call.
     */
    private object NoopListAction : Action1<List<MultitypeMedia>> {
        override fun call(t: List<MultitypeMedia>) {
            if (t.size == 0) {

            }
        }
    }

    private fun subscribePlaylist() {
        // onBackpressureDrop discards current items that arrive while downstream is still busy.
        val subscribeCurrent = observeCurrent().onBackpressureDrop()
                .flatMap {
                    if (pendingSkip) {
                        pendingSkip = false
                        Observable.just(it)
                    } else {
                        // not the first skip
                        Observable.just(it).delay(1, TimeUnit.SECONDS).takeUntil(observeCurrent().skip(1))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Exceptions are caught here so one bad item is logged without ending the
                    // stream; an Rx onError would end the subscription.
                    try {
                        if (it != null) {
                            // Cleared before playing so a suppression set during the previous item
                            // cannot block auto-advance on this one.
                            suppressAutoNext = false
                            if (skipIfInvalid(it)) return@subscribe
                            playMediaSubject.onNext(it)
                            // Audio items always start at page 1 through startMedia; other items
                            // use their own currentPage on the video host.
                            if (it.isAudio()) startMedia(it) else playOnPlayer(it, it.currentPage)
                        }
                    } catch (e: Exception) {
                        BLog.e("$tag: play media error ${e.message}")
                    }
                }, {
                    RouterHelper.reportBugly("$tag: handlePlayListMediaChange-${it.message}")
                })

        val subscribe = observeItemList()
                .subscribe(NoopListAction, { RouterHelper.reportBugly("$tag:${it.message}") })

        // Both subscriptions go into the composite so release() can unsubscribe them together.
        subscriptions.addAll(subscribeCurrent, subscribe)
    }

    private fun skipIfInvalid(media: MultitypeMedia): Boolean {
        // When the flag is set on attr, the playlist is advanced instead, and the caller returns
        // before announcing or playing the item.
        return if (AudioFlags.hasEnabledFlag(media.attr)) {
            next()
            true
        } else false
    }

    private fun subscribePlayerEvents() {
        val subscription = getExtraEvents().subscribe({
            when (it.first) {
                1007, 5001 -> next()
                1008 -> {
                    // Only a stop-state argument counts; other states of event 1008 are ignored.
                    if (EventArgs.getInt(0, *it.second) == PlayerControl.PlayerStates.stoppedState) {
                        if (!suppressAutoNext) {
                            // In SINGLE_LOOP mode removeRange is called with the current position
                            // instead of advancing with next().
                            if (getPlayMode() == PlayMode.SINGLE_LOOP) { // move to start again
                                removeRange(getPosition(), 1)
                            } else next()
                        }
                    }
                }

                1043 -> {
                    if (!suppressAutoNext) {
                        next()
                    }
                }
                10001 -> {
                    move(EventArgs.getInt(0, *it.second), EventArgs.getInt(1, *it.second))
                }
                1010, 5006 -> {
                    suppressAutoNext = EventArgs.getBoolean(0, *it.second)
                }
            }
        }, { BLog.e(tag, "handle player extra event error: ${it.message}") })

        subscriptions.add(subscription)
    }

    private fun startMedia(media: MultitypeMedia) {
        // if playing video, stop it
        if (player == null || player is MultitypePlayerHost) {
            player?.release()
            player = audioPlayer
        }
        player?.play(media, 1)
    }

    private fun playOnPlayer(media: MultitypeMedia, page: Int) {
        // if playing audio, stop it
        if (player == null || player is AudioPlayer) {
            if (player is AudioPlayer) {
                (player as? AudioPlayer)?.release(true)
            }
            player = videoPlayer
        }
        player?.play(media, page)
    }


    override fun play(t: MultitypeMedia, page: Int) {
        // Items not in the playlist are ignored; membership is checked by id, while the jump below
        // looks the item up with indexOf.
        if (indexOfId(t.id) >= 0) { // in play list
            if (getCurrent() == t) {
                // Same item and same page does nothing; a new page is written onto the media and
                // sent straight to playOnPlayer.
                if (getCurrent()?.currentPage != page) {
                    getCurrent()?.currentPage = page
                    playOnPlayer(t, page)
                }
            } else removeRange(indexOf(t), page)
        }
    }

    override fun resume() {
        player?.resume()
    }

    override fun isPlaying() = player?.isPlaying() ?: false

    override fun isCompleted() = player?.isCompleted() ?: false

    override fun isPrepared() = player?.isPrepared() ?: false

    override fun isBuffering() = player?.isBuffering() ?: false

    override fun isFullScreen() = player?.isFullScreen() ?: false

    /**
     * With no active player, isStopped and canPlay report true while the other state queries
     * report false.
     */
    override fun isStopped() = player?.isStopped() ?: true

    override fun isLoading() = player?.isLoading() ?: false

    override fun isSeeking() = player?.isSeeking() ?: false

    override fun canPlay() = player?.canPlay() ?: true

    override fun setMuted(isMuted: Boolean) {
        this.player?.setMuted(isMuted)
    }

    override fun dispatchEvent(msgName: String, vararg args: Any?) {
        this.player?.dispatchEvent(msgName, *args)
    }

    override fun getOption(tag: String): PlayerApiWrapper? = this.player?.getOption(tag)

    override fun pause2() {
        this.player?.pause2()
    }

    override fun setSource(source: String?) {
        this.player?.setSource(source)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        this.player?.onActivityResult(requestCode, resultCode, intentData)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return this.player?.onKeyDown(keyCode, event) ?: false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return this.player?.onKeyUp(keyCode, event) ?: false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return this.player?.onTouchEvent(event) ?: false
    }

    override fun getPlayerContext(): VideoInfo2? {
        return this.player?.getPlayerContext()
    }

    override fun getCurrentPage(): Int {
        // -1 when no player is active.
        return this.player?.getCurrentPage() ?: -1
    }

    override fun getExtraEvents(): Observable<Pair<Int, Array<Any?>>> {
        // Reading both lazy players here builds them; since init calls this, both exist from
        // construction on.
        val audioEvent = audioPlayer
                .getExtraEvents()
                .filter { this.player != null && this.player is AudioPlayer }
        val videoEvent = videoPlayer
                .getExtraEvents()
                .filter { this.player != null && this.player is MultitypePlayerHost }
        return audioEvent.mergeWith(videoEvent)
    }

    /**
     * Each read makes a new stream; distinctUntilChanged drops an item equal to the one just
     * before it.
     */
    val playMediaObservable: Observable<MultitypeMedia> get() = playMediaSubject.asObservable().distinctUntilChanged()

    override fun release() {
        // Setting player to null last makes all state queries fall back to their no-player
        // defaults.
        musicServiceManager.release()
        subscriptions.clear()
        playList.release()
        audioPlayer.release()
        videoPlayer.release()
        player = null
    }

    override fun onDestroy() {
        this.player?.onDestroy()
    }

    private val musicServiceManager by lazy { MusicServiceManager(this) }

    fun startMonitor() {
        musicServiceManager.stop()
    }

    fun restoreState(bundle: Bundle?) {
        // The saved bundle, possibly null, goes to the service manager's start.
        musicServiceManager.start(bundle)
    }

    /**
     * Every Playlist method from here to observeCurrent forwards unchanged to playList, which
     * holds the items and position.
     */
    override fun setItems(items: List<MultitypeMedia>) {
        playList.setItems(items)
    }

    override fun setItemsRange(items: List<MultitypeMedia>, position: Int, count: Int) {
        playList.setItemsRange(items, position, count)
    }

    override fun insertAll(index: Int, items: List<MultitypeMedia>) {
        playList.insertAll(index, items)
    }

    override fun move(index: Int, newIndex: Int) {
        playList.move(index, newIndex)
    }

    override fun next() {
        playList.next()
    }

    override fun removeRange(index: Int, count: Int) {
        playList.removeRange(index, count)
    }

    override fun indexOfId(id: Long): Int {
        return playList.indexOfId(id)
    }

    override fun size(): Int {
        return playList.size()
    }

    override fun indexOf(media: MultitypeMedia): Int {
        return playList.indexOf(media)
    }

    override fun getCurrent(): MultitypeMedia? {
        return playList.getCurrent()
    }

    override fun getItems(): List<MultitypeMedia> {
        return playList.getItems()
    }

    override fun getPlayMode(): PlayMode {
        return playList.getPlayMode()
    }

    override fun getPosition(): Int {
        return playList.getPosition()
    }

    override fun observeItemList(): Observable<List<MultitypeMedia>> {
        return playList.observeItemList()
    }

    override fun observeChanges(): Observable<MultitypeMedia> {
        return playList.observeChanges()
    }

    override fun observeCurrent(): Observable<MultitypeMedia> {
        return playList.observeCurrent()
    }

    /**
     * Declared above the init block so it is already set when subscribePlaylist runs; initializers
     * run in declaration order, and moving it below would leave it null there.
     */
    private val playList: Playlist<MultitypeMedia> = DefaultPlaylist()

    init {
        // The playlist stream is subscribed first, then the player events, which build both
        // players through getExtraEvents.
        subscribePlaylist()
        subscribePlayerEvents()
    }

    fun getContext(): FragmentActivity = activity

    fun getMediaBundle(): Bundle? {
        // Null when the playlist has no current item.
        return getCurrent()?.let { bundleBuilder.createBundle(it) }
    }
}
