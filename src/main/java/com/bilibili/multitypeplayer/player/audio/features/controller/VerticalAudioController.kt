/*
 * Drives the portrait control bar: a play/pause icon, a seek bar with elapsed/total text, and a
 * screen-toggle button. createView inflates the layout, and each attach binds the views once and
 * subscribes to the player's play time, state and buffer streams, which onDetached unsubscribes.
 * Player updates move the bar only while the user is not dragging; a drag is tracked through
 * seekBarListener and ends in player.seekTo. Clicks either toggle playback or notify the
 * ScreenToggleListener set through setListener.
 */
package com.bilibili.multitypeplayer.player.audio.features.controller

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.AudioResources
import app.player.TimeFormat2
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.PlayerControl.PlayerStates
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.biliplayer.view.PlayerSeekBar

/**
 * Portrait/vertical mode controller.
 * Displays a compact bar with play/pause, progress, time, and screen-toggle buttons.
 */
class VerticalAudioController(player: AudioPlayer) : AbsAudioMediaController(player), View.OnClickListener {

    private var container: ViewGroup? = null

    // UI references
    private var playPauseToggle: ImageView? = null
    private var timeText: TextView? = null
    private var seekBar: PlayerSeekBar? = null
    private var landscapePortraitToggle: ImageView? = null
    private var toggleListener: ScreenToggleListener? = null

    /**
     * Holds the player subscriptions for one attachment; clear in onDetached unsubscribes them
     * while leaving the composite usable for the next onAttached.
     */
    private val subscriptions3 = CompositeSubscription()
    private var pausedProgress = 0
    private var viewsBound = false
    private var pendingProgress = 0

    /**
     * The text follows every progress change, but only user drags set isTouching, which makes
     * updateProgress ignore player ticks, and cancel the pending hide.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            setTimeText(progress, bar.max)
            if (fromUser) {
                isTouching = true
                pendingProgress = progress
                rootView?.removeCallbacks(hideRunnable)
            }
        }

        override fun onStartTrackingTouch(bar: SeekBar) {
            seekBar?.startTracking()
            pausedProgress = bar.progress
            pendingProgress = bar.progress
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            seekBar?.stopTracking()
            isTouching = false
            // keep the seek target just short of the end
            if (pendingProgress >= bar.max) {
                // Example: with max 200000, releasing at 200000 seeks to 199500; releasing below
                // max seeks to the exact drag position.
                pendingProgress -= 500
            }
            player.seekTo(pendingProgress, bar.max)
            pendingProgress = 0
            // The hide that onProgressChanged cancelled is rescheduled only once the drag ends.
            rootView?.postDelayed(hideRunnable, hideDelay)
        }
    }

    /**
     * Toggle listener for switching between portrait and landscape modes.
     */
    interface ScreenToggleListener {
        fun onToggle()
    }

    override fun createView(context: Context, parentView: ViewGroup): ViewGroup {
        val view = LayoutInflater.from(context).inflate(
            AudioResources.layout.music_fragment_audio_media_controller,
            parentView,
            false
        ) as ViewGroup
        container = view
        return view
    }

    override fun onAttached() {
        super.onAttached()
        // Binding comes first so the subscriptions' callbacks write into views that have already
        // been looked up.
        bindViews()
        subscribeToPlayer()
    }

    override fun onDetached() {
        super.onDetached()
        subscriptions3.clear()
    }

    override fun release() {
        seekBar?.startTracking()
        pausedProgress = seekBar?.progress ?: 0
    }

    override fun setPlaybackState(state: Int, fromUser: Boolean, immediate: Boolean) {
        seekBar?.let { seekBarListener.onProgressChanged(it, state, fromUser) }
    }

    override fun setMuted(muted: Boolean) {
        seekBar?.let { seekBarListener.onStopTrackingTouch(it) }
    }

    override fun setPosition(position: Int, duration: Int) {
        updateProgress(position, duration, false)
    }

    override fun getCurrentPosition(): Int = seekBar?.max ?: 0

    override fun getDuration(): Int = seekBar?.progress ?: 0

    override fun setVolume(volume: Int) {
        seekBar?.progress = volume
    }

    override fun isPlaying(): Boolean = isTouching

    private fun subscribeToPlayer() {
        val s1 = player.playTimeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { progress ->
                updateProgress(progress.first.toInt(), progress.second.toInt(), true)
            }
        val s2 = player.playerStateObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { refreshPlayPauseIcon() }

        val s3 = player.bufferProgressObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateSecondaryProgress(it) }
        subscriptions3.addAll(s1, s2, s3)
    }

    fun updateProgress(current: Int, total: Int, fromPlayer: Boolean) {
        // Player ticks are dropped during a drag so the thumb stays under the finger; negative
        // values are ignored entirely.
        if (fromPlayer && isTouching) return
        if (current >= 0 && total >= 0) {
            // The bar is clamped but the text is not: current 5000 with total 4000 puts the thumb
            // at 4000 and formats 5000 as the elapsed time.
            val clampedCurrent = if (current > total) total else current
            seekBar?.apply {
                setMax(total)
                progress = clampedCurrent
            }
            setTimeText(current, total)
        }
    }

    private fun updateSecondaryProgress(secondary: Int) {
        seekBar?.let { sb ->
            if (sb.max == 0) return
            val ratio = secondary.toFloat() / sb.max
            // Buffering past 95% snaps to the end: with max 1000, 960 shows as 1000 while 900
            // stays 900.
            val value = if (ratio > 0.95) sb.max else secondary
            sb.secondaryProgress = value
        }
    }

    private fun setTimeText(current: Int, total: Int) {
        if (timeText == null) return
        var currentStr = TimeFormat2.formatMinutesSeconds(current.toLong())
        // An empty formatted string falls back to 00:00, so the text always has both halves.
        if (TextUtils.isEmpty(currentStr)) currentStr = "00:00"
        var totalStr = TimeFormat2.formatMinutesSeconds(total.toLong())
        if (TextUtils.isEmpty(totalStr)) totalStr = "00:00"
        timeText?.text = "$currentStr/$totalStr"
    }

    private fun refreshPlayPauseIcon() {
        // Image level 1 is used only for the paused state; every other state uses level 0.
        val level = if (player.playerState == PlayerStates.pausedState) 1 else 0
        playPauseToggle?.setImageLevel(level)
    }

    private fun bindViews() {
        // Views are looked up only on the first attachment and reused afterwards.
        if (viewsBound) return
        playPauseToggle = container?.findViewById(AudioResources.id.play_pause_toggle)
        timeText = container?.findViewById(AudioResources.id.portrait_time)
        seekBar = container?.findViewById(AudioResources.id.seek_bar)
        landscapePortraitToggle = container?.findViewById(AudioResources.id.landscape_portrait_toggle)

        playPauseToggle?.setOnClickListener(this)
        landscapePortraitToggle?.setOnClickListener(this)

        seekBar?.setOnSeekBarChangeListener(seekBarListener)
        viewsBound = true
    }

    override fun onClick(v: View?) {
        // Clicks are matched by view identity, so views other than the two bound buttons do
        // nothing.
        if (v == landscapePortraitToggle) {
            // portrait -> landscape toggle
            toggleListener?.onToggle()
        } else if (v == playPauseToggle) {
            player.togglePlayPause()
        }
    }

    fun setListener(listener: ScreenToggleListener) {
        toggleListener = listener
    }
}
