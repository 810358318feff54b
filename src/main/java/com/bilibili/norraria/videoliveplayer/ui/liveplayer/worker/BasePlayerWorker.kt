/*
 * Gives live-player workers one base class: no-op lifecycle and callback hooks, plus helpers that
 * all reach the player through the BasePlayerBusiness passed to setObserver. Every accessor is
 * null-safe. Until a core is set, or after null is set, reads return null, false or 0 and sends
 * and posts are dropped. Scheduling has two routes: the core's handler (post, sendMessage,
 * removeCallbacks) and LiveBusinessThreads (postDelayedAction, postDelayedOnWorker,
 * submitWorkerAction), and each route's work can only be removed through that same route.
 * setMediaItem ties these together: it makes a session, builds an item, hands it to both the
 * controller and the core, then broadcasts a topic.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import app.player.EventDispatcher
import app.player.FragmentLifecycle
import app.player.MediaController
import app.player.MediaControllerProvider
import app.player.PlayerCallback
import app.player.PlayerContext
import app.player.FreeDataUtils
import app.player.PlayerItemUtil
import com.bilibili.norraria.blps.core.business.BasePlayerBusiness
import com.bilibili.norraria.blps.core.business.LiveBusinessThreads
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.blps.xplayer.view.PlayerViewDelegate
import com.bilibili.lib.media.resource.MediaResource
import java.util.concurrent.Future

abstract class BasePlayerWorker : FragmentLifecycle, PlayerCallback, PlayerLifecycleCallbacks {

    /**
     * Only setObserver writes this. Every property and helper below reads it each time it is
     * called, so results follow whichever core is currently attached.
     */
    protected var playerCore: BasePlayerBusiness? = null
        private set

    /**
     * Passing null detaches the worker, and from then on all helpers fall back to their empty
     * results.
     */
    override fun setObserver(observer: BasePlayerBusiness?) {
        this.playerCore = observer
    }

    /**
     * The lifecycle hooks are empty so subclasses override only the ones they need.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    /**
     * Returning false leaves the touch event unconsumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    /**
     * False reports the back press as not handled.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onStart2() {
    }

    override fun onStop2() {

    }

    /**
     * A new ParamsAccessor is created on every read. It is null when there is no core or no
     * params.
     */
    val paramsBundle: ParamsAccessor?
        get() = this.playerParams?.let {
            ParamsAccessor.create(it)
        }

    val playerParams: PlayerParams?
        get() = this.playerCore?.playerParams

    // 2: vertical fullscreen, 3: landscape, 1: any other mode
    val orientation: Int
        get() {
            // This flag is checked before screenMode, so it wins. With the flag true and mode
            // LANDSCAPE the result is still 2. A missing bundle or key counts as false.
            if (paramsBundle?.getParam("bundle_key_player_params_live_is_vertical_full", false) ?: false) {
                return 2
            }
            return when (playerCore?.screenMode) {
                PlayerScreenMode.LANDSCAPE -> 3
                PlayerScreenMode.VERTICAL_FULLSCREEN -> 2
                else -> 1
            }
        }

    val screenMode: PlayerScreenMode?
        get() = playerCore?.screenMode

    /**
     * With no core, this returns true while isLandscape and isVerticalFullscreen return false.
     */
    fun isNotLandscape(): Boolean {
        return PlayerScreenMode.LANDSCAPE != playerCore?.screenMode
    }

    fun isLandscape(): Boolean {
        return PlayerScreenMode.LANDSCAPE == playerCore?.screenMode
    }

    fun isVerticalFullscreen(): Boolean {
        return PlayerScreenMode.VERTICAL_FULLSCREEN == playerCore?.screenMode
    }

    val mediaResource: MediaResource?
        get() = playerCore?.playerParams?.videoParams?.mediaResource

    val activity: Activity?
        get() = this.playerCore?.playerDelegate?.activity


    val context: Context?
        get() = playerCore?.playerDelegate?.context

    val playerView: ViewProvider?
        get() = playerCore?.playerAdapter

    /**
     * The safe cast yields null when the adapter is a ViewProvider of another type.
     */
    val xPlayerView: PlayerViewDelegate?
        get() = playerCore?.playerAdapter as? PlayerViewDelegate

    /**
     * Events sent here are dispatched by integer id through the core. postEvent and
     * subscribeEvents instead use the string topics of eventCenter.
     */
    fun sendEvent(eventId: Int, vararg dataArray: Any?) {
        playerCore?.dispatchEvent(eventId, *dataArray)
    }

    private val eventBus: EventDispatcher?
        get() = playerCore?.eventCenter

    fun subscribeEvents(receiver: EventDispatcher.EventListener, vararg events: String) {
        this.eventBus?.addListener(receiver, *events)
    }

    /**
     * The id is stored in the resolve params only when that whole chain is non-null, but it is
     * returned either way.
     */
    fun newSession(): String {
        val session = PlayerParams.getSessionId()
        this.playerParams?.videoParams?.mResolveParams?.mLocalSession = session
        return session
    }

    fun postEvent(topic: String?, vararg dataArray: Any?) {
        eventBus?.dispatch(topic, *dataArray)
    }

    val handler: Handler?
        get() = playerCore?.handler

    fun obtainMessage(): Message? {
        return playerCore?.obtainEmptyMessage()
    }

    fun createMessage(what: Int, obj: Any): Message? {
        return playerCore?.obtainMessage(what, obj)
    }

    fun sendEmptyMessage(what: Int) {
        playerCore?.sendEmptyMessage(what)
    }

    fun sendMessage(msg: Message) {
        playerCore?.sendMessage(msg)
    }

    /**
     * A null message is ignored rather than sent.
     */
    fun sendMessageDelayed(msg: Message?, delayMillis: Long) {
        msg?.let {
            playerCore?.sendMessageDelayed(it, delayMillis)
        }
    }

    fun post(runnable: Runnable) {
        playerCore?.post(runnable)
    }

    fun postAction(run: () -> Unit) {
        playerCore?.post(Runnable(run))
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        playerCore?.postDelayed(runnable, delayMillis)
    }

    /**
     * This runs on LiveBusinessThreads, not the core handler, so it works even without a core. The
     * Runnable made here is not returned, so it cannot be removed later.
     */
    fun postDelayedAction(delayMillis: Long, run: () -> Unit) {
        LiveBusinessThreads.postDelayed(Runnable(run), delayMillis)
    }

    fun postDelayedOnWorker(runnable: Runnable, delayMillis: Long) {
        LiveBusinessThreads.postDelayed(runnable, delayMillis)
    }

    /**
     * Despite the name, this goes to LiveBusinessThreads with a zero delay, not to the core's
     * handler.
     */
    fun postActionImmediately(run: () -> Unit) {
        postDelayedAction(0L, run)
    }

    fun removeCallbacks(runnable: Runnable) {
        playerCore?.removeCallbacks(runnable)
    }

    fun removeMessages(what: Int) {
        playerCore?.removeMessages(what)
    }

    /**
     * A null token is skipped, so this never clears every pending callback and message at once.
     */
    fun removeByToken(token: Any?) {
        token?.let {
            playerCore?.removeCallbacksAndMessages(it)
        }
    }

    fun removeWorkerCallbacks(runnable: Runnable) {
        LiveBusinessThreads.removeCallbacks(runnable)
    }

    /**
     * The returned Future lets the caller wait on or cancel the action.
     */
    fun submitWorkerAction(run: () -> Unit): Future<*> {
        return LiveBusinessThreads.submit(Runnable(run))
    }

    val mediaController: MediaControllerProvider?
        get() = playerCore?.playerInfo

    val playerController: MediaController?
        get() = playerCore?.playerInfo?.currentController

    fun play() {
        playerCore?.playerInfo?.currentController?.hide()
    }

    fun pause() {
        playerCore?.playerInfo?.currentController?.show()
    }

    fun isPlaying(): Boolean {
        return playerController?.isShowing ?: false
    }

    val liveController: PlayerContext?
        get() = playerCore?.playerContext

    // Without a context the screen is treated as portrait
    fun isPortraitScreen(): Boolean {
        // The width and height are compared in dp from the current configuration.
        val context = playerCore?.playerDelegate?.context
        return context == null ||
                context.resources.configuration.screenWidthDp < context.resources.configuration.screenHeightDp
    }

    open val isLandscapeMode: Boolean
        get() = liveController?.videoInfo?.let { it.width > it.height } ?: (state == 3)

    fun isControllerReady(): Boolean {
        val liveController = playerCore?.playerContext
        return liveController != null && liveController.isPrepared()
    }

    open val isMiniMode: Boolean
        get() = state == 4

    /**
     * This defaults to 0 without a controller, so isActive and isMiniMode are both false then.
     */
    val state: Int
        get() = liveController?.state ?: 0

    /**
     * The player's own state (PlayerContext.getPlayerState), 0 when there is no liveController.
     */
    fun getPlayerState(): Int {
        return liveController?.getPlayerState() ?: 0
    }

    // States 0 and 1 count as inactive
    fun isActive(): Boolean {
        val state = state
        return state != 0 && state != 1
    }

    /**
     * This relies on the activity's back handling to leave fullscreen. It does nothing when no
     * activity is reachable.
     */
    fun exitFullscreen() {
        activity?.onBackPressed()
    }

    fun isAdPlaying(): Boolean {
        return playerParams?.videoParams?.resolveParams?.mAdParams?.isPlaying() ?: false
    }

    fun isCoreAttached(): Boolean {
        return playerCore?.isEnabled() ?: false
    }

    fun isContextAlive(): Boolean {
        // The context may be null here; the result comes entirely from FreeDataUtils.
        return FreeDataUtils.isFreeDataNetworkActive(context)
    }

    fun isVuploadSource(): Boolean {
        // TextUtils.equals is null-safe, so a missing mFrom gives false.
        return TextUtils.equals(playerParams?.videoParams?.resolveParams?.mFrom, "vupload")
    }

    /**
     * Nothing happens unless the controller is prepared and a context exists; in that case no
     * session is created either.
     */
    fun setMediaItem(url: String, highPriority: Boolean?) {
        val context = context
        val liveController = liveController
        if (liveController != null && liveController.isPrepared && context != null) {
            // The session is made first because the new item carries it, and newSession also
            // writes it into the resolve params. A missing cid becomes 0.
            val session = newSession()
            val cid = playerParams?.videoParams?.resolveParams?.mCid ?: 0L
            val item = PlayerItemUtil.createPlayerItem(context, url, highPriority, session, cid)
            this.liveController?.setMediaItem(item)
            playerCore?.setMediaPlayerItem(item)
            // The topic is posted only after both the controller and the core hold the new item,
            // so listeners see the updated state.
            postEvent("LivePlayerEventOnIjkMediaPlayerItemChanged")
        }
    }

    companion object {
    }


}
