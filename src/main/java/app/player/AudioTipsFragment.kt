/*
 * Shows overlay tips over an audio player's controller when playback fails, and clears them when
 * the player reaches the playing or stopped state. Player state events arrive on the main thread
 * through subscriptions held in one CompositeSubscription. An error state carrying a
 * PlayerException inflates either a metered-network tip or a generic error tip into tipContainer,
 * which onViewCreated sets. A connectivity BroadcastReceiver, registered on activity start, posts
 * metered-on and metered-off events and restarts playback when the metered tip is current and the
 * connection turns unmetered. currentTipView is the single tip slot that all these paths read and
 * replace.
 */
package app.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.base.BiliContext
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.PlayerEvents
import com.bilibili.multitypeplayer.player.audio.PlayerException
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import com.bilibili.multitypeplayer.player.audio.features.controller.ControllerFeature
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper
import com.bilibili.multitypeplayer.player.audio.helper.AudioInterpreterHelper
import com.bilibili.multitypeplayer.player.audio.helper.ScreenOrientationHelper
import com.bilibili.multitypeplayer.utils.PlaybackStateMonitor
import com.bilibili.multitypeplayer.utils.FreeflowReporter
import com.bilibili.multitypeplayer.utils.RouterHelper
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

class AudioTipsFragment : BaseAudioAdapter(), View.OnClickListener {
    /**
     * Created in onViewCreated and nulled in onViewDestroyed, so back-button portrait requests do
     * nothing once the view is gone.
     */
    private var playbackHelper: ScreenOrientationHelper? = null
    /**
     * Parent that tips are added to and removed from; while it is null, showError returns early
     * and no tip appears.
     */
    private var tipContainer: ViewGroup? = null
    /**
     * The one tip currently owned; showError overwrites it, and the playing or stopped states hide
     * it and set it back to null.
     */
    private var currentTipView: TipView2? = null
    /**
     * Non-null exactly while a receiver is registered, which both blocks double registration and
     * makes unregistering a no-op when nothing is registered.
     */
    private var networkReceiver: NetworkChangeReceiver? = null
    /**
     * clear() in onViewDestroyed unsubscribes every subscription added here but leaves the
     * container usable for a later bind.
     */
    private val subscriptions: CompositeSubscription = CompositeSubscription()
    private val statusTitleProvider = FreeStreamTitleProvider()

