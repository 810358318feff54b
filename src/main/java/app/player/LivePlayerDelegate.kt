/*
 * Drives one live player: it keeps the params, media item, player context and a session, and turns
 * fragment lifecycle calls into calls on two forwarding hubs that the session is built with. Setup
 * happens in onViewCreated, where prepare() runs, then a context is made if none was supplied,
 * then a session is built and handed to every component. A PlayerState can supply or later replace
 * the context through a listener, and its attached flag enables or disables the session. onDestroy
 * unregisters the listener and releases session and components.
 */
package app.player

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.blps.core.business.BasePlayerBusiness
import com.bilibili.norraria.blps.core.business.DefaultPlayerBusiness
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.playercore.videoview.AspectRatio
import com.bilibili.norraria.playercore.videoview.VideoViewHolder
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem

abstract class LivePlayerDelegate(private val playerDelegate: PlayerHost.PlayerHostInfo) : PlayerFragmentListener {

    private val context: Context = playerDelegate.context
    private var adapter: ViewProvider? = null
    /**
     * Receives the lifecycle, back-press and touch calls; the view hub below receives the
     * view-related ones. Both are passed into the session.
     */
    private val lifecycleHub = ForwardingPlayerListener()
    private val viewHub = ForwardingFragmentLifecycle()
    private var playerContext: PlayerContext? = null
    private val componentHub = MainHandler()
    /**
     * Subclasses add components here. Each gets the session and is started in initSession, then
     * stopped and removed on release, so a component added after setup has no session until setup
     * runs again.
     */
    protected val components: MutableList<PlayerCallback> = ArrayList()
    private val eventBus: EventDispatcher = EventDispatcherImpl()
    private var session: BasePlayerBusiness? = null

    protected fun getContext(): Context = context
    protected fun setAdapter(viewProvider: ViewProvider?) {
        adapter = viewProvider
    }

    protected fun getAdapter(): ViewProvider? = adapter
    protected fun getComponentHub(): MainHandler = componentHub
    private var playerParams: PlayerParams? = null

    fun getPlayerParams(): PlayerParams? = playerParams

    open fun release() {
        if (session != null) {
            session!!.release()
        }
        for (component in components) {
            component.stop()
        }
        components.clear()
    }

    open fun createView(inflater: LayoutInflater, topRootView: ViewGroup?, savedInstanceState: Bundle?): View {
        // The wrapper is kept so attachPlayerState can ask it for the root view again; the root
        // view must be non-null here.
        adapter = DefaultViewAdapter(createAdapter())
        return adapter!!.inflateRootView(topRootView)!!
    }

    open fun setPlayerParams(params: PlayerParams?) {
        // A null value is ignored, keeping the earlier params and the PageSelector built from
        // them.
        if (params != null) {
            contextHolder = PageSelector(params)
            playerParams = params
        }
    }

    open fun setMediaItem(item: IjkMediaPlayerItem?) {
        mediaItem = item
    }

    private var mediaItem: IjkMediaPlayerItem? = null
    private var contextHolder: PageSelector? = null

    private var eventListener: IntEventCallback? = null
    open fun setEventListener(listener: IntEventCallback?) {
        eventListener = listener
    }

    open fun postEvent(eventType: String, vararg datas: Any) {
        eventBus.dispatch(eventType, *datas)
    }

    abstract fun prepare()

    abstract fun createAdapter(): ViewProvider?
    abstract fun createFeatureSet(): MediaControllerProvider?

    open fun isActive(): Boolean {
        // A missing context counts as state 0, so a delegate without one is never active; states 0
        // and 1 are inactive, any other is active.
        val state = playerContext?.state ?: 0
        return if (state == 0 || state == 1) {
            false
        } else true
    }

    open fun attachPlayerState(state: PlayerState?) {
        setPlayerState(state)
        // Needs createView to have run, since it reuses the stored adapter's root view; it then
        // reruns setup and drives lifecycle create and start.
        onViewCreated(adapter?.inflateRootView(null) as View, null)
        onCreate(null)
        onStart()
    }

    private var playerState: PlayerState? = null
    private var stateListener: PlayerState.PlayerStateListener? = null
    open fun setPlayerState(state: PlayerState?) {
        if (state != null) {
            // Unregisters from the previous state first, so the old state no longer changes this
            // delegate's context.
            stateListener?.let { playerState?.removeListener(it) }
            playerState = state
            // One listener is created lazily and reused for later states; on each change it
            // re-reads the current state's context and attached flag.
            if (stateListener == null) {
                stateListener = object : PlayerState.PlayerStateListener {
                    override fun onPlayerStateChanged() {
                        this@LivePlayerDelegate.onPlayerContextChanged(playerState?.playerContext, playerState?.isAttached)
                    }
                }
            }
            playerState?.addListener((stateListener)!!)
            onPlayerContextChanged(state.playerContext, state.isAttached)
        }
    }

