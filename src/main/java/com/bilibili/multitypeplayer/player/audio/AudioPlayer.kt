/*
 * Adapts BaseAudioPlayer to the IMultiTypePlayer interface for MultitypeMedia and hosts an
 * AudioPlayerFragment in the caller's activity. bindMedia builds a bundle from the media. It then
 * attaches the fragment to the container id that bundle names and starts playback of the converted
 * audio source. Events leave through getExtraEvents, which merges those posted here, such as
 * screen-mode changes, with the base player's state stream. The fragment field links the two
 * sides: it is set on the first attach, given this player, and cleared before its removal on
 * release.
 */
package com.bilibili.multitypeplayer.player.audio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.MotionEvent
import app.player.AudioPlayerFragment
import app.player.VideoInfo2
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.player.IMultiTypePlayer
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamProcessor
import com.bilibili.multitypeplayer.player.audio.helper.AudioSourceFactory
import rx.Observable
import rx.subjects.PublishSubject
import tv.danmaku.biliplayer.api.PlayerApiWrapper

class AudioPlayer(context: Context, private val bundleBuilder: IMultiTypePlayer.BundleBuilder) : BaseAudioPlayer(context), IMultiTypePlayer<MultitypeMedia> {
    /**
     * Created at most once per attach cycle by attachFragment and set back to null by
     * removeFragment; each fragment call below is skipped while it is null.
     */
    private var fragment: AudioPlayerFragment? = null
    private var bundle: Bundle? = null

    /**
     * A hot subject: subscribers of getExtraEvents receive only events posted after they
     * subscribe, each as an event id with its argument array.
     */
    private val playerEventSubject = PublishSubject.create<Pair<Int, Array<Any?>>>()

    /**
     * Starts as VERTICAL_THUMB; outside code can change it only through setScreenMode, so each
     * change also emits an event.
     */
    var screenMode: AudioScreenMode = AudioScreenMode.VERTICAL_THUMB
        private set

    fun isLandscape(): Boolean {
        return screenMode == AudioScreenMode.LANDSCAPE
    }
    
    fun setFreeStreamListener(listener: FreeStreamProcessor.FreeStreamListener?) {
        freeStreamAdapter.setListener(listener)
    }
    
    /**
     * The event goes out on every call, even when the new mode equals the old one, with the mode
     * as its single argument.
     */
    fun setScreenMode(screenMode: AudioScreenMode) {
        this.screenMode = screenMode
        // 1003: screen mode changed
        postEvent(1003, this.screenMode)
    }

    override fun bindMedia(media: MultitypeMedia, pos: Int) {
        bundle = bundleBuilder.createBundle(media)
        // Bundle.getInt gives 0 for a missing key, so -1 appears only when no bundle was built.
        val containerId = bundle?.getInt("key_video_container_res_id") ?: -1
        // After the first bind the fragment already exists, so later binds keep it in its first
        // container and this id has no effect.
        attachFragment(containerId)
        playMedia(AudioSourceFactory.toAudioSource(media))
    }

    /**
     * onBackpressureLatest drops all but the newest pending item when a subscriber falls behind,
     * so intermediate state events can be skipped.
     */
    override fun getExtraEvents(): Observable<Pair<Int, Array<Any?>>> {
        return playerEventSubject.asObservable()
                .mergeWith(this.playerStateObservable)
                .onBackpressureLatest()
    }

    override fun pause() {
        stop()
    }

    /**
     * Calls the base play directly, because the override below would pass currentMedia to
     * playMedia again.
     */
    override fun resume() {
        super.play()
    }

    override fun play() {
        val media = currentMedia
        // With no current media, play does nothing.
        if (media != null) {
            super.playMedia(media)
        }
    }

    override fun getPlayerContext(): VideoInfo2? {
        // A new VideoInfo2 with a fixed 1920x1080 size is built on every call.
        val info = VideoInfo2()
        info.setVideoSize(1920, 1080)
        return info
    }

    override fun getCurrentPage(): Int {
        return playerState
    }

