/*
 * Owns the audio screen mode and the controller switcher, and can act as the root of a chain of
 * child adapters. A mode change stores the mode, passes it to the player, switches the controller,
 * and reports the old and new controllers to onControllerChanged. onControllerChanged gives the
 * new controller a listener that turns show and hide into player events. Without a parent it runs
 * posted work and messages through its own WeakCallbackHandler, which bindFragment creates and
 * clearResources releases. Pause, play, stop and destroy hide or destroy the controller or toggle
 * the buffering group.
 */
package app.player

import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.View
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioControllerSwitcher
import com.bilibili.multitypeplayer.player.audio.features.controller.VerticalAudioController
import tv.danmaku.android.util.WeakCallbackHandler
import java.util.LinkedList

open class AudioScreenController : BaseAudioAdapter(), Handler.Callback {

    /**
     * Created lazily in bindFragment and set to null in clearResources; post and postDelayed skip
     * it while it is null.
     */
    private var handler: WeakCallbackHandler? = null

    private var controller: AudioControllerSwitcher? = null

    private var screenMode: AudioScreenMode = AudioScreenMode.VERTICAL_THUMB

    /**
     * Attached to each controller that becomes current, so its show and hide reach this adapter
     * and are also posted to the player as events.
     */
    private val controllerListener = object : AudioController.ControllerListener {
        override fun onShow() {
            onControllerShow()
            player.postEvent(1004, "")
        }

        override fun onHide() {
            onControllerHide()
            player.postEvent(1005, "")
        }
    }

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, viewFinder: ControllerViewFinder?) {
        // The handler is created once and before the super call, so rebinding reuses it and the
        // base binding already sees it through getHandler.
        if (handler == null) {
            handler = WeakCallbackHandler(this)
        }
        super.bindFragment(fragment, player, viewFinder)
    }

    // Only the root adapter (no parent) uses its own handler
    override fun getHandler(): WeakCallbackHandler? {
        return if (parentAdapter != null) super.getHandler() else handler
    }

    override fun postDelayed(r: Runnable, delay: Long) {
        super.postDelayed(r, delay)
        if (handler != null) {
            // A delay of zero or less is posted right away instead of delayed; for example, 0 uses
            // post and 300 uses postDelayed with 300.
            if (delay > 0) {
                handler?.postDelayed(r, delay)
            } else {
                handler?.post(r)
            }
        }
    }

    override fun post(r: Runnable) {
        super.post(r)
        if (handler != null) {
            handler?.post(r)
        }
    }

    fun setController(controller: AudioControllerSwitcher?) {
        this.controller = controller
    }

    override fun getController(): AudioController? {
        super.getController()
        // Returns null when no switcher has been set; the super result is discarded.
        return controller?.currentController
    }

    override fun getScreenMode(): AudioScreenMode {
        return screenMode
    }

    override fun isControllerReady(): Boolean {
        // Falls back to the base answer when there is no switcher or no current controller.
        return controller?.currentController?.isShowing() ?: super.isControllerReady()
    }

    override fun handleBack(): Boolean {
        return isAvatarMode()
    }

    override fun isAvatarMode(): Boolean {
        super.isAvatarMode()
        return getController() is VerticalAudioController
    }

    override fun isAvatarActive(): Boolean {
        super.isAvatarActive()
        // A parent's answer takes precedence, so only the root decides by the type of its own
        // controller.
        return parentAdapter?.isAvatarActive() ?: (getController() is VerticalAudioController)
    }

    override fun onPause() {
        super.onPause()
        getController()?.hide()
    }

    override fun onPlay() {
        super.onPlay()
        getController()?.destroy()
    }

    override fun onStop() {
        super.onStop()
        val loadingView: View? = controllerView?.findView(AudioResources.IdRes2.buffering_group)
        // Only a VISIBLE buffering group is set to GONE; an INVISIBLE one stays as it is.
        if (loadingView != null && loadingView.visibility == View.VISIBLE) {
            loadingView.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val loadingView: View? = controllerView?.findView(AudioResources.IdRes2.buffering_group)
        // The reverse of onStop: only a GONE group is shown, so an INVISIBLE group stays hidden.
        if (loadingView != null && loadingView.visibility == View.GONE) {
            loadingView.visibility = View.VISIBLE
        }
    }

    override fun onScreenModeChanged(screen: AudioScreenMode) {
        super.onScreenModeChanged(screen)
        // The mode is stored before the player and the dispatch run, so isVerticalThumb and
        // isLandscape already report the new mode during those calls.
        screenMode = screen
        player.setScreenMode(screen)
        dispatchScreenMode(screen)
    }

    override fun dispatchScreenMode(screen: AudioScreenMode) {
        super.dispatchScreenMode(screen)
        updateControllerForMode(screen)    // 更新控制器
    }

    /**
     * 根据当前窗口模式更新控制器
     */
    protected fun updateControllerForMode(screenMode: AudioScreenMode) {
        val switcher = controller ?: return
        // The previous controller is captured before switching, so onControllerChanged receives
        // both the old and the new one.
        val lastController = switcher.currentController
        // Modes other than these two leave the controller unchanged and send no change
        // notification.
        when (screenMode) {
            AudioScreenMode.VERTICAL_THUMB -> {
                switcher.switchToMode(AudioScreenMode.VERTICAL_THUMB)
                onControllerChanged(lastController, switcher.currentController)
            }
            AudioScreenMode.LANDSCAPE -> {
                switcher.switchToMode(AudioScreenMode.LANDSCAPE)
                onControllerChanged(lastController, switcher.currentController)
            }
            else -> {
            }
        }
    }

    override fun onControllerChanged(preController: AudioController?, currentController: AudioController?) {
        // The listener is set before the base runs, so the new controller already reports show and
        // hide during the base handling.
        currentController?.setListener(controllerListener)
        super.onControllerChanged(preController, currentController)
    }

    override fun handleMessage(msg: Message?): Boolean {
        // Messages from the WeakCallbackHandler arrive here and go to the base adapter's
        // handleMessage2.
        return super.handleMessage2(msg)
    }

    override fun isVerticalThumb(): Boolean {
        super.isVerticalThumb()
        return screenMode == AudioScreenMode.VERTICAL_THUMB
    }

    override fun isLandscape(): Boolean {
        super.isLandscape()
        return screenMode == AudioScreenMode.LANDSCAPE
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        // Resources are cleared first, and then the current controller is disposed.
        clearResources()
        getController()?.dispose()
    }

    override fun clearResources() {
        super.clearResources()
        handler?.release()
        controller?.release()
        // With the handler null, post and postDelayed stop using it, and a later bindFragment
        // creates a fresh one.
        handler = null
    }

    override fun appendAdapter(adapter: BaseAudioAdapter): ChainAdapter<BaseAudioAdapter> {
        // The child list is created on the first append; the same adapter appended twice is stored
        // twice.
        if (childAdapters == null) {
            childAdapters = LinkedList()
        }
        childAdapters?.add(adapter)
        // Setting the parent makes the child defer getHandler and isAvatarActive to this adapter;
        // returning this allows chained appends.
        adapter.setParentAdapter(this)
        return this
    }
}