    /**
     * Subscriptions start at bind time, possibly before onViewCreated, so an early error event
     * finds tipContainer null and shows no tip.
     */
    override fun bindFragment(fragment: Fragment, player: AudioPlayer, viewFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, viewFinder)
        subscribeToPlayerEvents()
        subscribeToConnectivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tipContainer = controllerView?.inflateRootView(null)
        playbackHelper = ScreenOrientationHelper(this.activity)
    }

    override fun onActivityStart() {
        super.onActivityStart()
        // Registration is idempotent, so repeated activity starts keep a single receiver.
        registerNetworkReceiver()
    }

    private fun registerNetworkReceiver() {
        if (networkReceiver != null) {
            return
        }
        // With no activity nothing is registered and the field stays null, so the next activity
        // start tries again.
        val ctx: Context = activity ?: return
        val newReceiver = NetworkChangeReceiver()
        networkReceiver = newReceiver
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        ctx.registerReceiver(newReceiver, filter)
    }

    private fun unregisterNetworkReceiver() {
        val receiver = networkReceiver ?: return
        activity?.let {
            // Any exception from unregistering is swallowed so teardown continues; the field is
            // cleared only when an activity was available.
            try {
                it.unregisterReceiver(receiver)
            } catch (ignored: Exception) {
            }
            networkReceiver = null
        }
    }

    fun subscribeToConnectivity() {
        // Each emission only acts as a trigger: if the network is Wi-Fi at that moment and the
        // metered tip is current, playback restarts.
        val subscription: Subscription = PlaybackStateMonitor.getInstance().observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val networkState = NetworkMonitor.getInstance()
                    if (networkState.isWifi && currentTipView is WifiTipView) {
                        player?.start()
                    }
                }
        subscriptions.add(subscription)
    }

    private fun subscribeToPlayerEvents() {
        val subscription: Subscription = player.playerStateObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Playing or stopped dismisses the tip; an error shows a new tip only when
                    // none is visible, so repeated error events do not stack tips. The player is
                    // released before the tip is shown, and onPause runs after.
                    val id = PlayerEvents.getIntArg(it)
                    if (id == PlayerControl.PlayerStates.playingState || id == PlayerControl.PlayerStates.stoppedState) {
                        currentTipView?.hide()
                        currentTipView = null
                    } else if (id == PlayerControl.PlayerStates.errorState) {
                        val args = PlayerEvents.getObjectArg(it)
                        if (!isTipVisible() && args is PlayerException) {
                            player?.release(false)
                            showError(args)
                            onPause()
                        }
                    }
                }
        // A second subscription to the same state stream; the listener object only reacts to the
        // stopped state.
        val listener = PlayerStateListener
        val changeListener: Subscription = player.playerStateObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener)
        subscriptions.addAll(subscription, changeListener)
    }

    /**
     * View.isShown is false unless the root and every ancestor are visible and attached, so a
     * hidden or detached tip counts as not visible.
     */
    fun isTipVisible(): Boolean {
        currentTipView?.let {
            return it.isShown()
        }
        return false
    }

    /**
     * The new controller receives the title provider, and a current metered tip recomputes its
     * back-button visibility for the current orientation.
     */
    override fun onControllerChanged(old: AudioController?, cur: AudioController?) {
        super.onControllerChanged(old, cur)
        if (cur is ControllerFeature) {
            cur.setTitleProvider(statusTitleProvider)
        }
        if (currentTipView is WifiTipView) {
            (currentTipView as WifiTipView).updateBackVisibility()
        }
    }

    private fun showError(exception: PlayerException) {
        val ctx: Context = appContext ?: return
        if ((controllerView ?: return) == null) { return }
        val container = tipContainer ?: return
        val layoutRes2: Int
        // Types 9 and 10 pick the metered tip layout; any other type picks the generic error
        // layout. Inflation does not attach the view; TipView2.showError adds it to the container.
        if (exception.type == 9 || exception.type == 10) {
            layoutRes2 = R.layout.music_layout_audio_wifi_tip
            val view = LayoutInflater.from(ctx).inflate(layoutRes2, container, false)
            currentTipView = WifiTipView(view as ViewGroup)
        } else {
            layoutRes2 = R.layout.music_layout_audio_player_error
            val view = LayoutInflater.from(ctx).inflate(layoutRes2, container, false)
            currentTipView = ErrorTipView(view as ViewGroup)
        }
        currentTipView?.showError(exception)
    }

    override fun onClick(v: View?) {
    }

    /**
     * Called by the network receiver when the connection becomes unmetered.
     */
    private fun resumeAfterWifiTip() {
        if (currentTipView is WifiTipView) {
            player?.start()
        }
    }

    override fun beforeActivityFinish() {
        // With the background-music preference on, the receiver stays registered past activity
        // finish; onViewDestroyed still unregisters it.
        if (!isBackgroundMusicEnabled()) {
            unregisterNetworkReceiver()
        }
        super.beforeActivityFinish()
    }

    private fun isBackgroundMusicEnabled(): Boolean {
        val ctx = appContext
        // A missing preference reads as false.
        return SharedPrefsStore.getInstance().getBoolean(ctx, "pref_player_enable_background_music", false)
    }

    private fun isMeteredConnection(): Boolean {
        // Falls back to the application context when detached, and reports unmetered when neither
        // context exists.
        val ctx = activity ?: BiliContext.application()
        if (ctx != null) {
            return NetworkUtils5.isMetered(ctx)
        }
        return false
    }

    override fun onViewDestroyed() {
        subscriptions.clear()
        playbackHelper = null
        unregisterNetworkReceiver()
        super.onViewDestroyed()
    }

    /**
     * Stateless, so one instance is shared by every subscription.
     */
    private object PlayerStateListener : Action1<Pair<Int, Array<Any?>>> {
        override fun call(it: Pair<Int, Array<Any?>>) {
            val id = PlayerEvents.getIntArg(it)
            if (id == PlayerControl.PlayerStates.stoppedState) {
                AudioInterpreterHelper.disable()
            }
        }
    }

    // Consumes every touch so it does not reach the views below the tip.
    private object ConsumeTouchListener : View.OnTouchListener {
        /**
         * Returning true marks the event as handled.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    private inner class FreeStreamTitleProvider : ControllerFeature.TitleProvider {
        /**
         * Returns no title unless the current media URL is recognised by FreeStreamHelper; in that
         * case the title is a fixed string resource.
         */
        override val title: String? get() {
            val ctx: Context? = appContext
            val source = player?.currentMedia ?: return null
            val url = source.url
            if (url == null || ctx == null || !FreeStreamHelper.isFreeMediaUrl(ctx, url)) {
                return null
            }
            return ctx.getString(R.string.unicom_network_player_status_title_233)
        }
    }

    /**
     * Shared attach and detach logic for both tip kinds; all tips go into the fragment's
     * tipContainer.
     */
    abstract inner class TipView2(private val rootView: ViewGroup) {
        open fun showError(exception: PlayerException?) {
            (rootView.parent as? ViewGroup)?.removeView(rootView)
            this@AudioTipsFragment.tipContainer?.addView(rootView)
            rootView.visibility = View.VISIBLE
        }

        /**
         * Sets the view to GONE and removes it, so isShown reports false afterwards.
         */
        fun hide() {
            rootView.visibility = View.GONE
            this@AudioTipsFragment.tipContainer?.removeView(rootView)
        }

        fun isShown(): Boolean {
            return rootView.isShown
        }
    }

    inner class ErrorTipView(rootView: ViewGroup) : TipView2(rootView), View.OnClickListener {
        private val errorText: TextView = rootView.findViewById(R.id.error_text)
        private val actionView: View? = rootView.findViewById(R.id.error_action)
        private val backView: View = rootView.findViewById(R.id.back)

        /**
         * Consuming touches keeps taps from reaching the controller beneath; the back button is
         * hidden in landscape.
         */
        init {
            rootView.setOnTouchListener(ConsumeTouchListener)
            actionView?.setOnClickListener(this)
            backView.setOnClickListener(this)
            updateBackVisibility()
        }

        override fun showError(exception: PlayerException?) {
            super.showError(exception)
            if (exception != null) {
                // A null or empty message falls back to the generic load-error string.
                errorText.text = if (!TextUtils.isEmpty(exception.msg)) exception.msg else appContext?.getString(R.string.music_audio_load_error)
            }
        }

        override fun onClick(view: View?) {
            // The action button restarts playback only while online; offline it matches no branch,
            // so nothing happens.
            if (view == actionView) {
                if (NetworkMonitor.getInstance().isOnlineNetwork) {
                    player?.start()
                    return
                }
            }
            // Portrait is requested only when the player reports it can resume.
            if (view == backView && player.canResume()) {
                playbackHelper?.requestPortrait(getController())
            }
        }

        fun updateBackVisibility() {
            backView.visibility = if (isLandscape()) View.GONE else View.VISIBLE
        }
    }

    inner class WifiTipView(rootView: ViewGroup) : TipView2(rootView), View.OnClickListener {
        private val continuePlayButton: TextView = rootView.findViewById(R.id.tips_continue_play)
        private val unicomButton: View = rootView.findViewById(R.id.tips_unicom)
        private val tipTitleView: TextView = rootView.findViewById(R.id.tips_title)
        private val backButton: View = rootView.findViewById(R.id.back)

        init {
            // The root is clickable too; clicks reaching it with id layout_tip_root start playback
            // through onPlay.
            rootView.setOnClickListener(this)
            continuePlayButton.setOnClickListener(this)
            unicomButton.setOnClickListener(this)
            backButton.setOnClickListener(this)
            updateBackVisibility()
        }

        override fun showError(exception: PlayerException?) {
            super.showError(exception)
            val urlResponse = exception?.token?.urlResponse
            // The size is floored to whole mebibytes: 5,767,168 bytes / 1024 / 1024 gives 5, shown
            // before the text suffix. With no URL response the label shows 0.
            val byteSize = if (urlResponse == null) { 0 } else { urlResponse.size }
            val sizeMb2 = byteSize / 1024 / 1024
            continuePlayButton.text = sizeMb2.toString() + "M流量"
            if (exception != null) {
                val cause = exception.cause
                if (exception.type == 10 && cause is FreeStreamHelper.FreeDataFailException) {
                    // Codes 2000, 3026 and 4004 pick the card-specific message and any other code
                    // picks the general one; both embed the code in the message.
                    when (val errorCode = cause.errorCode) {
                        2000, 3026, 4004 -> {
                            tipTitleView.text =
                                appContext?.getString(R.string.music_free_data_failed_card, errorCode.toString())
                        }
                        else -> {
                            tipTitleView.text =
                                appContext?.getString(R.string.music_free_data_failed, errorCode.toString())
                        }
                    }
                    // The tag tells onClick whether continuing should also turn on the Wi-Fi-only
                    // setting. It is false for a type 10 failure and true for type 9, and it stays
                    // unset otherwise.
                    continuePlayButton.tag = false
                } else if (exception.type == 9) {
                    continuePlayButton.tag = true
                    tipTitleView.text =
                        appContext?.getString(R.string.music_unicom_warning_playing_with_metered)
                    FreeflowReporter.reportFreeflowShow()
                }
            }
        }

        fun updateBackVisibility() {
            backButton.visibility = if (isLandscape()) View.GONE else View.VISIBLE
        }

        override fun onClick(view: View?) {
            if (view == continuePlayButton) {
                val tag = continuePlayButton.tag
                // An unset or non-Boolean tag counts as true, so the Wi-Fi-only setting is turned
                // on.
                val enableOnWifiOnly = if (tag is Boolean) tag else true
                AudioInterpreterHelper.enable()
                player?.start()
                if (enableOnWifiOnly) {
                    // appContext!! throws if the fragment has no context at the time of the click.
                    RouterHelper.setAudioWifiOnly(appContext!!, true)
                }
            } else if (view == unicomButton) {
                appContext?.let {
                    RouterHelper.openFreeDataService(it, "music-mt-player")
                }
                FreeflowReporter.reportFreeflowClick()
            } else if (view == backButton) {
                if (player.canResume()) {
                    playbackHelper?.requestPortrait(getController())
                }
            } else if (view != null && view.id == R.id.layout_tip_root) {
                onPlay()
            }
        }
    }

    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        /**
         * The initial values make the first broadcast count as a change, because any real type
         * differs from -1, so one metered-on or metered-off event is always posted then.
         */
        private var lastMeteredState: Boolean = false
        private var lastNetworkType: Int = -1

        override fun onReceive(context: Context?, intent: Intent?) {
            val isMetered = this@AudioTipsFragment.isMeteredConnection()
            val meteredChanged = lastMeteredState != isMetered
            val networkType = NetworkMonitor.getInstance().fetchNetworkType()
            val typeChanged = lastNetworkType != networkType
            BLog.i(className, "network changed, from $lastMeteredState to $isMetered, from $lastNetworkType to $networkType")
            // Broadcasts reporting type 3 are ignored entirely: neither value is stored, so the
            // next broadcast compares against the state seen before them.
            if (networkType != 3) {
                lastMeteredState = isMetered
                lastNetworkType = networkType
                if (meteredChanged || typeChanged) {
                    // When unmetered, playback resumes behind a current metered tip before the
                    // metered-off event is posted.
                    if (isMetered) {
                        postEvent("AudioBaseEventMeteredNetworkOn")
                    } else {
                        this@AudioTipsFragment.resumeAfterWifiTip()
                        postEvent("AudioBaseEventMeteredNetworkOff")
                    }
                }
            }
        }
    }
}