    open fun getPlayerContext(): PlayerContext? = playerContext
    fun onPlayerContextChanged(newPlayerContext: PlayerContext?, shared: Boolean?) {
        playerContext = newPlayerContext
        // The media item follows the context, so a null context clears it, and a context later
        // built by ensurePlayerContext gets no item unless setMediaItem runs again.
        mediaItem = (playerContext)?.mediaItem
        playerContext?.setAspectRatio(AspectRatio.RATIO_ADJUST_CONTENT)
        // A null flag counts as not shared: shared = null gives false, which disables an existing
        // session and is posted in the event.
        sharingState = shared ?: false
        if (session != null) {
            session!!.setEnabled(sharingState)
        }
        postEvent("BasePlayerEventPlayerContextSharingStateChanged", sharingState)
    }

    private fun ensurePlayerContext() {
        // A context supplied by a PlayerState is kept. Building a new one needs params set and
        // video params that are a VideoViewHolder, or the cast throws.
        if (playerContext == null) {
            playerContext = DanmakuPlayer(context,
                    (playerParams!!.videoParams as VideoViewHolder),
                    playerParams!!.danmakuParams,
                    mediaItem,
                    resolveInstanceId())
        }
    }

    private fun initSession() {
        session = DefaultPlayerBusiness(eventBus,
                eventListener,
                playerDelegate,
                createFeatureSet(),
                playerParams!!,
                contextHolder,
                PlayerCodecSelector(),
                PrefsConfigStore.getInstance(),
                adapter,
                getDelegateContext(),
                playerContext!!,
                lifecycleHub,
                viewHub,
                componentHub,
                mediaItem)
        session!!.setEnabled(sharingState)
        dispatchSession(session)
    }

    private fun dispatchSession(business: BasePlayerBusiness?) {
        for (component in components) {
            component.setObserver(business)
            component.start()
        }
    }

    private fun getDelegateContext(): Context? = playerDelegate.context

    /**
     * Uses the first of activity, PageSelector, existing session, this delegate. In setupPlayer
     * the context is built before the session, so the session branch needs an earlier session.
     */
    private fun resolveInstanceId(): Int {
        val activity = playerDelegate.activity
        return if (activity != null) {
            activity.hashCode()
        } else if (contextHolder != null) {
            contextHolder.hashCode()
        } else if (session != null) {
            session.hashCode()
        } else {
            hashCode()
        }
    }

    private fun setupPlayer() {
        // The context must exist before initSession passes it in, and the events go out only after
        // the session is built around the event bus.
        prepare()
        ensurePlayerContext()
        initSession()
        postEvent("BasePlayerEventPlayerContextSharingStateChanged", sharingState)
        eventBus.dispatch("LivePlayerEventOnPlayerContextCreated")
    }

    protected fun reportSessionTracker() {
        // Reads the tracker key from the params and reports that the player view has loaded.
        val trackerKey = ParamsAccessor.create(getPlayerParams()).getParam("bundle_key_player_params_live_up_session_tracker_key", "") as String
        SessionTrackerManager.getInstance().reportDidLoadPlayerView(trackerKey)
    }

    /**
     * 获取播放器状态
     *
     * @return 播放器状态
     */
    open fun getPlaybackState(): Int {
        return if (playerContext == null) {
            0
        } else playerContext!!.state
    }

    open fun sendResumeEvent() {
        session?.eventCenter?.dispatch("LivePlayerEventResume")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleHub.onCreate(savedInstanceState)
    }

    override fun onStart() {
        lifecycleHub.onStart()
    }

    override fun onResume() {
        lifecycleHub.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        lifecycleHub.onSaveInstanceState(outState)
    }

    override fun onPause() {
        lifecycleHub.onPause()
    }

    override fun onStop() {
        lifecycleHub.onStop()
    }

    override fun onDestroy() {
        lifecycleHub.onDestroy()
        // stateListener is non-null here because setPlayerState sets it in the same call that sets
        // playerState.
        if (playerState != null) {
            playerState!!.removeListener((stateListener)!!)
        }
        release()
    }

    override fun onBackPressed(): Boolean {
        return lifecycleHub.onBackPressed()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return lifecycleHub.onTouchEvent(event)
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        lifecycleHub.onConfigurationChanged(configuration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Player and session are built before the view hub is told the view exists.
        setupPlayer()
        viewHub.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate2(savedInstanceState: Bundle?) {
        viewHub.onCreate2(savedInstanceState)
    }

    override fun onStart2() {
        viewHub.onStart2()
    }

    override fun onStop2() {
        viewHub.onStop2()
    }

    private var sharingState = false
}
