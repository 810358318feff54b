/*
 * Adds horizontal drag seeking, D-pad seeking and two-finger playback-speed changes on top of the
 * base gesture handling, driving whichever controller currently implements PlaybackControl. A drag
 * runs in three steps: onScrollStart captures the starting progress and clears the cached step,
 * onScroll moves the bar by step times progress, and onScrollStop commits through endDragSeek. A
 * second finger stops further seek updates and turns the drag's end into a one-step speed change.
 * Player events subscribed in bindFragment enable horizontal drags once playback starts, and that
 * subscription is cleared when the activity is destroyed.
 */
package com.bilibili.multitypeplayer.player.audio.features.gesture

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.MotionEvent
import app.player.AppResources14
import app.player.AudioVolumeHelper
import app.player.ControllerViewFinder
import app.player.PlaybackControl
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.PlayerEvents
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import com.bilibili.multitypeplayer.player.audio.helper.PlaySpeedProvider
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.features.toast2.PlayerToast
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory

class SeekGestureController : BaseGestureController() {

    // Like every PlaybackControl (see DemandGesturePlayerAdapter), getCurrentPosition() answers
    // the bar's max and getDuration() the bar's progress.
    private var seekController: PlaybackControl? = null

    /**
     * Bar progress read at drag start; each onScroll offsets from it rather than from the previous
     * update.
     */
    private var startProgress: Int = 0
    private var seekingProgress: Int = 0
    /**
     * True only between the first seek update of a drag and its stop, so a drag with no seek
     * updates commits nothing.
     */
    private var isSeeking: Boolean = false
    /**
     * Set on each activity create and cleared once the silent-volume hint has been shown.
     */
    private var volumeHintPending = false

    /**
     * Stays set from the first two-pointer update until that drag stops, so later single-pointer
     * updates in the same drag do not seek.
     */
    private var isMultiFingerScroll = false
    private var lastSpeedChangeTime: Long = 0

    private var speedToast: PlayerToast? = null

    /**
     * Bounds how far one drag with progress 1 may move, in the player's duration units; for
     * shorter media the step is capped at the whole bar.
     */
    private val maxSeekStep = 90000
    /**
     * Fraction of the duration moved per D-pad left or right press.
     */
    private val dpadSeekStep = 0.01f
    /**
     * -1 means not computed yet. Once set it is kept until the next scroll gesture starts.
     */
    private var cachedSeekStep = -1

