/*
 * Keeps one lazily created controller per screen mode and swaps which one sits inside the
 * controller_view container. The constructor finds that container and picks a mode from the
 * activity's requested orientation. Each later switchToMode call hides and detaches the current
 * controller, attaches the next one and records it in currentController. The landscape controller
 * gets backListener, and release detaches and disposes whichever controller is current.
 */
package com.bilibili.multitypeplayer.player.audio.features.controller

import android.view.ViewGroup
import app.player.AudioPlayerFragment
import app.AudioResources
import app.player.ControllerViewFinder
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import rx.subscriptions.CompositeSubscription

/**
 * Audio Controller Switcher
 * 
 * Manages switching between vertical (portrait) and landscape audio controllers
 * based on screen orientation.
 */
class AudioControllerSwitcher(
    private val fragment: AudioPlayerFragment,
    viewProvider: ControllerViewFinder,
    private val player: AudioPlayer
) {
    var currentController: AudioController? = null
        private set
    
    private var controllerParent: ViewGroup? = null
    private var controllerView: ViewGroup? = null
    private var portraitController: VerticalAudioController? = null
    private var landscapeController: ControllerFeature? = null
    private val subscriptions = CompositeSubscription()
    private val tag = "AudioMediaControllerSwitcher"
    
    /**
     * Routes the landscape controller's back button to the hosting activity; when the fragment has
     * no activity the click does nothing.
     */
    private val backListener = object : ControllerFeature.BackCallback {
        override fun onBackClick() {
            fragment.activity?.onBackPressed()
        }
    }

    init {
        // The container must be found before selectInitialMode runs, because switchToMode attaches
        // into it with !! and throws if the lookup returned null.
        this.controllerView = viewProvider.findView(AudioResources.id.controller_view) as ViewGroup?
        selectInitialMode()
    }

    /**
     * Select initial controller mode based on current orientation
     */
    private fun selectInitialMode() {
        val activity = fragment.activity
        val orientation = activity?.requestedOrientation
        // Any other orientation value, or a null activity, selects no mode, so currentController
        // stays null until switchToMode is called.
        when (orientation) {
            1, 9 -> switchToMode(AudioScreenMode.VERTICAL_THUMB)
            0, 8 -> switchToMode(AudioScreenMode.LANDSCAPE)
        }
    }

    /**
     * Switch to specified controller mode
     */
    fun switchToMode(mode: AudioScreenMode): AudioController? {
        val currentController = this.currentController
        currentController?.hide()
        
        val nextController: AudioController? = when (mode) {
            AudioScreenMode.VERTICAL_THUMB -> {
                // Each mode's controller is created once and the same instance is reused on every
                // later switch to that mode.
                if (portraitController == null) {
                    portraitController = VerticalAudioController(player)
                }
                portraitController
            }
            AudioScreenMode.LANDSCAPE -> {
                if (landscapeController == null) {
                    landscapeController = ControllerFeature(player)
                }
                landscapeController
            }
            else -> null
        }

        // Detach current controller
        val current = this.currentController
        // Switching to the mode already shown detaches and reattaches the same instance; a mode
        // with no controller clears currentController only if the old one was attached.
        if (current != null && current.isAttached()) {
            current.hide()
            current.detachFrom(controllerView!!)
            this.currentController = null
        }

        // Attach new controller
        if (nextController != null) {
            nextController.attachTo(controllerView!!)
            this.currentController = nextController
        }

        // Setup controller
        val controller = this.currentController
        if (controller != null) {
            if (controller is ControllerFeature) {
                controller.setBackCallback(backListener)
            }
            // getView must be a non-null ViewGroup once attached, or this cast throws.
            controllerParent = controller.getView() as ViewGroup
            // Every switch ends with the new controller hidden, whether or not the previous one
            // was showing.
            controller.hide()
        }
        
        return this.currentController
    }

    /**
     * Release resources
     */
    fun release() {
        subscriptions.clear()
        val controller = currentController
        val controllerView = controllerView
        // Only the current controller is detached and disposed; nothing happens if no mode was
        // ever selected or the container was not found.
        if (controller != null && controllerView != null) {
            controller.detachFrom(controllerView)
            controller.dispose()
        }
    }
}
