/*
 * Adds the sleep-timer end screen to the audio player, on top of the countdown checks that
 * SleepTimer runs once per second. When the timer reaches zero, or when the player stops or the
 * activity starts while a sleep pause is flagged, it records whether playback was prepared. It
 * then builds a PlayerCompletionPayLayout over the controller root, pauses the player and lets the
 * screen turn off. The pausedBySleep flag comes from "AudioBaseEventSleepModePause" events on the
 * adapter event stream. Tapping back or continue ends sleep mode, and a change of screen mode
 * rebuilds a visible popup for the new mode.
 */
package app.player

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.bilibili.base.BiliContext
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.event.AudioBaseEvent
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory
import tv.danmaku.biliplayer.view.PlayerCompletionPayLayout

class SleepModeController2 : SleepTimer() {
    /**
     * Set from the payload of sleep-mode pause events and cleared in endSleepMode; while it is
     * true, a stopped player or an activity start brings the sleep popup back.
     */
    private var pausedBySleep = false
    private val subscriptions = CompositeSubscription()

    /**
     * Captured in onSleepTimeReached before pausing, so endSleepMode knows whether to resume.
     */
    private var wasPlaying = false
    private var sleepMinuteWarned = false
    private var completionLayout: PlayerCompletionPayLayout? = null

    override fun bindFragment(
        fragment: Fragment,
        player: AudioPlayer,
        viewFinder: ControllerViewFinder?
    ) {
        super.bindFragment(fragment, player, viewFinder)

        val playerStateSub = player.playerStateObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { stateEvent ->
                val state = EventArgs.getInt(0, *stateEvent.second)
                // A stop while a sleep pause is flagged shows the popup; a new prepared state
                // while the popup is showing hides it, since playback has been prepared again.
                if (state == PlayerControl.PlayerStates.stoppedState) {
                    if (pausedBySleep && !sleepMinuteWarned) {
                        onSleepTimeReached()
                    }
                } else if (state == PlayerControl.PlayerStates.preparedState
                    && completionLayout?.isShowing() ?: false
                ) {
                    completionLayout?.hide()
                }
            })

        val screenModeSub = getEventStream()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(SleepPauseFilter.instance)
            .subscribe(Action1 { eventBundle ->
                when (eventBundle.first) {
                    "AudioBaseEventSleepModePause" -> {
                        // A payload of [true] sets the flag, while an empty payload or one whose
                        // first item is not a Boolean sets it to false.
                        pausedBySleep = if (eventBundle.second.isNotEmpty() && eventBundle.second[0] is Boolean) {
                            eventBundle.second[0] as Boolean
                        } else {
                            false
                        }
                    }
                }
            })