    private val subscriptions = CompositeSubscription()

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, viewFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, viewFinder)

        subscribePlayerEvents()
    }

    private fun subscribePlayerEvents() {
        // Observed on the main thread because the callback touches views. Only events with code
        // 1008 pass, and the playing state re-enables the horizontal drag that onActivityCreate
        // may have disabled.
        val s = player.getExtraEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(SeekEventFilter)
            .subscribe { r ->
                val state = PlayerEvents.getIntArg(r)
                if (state == PlayerControl.PlayerStates.playingState) {
                    val gestureView = findGestureView()
                    if (gestureView != null) {
                        gestureView.setHorizontalGestureEnabled(true)
                    }
                    showVolumeHintIfSilent(appContext)
                }
            }
        subscriptions.add(s)
    }

    private object SeekEventFilter : Func1<Pair<Int, Array<out Any?>>, Boolean> {

        override fun call(result: Pair<Int, Array<out Any?>>): Boolean {
            return result.first == 1008
        }
    }

    override fun onScrollStart(action: Int) {
        super.onScrollStart(action)

        // Action 1 is the horizontal drag; it is ignored while no PlaybackControl controller is
        // bound.
        if (action == 1 && seekController != null) {
            cachedSeekStep = -1
            updateStartProgress()
            BLog.d(className, "startProgress=" + startProgress)
        }
    }

    override fun onScroll(action: Int, progress: Float, pointerCount: Int, inUnSeekRegion: Boolean) {
        super.onScroll(action, progress, pointerCount, inUnSeekRegion)

        if (action == 1) {
            // A two-pointer update marks the drag as a speed gesture and never seeks.
            if (pointerCount == 2) {
                isMultiFingerScroll = true
                return
            }

            if (seekController == null || isMultiFingerScroll) {
                return
            }

            isSeeking = true
            // E.g. start 200, step 500 and progress 0.3 give 350, which seekTo then clamps to the
            // range 0 to the bar max.
            seekingProgress = (startProgress + computeSeekStep() * progress).toInt()
            seekTo(seekingProgress, inUnSeekRegion)
            onPlay()

            BLog.d(className, "seekingProgress=" + seekingProgress)
        }
    }

    override fun onScrollStop(action: Int, progress: Float, inUnSeekRegion: Boolean) {
        super.onScrollStop(action, progress, inUnSeekRegion)

        if (action == 1) {
            if (isMultiFingerScroll) {
                isMultiFingerScroll = false
                lastSpeedChangeTime = System.currentTimeMillis()
                var index = PlaySpeedProvider.INSTANCE.speedIndex

                // A positive final progress moves one entry up the speed list, and anything else,
                // including 0, moves one entry down. The index is clamped to the list ends, so
                // repeated swipes at an end change nothing.
                index = if (progress > 0) {
                    Math.min(index + 1, PlaySpeedProvider.INSTANCE.speeds.size - 1)
                } else {
                    Math.max(0, index - 1)
                }

                val speed = PlaySpeedProvider.INSTANCE.speeds[index]
                val content = speed.toString()
                postEvent("AudioBaseEventRequestPlaybackSpeed", speed)
                PlaySpeedProvider.INSTANCE.speed = speed
                player.applySpeed()
                // The toast shows the chosen speed's text followed by X and is dismissed 1500 ms
                // later; removing the pending task first restarts that timer on each change.
                speedToast = PlayerToastFactory.createCenterBoldToast(content + "X")
                postEvent("AudioBaseEventToastShow", speedToast!!)
                getGestureView()?.removeCallbacks(hideToastTask)
                getGestureView()?.postDelayed(hideToastTask, 1500)
            }

            // Runs after a speed change too, so seeking done before the second finger landed is
            // still committed.
            if (seekController != null && isSeeking) {
                isSeeking = false
                endDragSeek(seekingProgress, inUnSeekRegion)
                onPause()
                BLog.d(className, "endProgress=" + seekingProgress)
            }
        }
    }

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        val gestureView = findGestureView()
        val state = player.playerState
        // Horizontal drags stay off in these states until the player reports playing through the
        // subscribed events.
        if (state == PlayerControl.PlayerStates.idleState || state == PlayerControl.PlayerStates.preparedState) {
            if (gestureView != null) {
                gestureView.setHorizontalGestureEnabled(false)
            }
        }
        volumeHintPending = true
    }

    override fun onActivityDestroy() {
        setGestureView(null)

        // clear() unsubscribes current work but leaves the composite usable for a later
        // bindFragment.
        subscriptions.clear()

        super.onActivityDestroy()
    }

    private fun updateStartProgress() {
        seekController?.release()

        startProgress = seekController?.getDuration() ?: 0
    }

    override fun onSingleTapConfirmed(): Boolean {
        // A single tap calls onPause when the controller is ready and onPlay otherwise, and is
        // always consumed.
        if (isControllerReady()) {
            onPause()
        } else {
            onPlay()
        }
        return true
    }

    override fun onLongPress(ev: MotionEvent?) {}

    override fun onDoubleTap(): Boolean {
        postEvent("AudioBaseEventOnDoubleClick")
        player.togglePlayPause()

        // In landscape the double tap also calls onPlay while buffering and onPause otherwise,
        // after playback is toggled.
        if (isLandscape()) {
            if (player.isBuffering()) {
                onPlay()
            } else {
                onPause()
            }
        }

        return true
    }

    override fun onTwoFingerDoubleTap() {}

    private fun computeSeekStep(): Int {
        var seekStep = 0
        val duration = player.getDuration()
        // Returns 0, so drags do not move the bar, when the player duration is not positive or the
        // bar max is 0.
        if (duration > 0 && seekController?.getCurrentPosition() != 0) {
            if (cachedSeekStep != -1) {
                seekStep = cachedSeekStep
            } else {
                // E.g. a duration of 180000 and a bar max of 1000 give 90000/180000 = 0.5 and a
                // step of 500. A duration of 60000 gives 1.5, capped to 1, so the step is the
                // whole bar max. The result is reused until the next drag start resets it.
                var partStep = maxSeekStep.toFloat() / duration
                if (partStep > 1) {
                    partStep = 1f
                }
                cachedSeekStep = (partStep * (seekController?.getCurrentPosition() ?: 0)).toInt()
                seekStep = cachedSeekStep
            }
        }
        return seekStep
    }

    private fun seekRelative(deltaPercent: Float) {
        if (getController() != null) {
        }
        if (seekController != null) {
            // Falls back to the player's duration when the bar max is not positive.
            var duration = seekController?.getCurrentPosition() ?: 0
            if (duration <= 0) {
                duration = player.getDuration().toInt()
            }
            if (duration > 0) {
                val position = player.getCurrentPosition().toInt()
                var newPosition = (position + duration * deltaPercent).toInt()
                // When the step truncates away, e.g. a duration of 50 times 0.01 is 0.5, the
                // position is moved by one in the press direction so each press has an effect.
                if (newPosition == position) {
                    if (deltaPercent > 0)
                        newPosition += 1
                    else
                        newPosition -= 1
                }
                if (newPosition > duration)
                    newPosition = duration
                else if (newPosition < 0)
                    newPosition = 0
                seekController?.release()
                seekController?.setPlaybackState(newPosition, true, false)
                seekController?.setPosition(newPosition, duration)
                seekController?.setMuted(false)
                BLog.ifmt(className, "seekRelative %d -> %d", position, newPosition)
            }
        }
    }

    private fun seekTo(position: Int, isEndGesture: Boolean) {
        var newPosition = Math.max(position, 0)
        // The upper limit is the bar max, so with no controller every position becomes 0.
        newPosition = Math.min(newPosition, seekController?.getCurrentPosition() ?: 0)
        seekController?.setPlaybackState(newPosition, true, isEndGesture)
        seekController?.setPosition(newPosition, seekController?.getCurrentPosition() ?: 0)
    }

    private fun endDragSeek(position: Int, isEndGesture: Boolean) {
        BLog.i(className, "endDragSeekBar " + position)
        // Commits the final position through setVolume and passes the flag on to setMuted.
        seekController?.setVolume(position)
        seekController?.setMuted(isEndGesture)
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var result = true
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                BLog.i(className, "seek back when dpad left pressed")
                // Both D-pad directions are consumed even when no seek happens; other keys go to
                // the base handler.
                seekRelative(0 - dpadSeekStep)
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                BLog.i(className, "seek when dpad right pressed")
                seekRelative(dpadSeekStep)
            }
            else -> result = super.handleKeyDown(keyCode, event)
        }
        return result
    }

    override fun onControllerChanged(oldController: AudioController?, newController: AudioController?) {
        super.onControllerChanged(oldController, newController)
        // When the old controller reports isPlaying, the last drag position is committed with a
        // false flag before switching. A new controller that is not a PlaybackControl leaves
        // seeking disabled.
        if (seekController != null && (seekController?.isPlaying() ?: false))
            endDragSeek(seekingProgress, false)
        seekController = newController as? PlaybackControl
    }

    private fun showVolumeHintIfSilent(context: Context?) {
        if (context == null) {
            return
        }

        // Shows only while the hint is pending and the music stream volume ratio is 0 or below; a
        // null context leaves the hint pending.
        if (volumeHintPending && AudioVolumeHelper.getVolumeRatio(context, AudioManager.STREAM_MUSIC) <= 0) {
            postEvent("AudioBaseEventToastShow", PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.player_none_volume))
            volumeHintPending = false
        }
    }

    private val hideToastTask = Runnable {
        // Clearing the reference makes a repeated run do nothing until another speed toast is
        // created.
        if (speedToast != null) {
            postEvent("AudioBaseEventToastDismiss", speedToast!!)
            speedToast = null
        }
    }
}
