/*
 * Base screen for a live room that turns events from the room's shared stream into a sign-in
 * screen launch or a short toast, shows toasts and hint dialogs posted through the background
 * event stream, and reacts to follow results from the user module. Modules are looked up lazily
 * from the root view model's map, so each is fetched on first use and a missing one throws only
 * then. All stream subscriptions start in the constructor and are cleared in onDestroy. A
 * successful follow posts a notification hint, and a failed one posts a toast; both travel through
 * the background event stream before show displays them.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3

import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import android.arch.lifecycle.Observer
import android.support.v7.app.AlertDialog
import app.player.LiveLog
import app.player.R
import app.player.ToastHelper
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.RequestCodeEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.StringResMessage
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.lib.router.Router
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.scorecard.LiveRoomScoreCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

/**
 * The room's screen (normal or vertical, see the activity): asks for sign-in when a module needs
 * it, shows the room's toasts and hints, and tells the viewer how a follow went.
 */
abstract class LiveRoomRootView(activity: LiveRoomActivityV3) : RoomInjectView(activity), LogTagProvider {

    val playerViewModel: LiveRoomPlayerViewModel by lazy { module<LiveRoomPlayerViewModel>() }

    val userViewModel: LiveRoomUserViewModel by lazy { module<LiveRoomUserViewModel>() }

    val scoreCardViewModel: LiveRoomScoreCardViewModel by lazy { module<LiveRoomScoreCardViewModel>() }

    val basicViewModel: LiveRoomBasicViewModel by lazy { module<LiveRoomBasicViewModel>() }

    private val subscriptions = CompositeSubscription()

    /**
     * Looks the module up by its exact class; if it is absent or of another type, the safe cast
     * gives null and this throws IllegalStateException naming the class.
     */
    private inline fun <reified T : LiveRoomBaseViewModel> module(): T = rootViewModel.viewModelMap[T::class.java] as? T
            ?: throw IllegalStateException(T::class.java.name + " was not injected !")

    init {
        // Each RequestCodeEvent opens the login route with its request code, so the login result
        // returns to the activity under that code.
        subscriptions.add(rootViewModel.roomData.mainRxData.subject.ofType(RequestCodeEvent::class.java).subscribe({
            Router.getGlobal().withContext(activity).withRequestCode(it.requestCode).open("activity://main/login/")
        }, MainRxErrorLogger))
        subscriptions.add(rootViewModel.roomData.mainRxData.subject.ofType(StringResMessage::class.java).subscribe({
            // A nonzero string id wins; only when the id is 0 is the raw message shown instead.
            if (it.stringId != 0) ToastHelper.showToastShort(activity, it.stringId) else ToastHelper.showToastShort(activity, it.message)
        }, StringResMessageRxErrorLogger))
        // Background events are moved to the main thread before any toast or dialog is built for
        // them.
        subscriptions.add(IBackgroundServiceEvent.events.observeOn(AndroidSchedulers.mainThread()).subscribe { show(it) })
        val resultObserver = ResultObserver<Boolean>()
        // The value is cast unchecked to the Boolean result type and handed to
        // resultObserver.onResult; observe is given the activity as its lifecycle owner.
        userViewModel.followResult.observe(activity, "LiveRoomRootView", Observer {
            @Suppress("UNCHECKED_CAST")
            resultObserver.onResult(it as Result<Boolean?, Throwable?>?)
        })
        // Runs once the screen and its parts are all made.
        activity.window.decorView.post { onViewReady() }
    }

    override val logTag: String
        get() = "LiveRoomRootView"

    /** The screen is made: the room's modules start what waits for the views. */
    open fun onViewReady() {
        rootViewModel.onViewReady()
    }

    /**
     * Back is allowed when the parent allows it or the root view model wants to retain data.
     */
    override fun shouldAllowBack(): Boolean = super.shouldAllowBack() || rootViewModel.shouldRetainData()

    override fun onDestroy() {
        // Unsubscribes the three streams so no later event builds a toast, dialog or login launch
        // for this screen.
        subscriptions.clear()
        super.onDestroy()
    }

    private fun show(event: IBackgroundServiceEvent) {
        // Nothing is shown once the activity is finishing.
        if (activity.isFinishing) return
        when (event) {
            is IBackgroundServiceEvent.ToastEvent -> ToastHelper.showToastShort(activity, event.message)
            is IBackgroundServiceEvent.HintEvent -> AlertDialog.Builder(activity)
                    .setIcon(event.iconRes)
                    .setTitle(event.title)
                    .setMessage(event.message)
                    .setPositiveButton(event.button, null)
                    .show()
        }
    }

    private fun onNotificationSettings() {
        // Posted as an event rather than shown here, so it reaches show on the main thread like
        // any other background event.
        IBackgroundServiceEvent.HintEvent(
                R.drawable.ic_live_know_room_attention,
                GlobalConfig.app.getString(R.string.live_notify_text),
                GlobalConfig.app.getString(R.string.live_room_attention_notify_setting),
                GlobalConfig.app.getString(R.string.live_i_know)
        ).postEvent()
    }

    private fun onFollowError(t: Throwable?) {
        val code = getJavaCode(t)
        // Code -802 gets its own tip string; any other code, including one from a null throwable,
        // shows the text from getErrorMessage.
        if (code == -802) {
            IBackgroundServiceEvent.ToastEvent(GlobalConfig.app.getString(R.string.live_room_attention_max_tip)).postEvent()
        } else {
            IBackgroundServiceEvent.ToastEvent(getErrorMessage(t)).postEvent()
        }
    }

    // Logs errors of main-thread RequestCodeEvent subscriptions
    object MainRxErrorLogger : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            // Logs only when level 1 is enabled; if t is null, t!! throws, the exception is logged
            // under "getLogMessage", and an empty line is still written.
            if (LiveLog.isLevelEnabled(1)) {
                var logMsg = ""
                try {
                    logMsg = "handle " + RequestCodeEvent::class.java.simpleName + " onerror:" + t!!.message
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                }

                BLog.e("mainRxData", if (logMsg == null) "" else logMsg)
            }
        }
    }

    // Logs errors of main-thread StringResMessage subscriptions
    object StringResMessageRxErrorLogger : Action1<Throwable?> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            // Same scheme as MainRxErrorLogger, with StringResMessage's simple name in the text.
            if (LiveLog.isLevelEnabled(1)) {
                var logMsg = ""
                try {
                    logMsg = "handle " + StringResMessage::class.java.simpleName + " onerror:" + t!!.message
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                }

                BLog.e("mainRxData", if (logMsg == null) "" else logMsg)
            }
        }
    }

    /**
     * Turns a follow result into a follow-up: success true posts the notification hint, and a
     * non-null error goes to onFollowError.
     */
    internal inner class ResultObserver<T> : Observer<Result<Boolean?, Throwable?>?> {
        override fun onChanged(v: Result<Boolean?, Throwable?>?) {
            this.onResult(v)
        }

        fun onResult(it: Result<Boolean?, Throwable?>?) {
            // A null result, a success of false or null, and a null error are all ignored, so, for
            // example, an unfollow reporting false shows nothing.
            it?.handleEither({ success -> if (success == true) onNotificationSettings() }, { error -> if (error != null) onFollowError(error) })
        }
    }
}
