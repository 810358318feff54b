/*
 * Carries out bridge navigation for a page hosted directly in an activity. Pages open through
 * LiveHybridUriDispatcher from the activity, and half pages open as dialogs whose dismissal runs
 * the given action. goBack hands off to the optional PageDismissCallback, and closeWindow does
 * nothing.
 */
package com.norraria.norraria.liveweb.behavior

import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity
import app.player.LiveHybridUriDispatcher
import com.norraria.norraria.liveweb.callhandler.NavigationCallHandler
import com.norraria.norraria.liveweb.ui.fragment.BaseDialogFragment

class LiveBridgeWebNavigator(private var activity: FragmentActivity,
                             private var callback: LiveBridgeWebNavigator.PageDismissCallback?)
    : NavigationCallHandler.NavigationBehavior {

    interface PageDismissCallback {

        fun closePage()

    }

    @UiThread
    override fun goBack() {
        callback?.closePage()
    }

    @UiThread
    override fun openPage(url: String, tryOpen: Boolean, requestCode: Int) {
        // Skipped while the activity is finishing. tryOpen chooses between the dispatcher's
        // tryOpen and open.
        if (!isAlive()) {
            if (tryOpen) {
                LiveHybridUriDispatcher(url, requestCode).tryOpen(activity)
            } else {
                LiveHybridUriDispatcher(url, requestCode).open(activity)
            }
        }
    }

    @UiThread
    override fun openHalfPage(url: String, dismissAction: () -> Unit) {
        // When openDialog returns null, no listener is attached and dismissAction never runs.
        LiveHybridUriDispatcher(url).openDialog(activity)?.setDismissListener(DismissActionListener(dismissAction))
    }

    @UiThread
    override fun closeWindow() {

    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    override fun onPageReady() {

    }

    /**
     * Adapts a Kotlin lambda to BaseDialogFragment's dismiss listener, running it on each
     * onDismissed call.
     */
    class DismissActionListener(private val dismissAction: (() -> Unit)) : BaseDialogFragment.DismissListener {

        override fun onDismissed() {
            dismissAction.invoke()
        }

    }
}
