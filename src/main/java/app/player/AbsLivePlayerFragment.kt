/*
 * Runs a live player inside a fragment by passing its lifecycle callbacks to a LivePlayerDelegate
 * that getPresenter() supplies in onCreate. Params, media item and player state can be given to
 * the fragment first, and onCreate hands them to the delegate in a fixed order. Params also
 * survive recreation through the saved-instance bundle. Outside callers get player events through
 * one EventRelay whose listener can be swapped at any time, and onResume may also ask the delegate
 * to resume playback, depending on a switch config.
 */
package app.player

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.blps.playerwrapper.PlayerController
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.videoliveplayer.ui.live.helper.LiveSwitchConfig
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem

abstract class AbsLivePlayerFragment : BaseCacheFragment() {

    /**
     * Only read in onCreate, so an item set later never reaches the delegate.
     */
    fun setMediaItem(playerItem: IjkMediaPlayerItem) {
        mediaItem = playerItem
    }

    protected fun getDelegate(): LivePlayerDelegate? {
        return delegate
    }

    /**
     * Null until onCreate; while null, each forwarding method below does nothing and the query
     * methods return null or false.
     */
    private var delegate: LivePlayerDelegate? = null
    private var playerParams: PlayerParams? = null
    private var mediaItem: IjkMediaPlayerItem? = null
    private var playerState: PlayerState? = null
    private var extras: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restore runs first so that, after recreation, saved params replace any set earlier and
        // are the ones handed to the delegate.
        restoreState(savedInstanceState)
        delegate = getPresenter()
        if (delegate != null) {
            delegate!!.setPlayerParams(playerParams)
        }
        if (delegate != null) {
            delegate!!.setMediaItem(mediaItem)
        }
        if (delegate != null) {
            delegate!!.setEventListener(eventRelay)
        }
        if (delegate != null) {
            delegate!!.onCreate2(savedInstanceState)
        }
        // The state goes in last; setPlayerState at once adopts the state's player context and
        // takes the media item from it, replacing the one set above.
        if (playerState != null && delegate != null) {
            delegate!!.setPlayerState(playerState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no delegate this returns null, so the fragment has no view and Android does not
        // call onViewCreated.
        return if (delegate != null) delegate!!.createView(inflater, container, savedInstanceState) else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Force-logging writes at debug level; otherwise the info line needs both INFO and DEBUG
        // enabled.
        if (LiveLog.isForceLog()) {
            BLog.d("live_first_frame", "AbsLivePlayerFragment onViewCreated")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i("live_first_frame", "AbsLivePlayerFragment onViewCreated")
        }
        if (delegate != null) {
            delegate!!.onViewCreated(view, savedInstanceState)
        }
        // Marked after the delegate's onViewCreated, which builds the player context and session.
        val tracker = LiveFirstFrameTracker.getInstance()
        tracker?.markPlayViewLoaded()
        if (LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i("live_first_frame", "AbsLivePlayerFragment onViewCreated end")
        }
    }

    override fun onPause() {
        super.onPause()
        if (delegate != null) {
            delegate!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (delegate != null) {
            delegate!!.onStart2()
        }
        if (delegate != null) {
            delegate!!.onResume()
        }
        // Runs after the delegate's resume calls, so the resume decision sees the delegate already
        // resumed.
        resumePlaybackIfNeeded()
    }

    override fun onStart() {
        super.onStart()
        if (delegate != null) {
            delegate!!.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (delegate != null) {
            delegate!!.onStop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (delegate != null) {
            delegate!!.onStop2()
        }
        clearCache()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (delegate != null) {
            // The delegate's lifecycle onCreate is driven from here, while fragment onCreate
            // drives its onCreate2.
            delegate!!.onCreate(savedInstanceState)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (delegate != null) {
            delegate!!.onConfigurationChanged(newConfig)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (delegate != null) {
            delegate!!.onDestroy()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (delegate != null) {
            delegate!!.onSaveInstanceState(outState)
        }
        saveState(outState)
    }

    /**
     * Returns true when params are new, compared by reference: play(p) first gives true, play(p)
     * again gives false, play(q) gives true even if q equals p. An existing delegate is not
     * updated here.
     */
    override fun play(playerParams: PlayerParams): Boolean {
        var refresh = false
        if (this.playerParams != null) {
            if (this.playerParams !== playerParams) {
                refresh = true
                this.playerParams = playerParams
            }
        } else {
            this.playerParams = playerParams
            refresh = true
        }
        return refresh
    }

    override fun bindData(state: PlayerState?) {
        playerState = state
        // The state must not be null; its params overwrite any set by play(). Both reach the
        // delegate only in onCreate.
        playerParams = playerState!!.playerParams
    }

    override fun setPlayerListener(listener: IntEventCallback?) {
        // The relay was registered with the delegate in onCreate, so this swap needs no new
        // registration; with no listener, events are dropped.
        eventRelay.setListener(listener)
    }

    override fun setListener(state: PlayerState?) {
        if (delegate != null) {
            // Unlike setPlayerState, this updates the delegate's context once and registers no
            // listener for later changes.
            delegate!!.onPlayerContextChanged(state?.playerContext, state?.isAttached)
        }
    }

    override fun pause() {
        if (delegate != null) {
            delegate!!.postEvent("BasePlayerEventRequestPortraitAndClearViews")
        }
    }

    override fun isPlaying(): Boolean {
        return if (delegate != null) {
            delegate!!.onBackPressed()
        } else false
    }

    override fun getPlayerController(): PlayerController? {
        return null
    }

    override fun stop() {
        setVolume(0f, 0f)
    }

    override fun release() {
        setVolume(1f, 1f)
    }

    override fun log(eventType: String, vararg dataArray: Any) {
        // Forwarded to the delegate's event bus under the given type name.
        if (delegate != null) {
            delegate!!.postEvent(eventType, *dataArray)
        }
    }

    open fun setVolume(left: Float, right: Float) {
        if (delegate != null) {
            // Does nothing if the delegate has no player context yet.
            val context = delegate!!.getPlayerContext()
            context?.setVolume(left, right)
        }
    }

    override fun clearCache() {
        if (extras != null) {
            extras!!.clear()
        }
    }

    private val paramKey = "bundle_key_param"
    /**
     * Marker saved with the params so restore can tell whether they were written.
     */
    private val savedStateKey = "bundle_key_from_savedstate"
    private var eventRelay = EventRelay()
    private fun saveState(outState: Bundle) {
        outState.putBoolean(savedStateKey, true)
        // 保存播放信息
        outState.putParcelable(paramKey, playerParams)
    }

    private fun restoreState(savedInstanceState: Bundle?): Boolean {
        if (null != savedInstanceState && savedInstanceState.getBoolean(savedStateKey, false)) {
            // Params are read back only when the marker is present; otherwise the current value
            // stays.
            playerParams = savedInstanceState.getParcelable<Parcelable>(paramKey) as PlayerParams?
        }
        return false
    }

    override fun getPlayerParams(): PlayerParams? {
        return playerParams
    }

    override fun getPlayerContext(): PlayerContext? {
        return if (delegate == null) {
            null
        } else delegate!!.getPlayerContext()
    }

    /**
     * Gives the delegate one fixed callback while the listener behind it can change or be null.
     */
    class EventRelay : IntEventCallback {
        private var listener: IntEventCallback? = null
        fun setListener(l: IntEventCallback?) {
            listener = l
        }

        override fun onEvent(type: Int, vararg datas: Any) {
            if (listener != null) {
                listener!!.onEvent(type, *datas)
            }
        }
    }

    /**
     * 是否需要播放
     */
    private fun resumePlaybackIfNeeded() {
        // Only acts in resume mode 1: state 4 resumes only if the delegate is active, while state
        // 0, also returned when no player context exists, resumes without that check.
        if (LiveSwitchConfig.getInstance().getResumeMode() == 1) {
            val presenter = delegate
            if (presenter != null && presenter.isActive() && presenter.getPlaybackState() == 4) {
                presenter.sendResumeEvent()
            } else if (presenter != null && presenter.getPlaybackState() == 0) {
                presenter.sendResumeEvent()
            }
        }
    }
}
