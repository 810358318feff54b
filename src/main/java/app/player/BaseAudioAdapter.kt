/*
 * Base class for the audio player adapters; bindFragment gives each one the player, a weakly held
 * activity and the controller view. Queries and upward events (handler, posting, controller,
 * screen mode, state flags, play, pause, stop, destroy) go to parentAdapter. Notifications such as
 * player ready, controller show and hide, playback state and screen mode dispatch go down to
 * childAdapters. Where there is no parent, queries fall back to null, false or VERTICAL_THUMB
 * unless overridden.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.os.Message
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import tv.danmaku.android.util.WeakCallbackHandler
import java.lang.ref.WeakReference

open class BaseAudioAdapter : ChainAdapter<BaseAudioAdapter>() {

    /**
     * Set only by bindFragment; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var player: AudioPlayer
    /**
     * Held weakly so an adapter does not keep the activity alive; activity and appContext become
     * null once it is collected or cleared in onActivityDestroy.
     */
    private var activityRef: WeakReference<Activity>? = null
    protected val activity: Activity?
        get() = activityRef?.get()
    protected val appContext: Context?
        get() = activity?.applicationContext

    protected var controllerView: ControllerViewFinder? = null
        private set
    /**
     * Taken from the runtime class, so it names the concrete subclass, not BaseAudioAdapter.
     */
    val className = javaClass.simpleName

    @CallSuper
    open fun bindFragment(fragment: Fragment, player: AudioPlayer, controllerView: ControllerViewFinder?) {
        this.player = player
        this.controllerView = controllerView
        // If the fragment has no activity yet, the previous reference is kept rather than cleared.
        fragment.activity?.let {
            activityRef = WeakReference(it)
        }
        // Children are bound with the same fragment, player and view, so one call reaches every
        // adapter held in childAdapters.
        childAdapters?.forEach {
            it.bindFragment(fragment, player, controllerView)
        }
    }

    @CallSuper
    protected open fun getHandler(): WeakCallbackHandler?  {
        return parentAdapter?.getHandler()
    }

    @CallSuper
    protected open fun postDelayed(r: Runnable, delay: Long) {
        // Where parentAdapter is null, the runnable is dropped unless this method is overridden.
        parentAdapter?.postDelayed(r, delay)
    }

    @CallSuper
    protected open fun post(r: Runnable) {
        parentAdapter?.post(r)
    }

    open fun getController(): AudioController? = parentAdapter?.getController()

    open fun getScreenMode(): AudioScreenMode = parentAdapter?.getScreenMode() ?: AudioScreenMode.VERTICAL_THUMB

    @CallSuper
    open fun isAvatarActive(): Boolean = parentAdapter?.isAvatarActive() ?: false

    @CallSuper
    protected open fun isControllerReady(): Boolean = parentAdapter?.isControllerReady() ?: false

    @CallSuper
    protected open fun onPlay() {
        parentAdapter?.onPlay()
    }

    @CallSuper
    protected open fun onPlayerReady() {
        childAdapters?.forEach {
            it.onPlayerReady()
        }
    }

    @CallSuper
    protected open fun onPause() {
        parentAdapter?.onPause()
    }

    @CallSuper
    protected open fun onControllerShow() {
        childAdapters?.forEach {
            it.onControllerShow()
        }
    }

    @CallSuper
    protected open fun onControllerHide() {
        childAdapters?.forEach {
            it.onControllerHide()
        }
    }

    @CallSuper
    protected open fun onPlaybackStateChanged() {
        childAdapters?.forEach {
            it.onPlaybackStateChanged()
        }
    }

    @CallSuper
    protected open fun onStop() {
        parentAdapter?.onStop()
    }

    @CallSuper
    protected open fun onDestroy() {
        parentAdapter?.onDestroy()
    }


    @CallSuper
    protected open fun onScreenModeChanged(screenMode: AudioScreenMode) {
        parentAdapter?.onScreenModeChanged(screenMode)
    }

    @CallSuper
    protected open fun dispatchScreenMode(screenMode: AudioScreenMode) {
        childAdapters?.forEach {
            it.dispatchScreenMode(screenMode)
        }
    }


    @CallSuper
    open fun onControllerChanged(oldControllerManager: AudioController?, newControllerManager: AudioController?) {
        childAdapters?.forEach {
            it.onControllerChanged(oldControllerManager, newControllerManager)
        }
    }

    @CallSuper
    protected open fun handleMessage2(msg: Message?): Boolean {
        var handled = false
        childAdapters?.forEach {
            // This short-circuits: once a child returns true, later children are not called. With
            // child A returning true, child B never sees msg and the result is true.
            handled = handled || it.handleMessage2(msg)
        }
        return handled
    }

    @CallSuper
    protected open fun isVerticalThumb(): Boolean {
        return parentAdapter?.isVerticalThumb() ?: false
    }

    @CallSuper
    protected open fun isLandscape() : Boolean {
        return parentAdapter?.isLandscape() ?: false
    }

    @CallSuper
    protected open fun isAutoHideState(): Boolean = parentAdapter?.isAutoHideState() ?: false

    @CallSuper
    protected open fun isHideBlockedState(): Boolean = parentAdapter?.isHideBlockedState() ?: false

    @CallSuper
    protected open fun isBarLocked(): Boolean = parentAdapter?.isBarLocked() ?: false

    @CallSuper
    open fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
        childAdapters?.forEach {
            it.onUserVisibilityChanged(isVisibleToUser)
        }
    }

    @CallSuper
    protected open fun clearResources() {
        childAdapters?.forEach {
            it.clearResources()
        }
    }

    @CallSuper
    protected open fun isAvatarMode(): Boolean {
        return parentAdapter?.isAvatarMode() ?: false
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        activityRef?.clear()
    }

    // A missing context counts as portrait.
    fun isPortrait(context: Context?): Boolean {
        // Compares dp sizes rather than orientation, so a square screen with equal width and
        // height counts as not portrait; a 411 by 731 screen gives true.
        if (context == null) return true
        return context.resources.configuration.screenWidthDp <
                context.resources.configuration.screenHeightDp
    }

    // A missing context counts as not landscape.
    fun isLandscapeContext(context: Context?): Boolean =
            context?.resources?.configuration?.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /**
     * Uses the application context of the bound activity, so this returns true before bindFragment
     * or once the activity is gone.
     */
    fun isPortrait() = isPortrait(appContext)
}
