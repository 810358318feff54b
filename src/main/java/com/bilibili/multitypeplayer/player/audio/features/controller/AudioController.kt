package com.bilibili.multitypeplayer.player.audio.features.controller

import android.view.View
import android.view.ViewGroup

/**
 * interface for Audio media Controller.
 */
interface AudioController {

    /**
     * AudioControllerSwitcher casts this to ViewGroup after attachTo, so it must be one once
     * attached.
     */
    fun getView(): View?

    fun isAttached(): Boolean


    fun isShowing(): Boolean

    /**
     * attach to controllerViews
     *
     * @param container what to attach to.
     */
    fun attachTo(container: ViewGroup)

    fun setListener(listener: ControllerListener)

    /**
     * Detach from container.
     *
     * @param container container to detach
     */
    fun detachFrom(container: ViewGroup)

    fun dispose()

    fun hide()

    fun destroy()

    /**
     * Listener for controller events.
     */
    interface ControllerListener {
        fun onShow()

        fun onHide()
    }
}
