/*
 * Serves as the base for audio player controller overlays that build their view once, attach it to
 * one container at a time, and show or hide it. Showing cancels any pending hide, restarts a
 * periodic refresh on the view's message queue and schedules an automatic hide. Hiding and
 * detaching cancel both. Subclasses supply the view through createView and react through
 * onRefresh, onAttached and onDetached. The shown flag, the touch flag and the tick counter are
 * shared between these calls and the posted runnables.
 */
package com.bilibili.multitypeplayer.player.audio.features.controller

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.player.PlaybackControl
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import java.util.Locale
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

abstract class AbsAudioMediaController : PlaybackControl, AudioController {
    protected val player: AudioPlayer

    private val tag = "AbsAudioMediaController"
    /**
     * Delay in milliseconds between refresh ticks. With the 6000 ms hide delay, one show gives
     * ticks at 0, 800 and so on up to 5600 ms, which is eight onRefresh calls before the hide
     * cancels the loop.
     */
    protected var refreshInterval = 800L
        private set
    protected var rootView: ViewGroup? = null
        private set
    /**
     * Tick counter handed to onRefresh. It is reset to 0 on detach and wrapped back to 0 before it
     * can overflow.
     */
    protected var progress = 0

    private var shown = false
    private var listener: AudioController.ControllerListener? = null
    protected val hideDelay = 6000L

    constructor(player: AudioPlayer) {
        this.player = player
    }

    private var autoRefresh = true
    protected val isAutoRefresh: Boolean
        get() = autoRefresh

    protected var isTouching = false
    private val subscriptions = CompositeSubscription()

    protected val hideRunnable = object : Runnable {
        override fun run() {
            // If the user is touching when the timeout fires, nothing reschedules the hide, so the
            // controller stays visible until the next show or hide call.
            if (!isTouching) {
                hide()
            }
        }
    }

    // Calls onRefresh periodically while the controller is shown.
    private val refreshRunnable = object : Runnable {
        override fun run() {
            // The loop stops rescheduling itself once the controller is hidden or auto refresh is
            // off.
            if (isAutoRefresh && isShowing()) {
                if (progress >= Int.MAX_VALUE) {
                    progress = 0
                }
                onRefresh(progress, refreshInterval)
                progress++
                rootView?.postDelayed(this, refreshInterval)
                BLog.d(tag, String.format(Locale.US, "%s refresh: (%d, %d)", this@AbsAudioMediaController.javaClass.simpleName, progress, refreshInterval))
            }
        }
    }

    override fun attachTo(containerView: ViewGroup) {
        // The view is created only on the first attach and reused on later attaches.
        if (rootView == null) {
            rootView = createView(containerView.context, containerView)
        }

        val container = rootView?.parent
        if (container != null) {
            // Attaching again to the current container just re-shows the controller, while a
            // different parent is rejected below.
            if (container == containerView) {
                destroy()
                onAttached()
                return
            }
            throw IllegalArgumentException("please detach from the pre container view before attach to this container view")
        } else {
            containerView.addView(rootView)
            onAttached()
            destroy()
        }
    }

    override fun detachFrom(containerView: ViewGroup) {
        rootView?.let { ctrl ->
            ctrl.removeCallbacks(hideRunnable)
            ctrl.removeCallbacks(refreshRunnable)
            progress = 0
            // Throws if the view has no parent or a different one. When rootView is null the whole
            // call does nothing.
            val container = ctrl.parent ?: throw IllegalArgumentException("this controller has not attach to this container view")
            if (container == containerView) {
                hide()
                ctrl.visibility = View.GONE
                containerView.removeView(ctrl)
                onDetached()
                return
            }
            throw IllegalArgumentException("this controller has attach to another container view")
        }
    }

    protected abstract fun createView(context: Context, parent: ViewGroup): ViewGroup

    protected open fun onRefresh(progress: Int, interval: Long) {

    }

    protected open fun onAttached() {

    }

    /**
     * Overrides should call super so subscriptions are cleared and a pending hide is cancelled.
     */
    protected open fun onDetached() {
        subscriptions.clear()
        rootView?.removeCallbacks(hideRunnable)
    }

    // Shows the controller, hiding it again after the default delay.
    override fun destroy() {
        showWithTimeout(hideDelay)
    }

    open fun showWithTimeout(timeout: Long) {
        rootView?.let { ctrl ->
            ctrl.removeCallbacks(hideRunnable)
            if (autoRefresh) {
                // Removing before posting keeps a single refresh chain running even when
                // showWithTimeout is called repeatedly.
                ctrl.removeCallbacks(refreshRunnable)
                ctrl.post(refreshRunnable)
            }
            showView(ctrl)
            ctrl.postDelayed(hideRunnable, timeout)
            listener?.onShow()
            markShown()
        }
    }

    open fun markShown() {
        shown = true
    }

    override fun hide() {
        rootView?.let { ctrl ->
            ctrl.removeCallbacks(hideRunnable)
            ctrl.removeCallbacks(refreshRunnable)
            hideView(ctrl)
            listener?.onHide()
            markHidden()
        }
    }

    open fun markHidden() {
        shown = false
    }

    /**
     * Only cancels pending callbacks. The view stays attached and keeps its visibility and shown
     * flag.
     */
    override fun dispose() {
        rootView?.let { ctrl ->
            ctrl.removeCallbacks(hideRunnable)
            ctrl.removeCallbacks(refreshRunnable)
        }
    }

    override fun isAttached(): Boolean {
        return rootView?.parent != null
    }

    override fun isShowing(): Boolean {
        // Before the first attach creates the view, this is false even if markShown was called.
        return rootView != null && shown
    }

    protected open fun hideView(controllerView: ViewGroup) {
        // INVISIBLE keeps the controller's layout space, unlike the GONE set on detach.
        controllerView.visibility = View.INVISIBLE
    }

    protected fun showView(controllerView: ViewGroup) {
        controllerView.visibility = View.VISIBLE
    }

    override fun setListener(listener: AudioController.ControllerListener) {
        this.listener = listener
    }

    override fun getView(): View? {
        return rootView
    }
}