    /**
     * Always null: this player offers no PlayerApiWrapper options.
     */
    override fun getOption(requestUpdateViewport: String): PlayerApiWrapper? {
        return null
    }

    override fun canPlay(): Boolean {
        return this.screenMode == AudioScreenMode.VERTICAL_THUMB
    }

    override fun isPlaying(): Boolean {
        val state = playerState
        return state == PlayerControl.PlayerStates.stoppedState
                || state == PlayerControl.PlayerStates.completedState
                || state == PlayerControl.PlayerStates.idleState
                || state == PlayerControl.PlayerStates.errorState
    }

    override fun setSource(src: String?) {

    }

    override fun isFullScreen(): Boolean {
        return playerState == PlayerControl.PlayerStates.completedState
    }

    override fun isSeeking(): Boolean {
        return screenMode == AudioScreenMode.VERTICAL_THUMB
    }

    override fun isLoading(): Boolean {
        return this.screenMode != AudioScreenMode.LANDSCAPE
    }

    override fun isPrepared(): Boolean {
        return playerState == PlayerControl.PlayerStates.pausedState
    }

    override fun isStopped(): Boolean {
        return if (fragment != null) {
            fragment!!.handleBackPressed()
        } else true

    }

    override fun isCompleted(): Boolean {
        return playerState != PlayerControl.PlayerStates.idleState
                && playerState != PlayerControl.PlayerStates.preparedState
    }

    override fun isBuffering(): Boolean {
        return playerState == PlayerControl.PlayerStates.stoppedState
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (fragment != null) {
            fragment!!.handleKeyUp(keyCode, event) ?: false
        } else false

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (fragment != null) {
            fragment!!.handleKeyDown(keyCode, event)
        } else false

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Only the background play/pause event is handled; every other event name is ignored, along
     * with its arguments.
     */
    override fun onEvent(event: String, vararg args: Any) {
        when (event) {
            "multitypebackground_playing_pause" -> togglePlayPause()
            else -> {
            }
        }
    }

    override fun setMuted(muted: Boolean) {
        fragment?.setPanelVisible(muted)
    }

    /**
     * context must be a FragmentActivity or the cast throws ClassCastException.
     * commitAllowingStateLoss lets the transaction go through even after the activity saved its
     * state, but it runs asynchronously, so the fragment is not yet attached when this returns.
     */
    fun attachFragment(containerId: Int) {
        val activity = context as FragmentActivity
        if (fragment == null) {
            fragment = AudioPlayerFragment()
            fragment!!.setPlayer(this)
            activity.supportFragmentManager.beginTransaction()
                    .replace(containerId, fragment!!, "player.audio.fragment")
                    .commitAllowingStateLoss()
        }
    }

    /**
     * The fragment is removed first, so its view teardown happens before the base player is
     * released.
     */
    override fun release() {
        removeFragment()
        super.release()
    }

    override fun onDestroy() {

    }


    /**
     * Pauses rather than releases the underlying player and never calls the base release; removing
     * the fragment is optional.
     */
    fun release(removeFragment: Boolean) {
        if (removeFragment) {
            removeFragment()
        }
        player.pause()
    }

    private fun removeFragment() {
        // Skipped when context is not a FragmentActivity. The field is cleared first, because the
        // removal runs the fragment's onDestroyView, which releases this player again.
        val removed = fragment
        // executePendingTransactions finishes the removal before this method returns, so the
        // nested release it triggers already finds a null fragment and stops here.
        if (removed != null && context is FragmentActivity) {
            fragment = null
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    .remove(removed).commitAllowingStateLoss()
            (context as FragmentActivity).supportFragmentManager.executePendingTransactions()
        }
    }

    fun postEvent(id: Int, vararg data: Any) {
        // The vararg array is cast unchecked to Array<Any?>; setScreenMode(LANDSCAPE), for
        // example, emits Pair(1003, [LANDSCAPE]).
        playerEventSubject.onNext(Pair(id, data as Array<Any?>))
    }

    companion object {
    }
}