        subscriptions.addAll(playerStateSub, screenModeSub)
    }

    public override fun onActivityStart() {
        super.onActivityStart()
        // Reset on each start before checking whether a sleep pause left playback stopped.
        sleepMinuteWarned = false
        if (isPlaybackStopped()) {
            if (pausedBySleep) {
                onSleepTimeReached()
            }
        }
    }

    private fun isPlaybackStopped(): Boolean {
        val player = player
        return player.playerState == PlayerControl.PlayerStates.stoppedState
    }

    override fun dispatchScreenMode(mode: AudioScreenMode) {
        super.dispatchScreenMode(mode)
        // A visible popup is rebuilt rather than reused because buildPopup picks its layout from
        // the current screen mode, and showSleepPopup removes the old one first.
        if (completionLayout?.isShowing() ?: false) {
            completionLayout?.hide()
            showSleepPopup()
        }
    }

    override fun onApproachingEnd() {
        if (!sleepMinuteWarned) {
            // Posts a toast event with the last-minute sleep tip; SleepTimer calls this once each
            // time the countdown enters its one-minute window.
            postEvent(
                "AudioBaseEventToastShow",
                PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.PlayerTips_sleep_mode_last_minute)
            )
        }
    }

    override fun onSleepTimeReached() {
        wasPlaying = player.isPrepared()
        // 睡眠时间到，弹通知，并停止播放
        showSleepPopup()
    }

    private fun showSleepPopup() {
        val context = appContext

        if (context == null || controllerView == null) {
            return
        }

        val view = controllerView ?: return
        // The popup is attached to the controller's root view, and the method returns quietly if
        // the context, the controller view or the root is missing.
        val parentView = view.inflateRootView(null)
        parentView ?: return
        // The previous layout is detached both from the root and from any other parent, so
        // repeated calls replace it instead of stacking copies, and addView does not throw for a
        // view that still has a parent.
        if (completionLayout != null) {
            if (parentView.indexOfChild(completionLayout) != -1) {
                parentView.removeView(completionLayout)
            }
            val parentView2 = completionLayout?.parent as ViewGroup?
            parentView2?.removeView(completionLayout)
        }

        buildPopup(context, parentView, isLandscape())
        // Other popups are asked to close with the SleepMode demand before this one is shown.
        postEvent("AudioBaseEventDismissAllPopupWindow", AudioBaseEvent.DemandPopupWindows.SleepMode)
        completionLayout?.show()

        onPause()
        // Once the popup is showing, playback is paused and keep-screen-on is turned off so the
        // device may sleep.
        player.pause2()
        setKeepScreenOn(false)
    }

    private fun buildPopup(context: Context, parent: ViewGroup, landscape: Boolean) {
        val playerButtonHeightNormal =
            context.resources.getDimension(AppResources14.Dimen.player_button_height_normal).toInt()
        val playerBottomMarginNormal =
            context.resources.getDimension(AppResources14.Dimen.player_completion_layout_margin_bottom_normal).toInt()
        // Only VERTICAL_THUMB and LANDSCAPE map directly; every other audio mode uses
        // VERTICAL_FULLSCREEN.
        val playerScreenMode = when (getScreenMode()) {
            AudioScreenMode.VERTICAL_THUMB -> PlayerScreenMode.VERTICAL_THUMB
            AudioScreenMode.LANDSCAPE -> PlayerScreenMode.LANDSCAPE
            else -> PlayerScreenMode.VERTICAL_FULLSCREEN
        }

        completionLayout = PlayerCompletionPayLayout.createSleepMode(context, parent, playerScreenMode)
            .setTipsText(AppResources14.Strings.PlayerTips_sleep_mode_on_time)
            .setPriceVisibility(View.GONE)
            .setPayButtonSize(ViewGroup.LayoutParams.WRAP_CONTENT, playerButtonHeightNormal)
            .setPayButtonText(AppResources14.Strings.continue_play)
            .setContentBottomMargin(
                DensityUtils.scaleByDensity(BiliContext.application(), 16f).toInt() + playerBottomMarginNormal
            )
            .setListener(object : PlayerCompletionPayLayout.EmptyListener() {
                // Back and the continue-play button both end sleep mode; price clicks do nothing
                // because the price is hidden.
                override fun onBackClick() {
                    endSleepMode()
                }

                override fun onPayClick() {
                    endSleepMode()
                }

                override fun onPriceClick() {

                }
            })

        // Added hidden at full size; showSleepPopup shows it after asking other popups to close.
        completionLayout?.hide()
        parent.addView(completionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun endSleepMode() {
        completionLayout?.hide()
        // Playback resumes through togglePlayPause only when it was prepared at the timeout and
        // the player can resume; otherwise player event 1007 is posted instead.
        if (wasPlaying && player.canResume()) {
            player.togglePlayPause()
        } else {
            player.postEvent(1007)
        }
        setKeepScreenOn(true)
        postEvent("AudioBaseEventSLEEP_WINDOW_DISMISS")

        // Clearing the flag keeps later stopped states and activity starts from reopening the
        // popup.
        pausedBySleep = false // 重置睡眠模式
        onPause()
    }

    private fun setKeepScreenOn(allow: Boolean) {
        val view = controllerView
        val parent = view?.inflateRootView(null)
        // Does nothing when the controller view or its root is missing.
        parent?.keepScreenOn = allow
    }

    public override fun onActivityDestroy() {
        super.onActivityDestroy()
        // CompositeSubscription.clear unsubscribes both streams and leaves the composite usable
        // for a later bind.
        subscriptions.clear()
    }

    /**
     * Stream filter that passes only sleep-mode pause events; one shared instance is used because
     * it holds no state.
     */
    class SleepPauseFilter : Func1<Pair<String, Array<out Any>>, Boolean> {
        companion object {
            val instance = SleepPauseFilter()
        }

        override fun call(bundle: Pair<String, Array<out Any>>): Boolean {
            return isSleepModePause(bundle)
        }

        fun isSleepModePause(bundle: Pair<String, Array<out Any>>): Boolean {
            return bundle.first == "AudioBaseEventSleepModePause"
        }
    }
}
