/*
 * Carries out bridge navigation requests for a page hosted in a fragment. When a
 * FragmentNavigatorCallback is supplied, each request is handed to it. Without one, pages open
 * through LiveHybridUriDispatcher from the fragment, and closing dismisses the fragment if it is a
 * dialog. isAlive returns true when the fragment has no activity, the activity is finishing or the
 * fragment is not added. openPage proceeds only when isAlive is false.
 */
package com.norraria.norraria.liveweb.behavior

import android.support.annotation.UiThread
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import app.player.LiveHybridUriDispatcher
import com.norraria.norraria.liveweb.callhandler.NavigationCallHandler
import com.norraria.norraria.liveweb.ui.fragment.BaseDialogFragment
import tv.danmaku.android.log.BLog

class LiveBridgeFragmentNavigator(
        private val fragment: Fragment,
        private val callback: FragmentNavigatorCallback? = null
) : NavigationCallHandler.NavigationBehavior {

    interface FragmentNavigatorCallback {

        fun popPage()

        fun openPageWithDismissAction(url: String)

        fun openPage(url: String, tryOpen: Boolean, requestCode: Int)

        fun closePage()

    }

    @UiThread
    override fun goBack() {
        // Without a callback, goBack does nothing.
        callback?.popPage()
    }

    @UiThread
    override fun openPage(url: String, tryOpen: Boolean, requestCode: Int) {
        // The check covers the callback branch too, so no page opens from a detached fragment or a
        // finishing activity.
        if (!isAlive()) {
            if (callback != null) {
                callback.openPage(url, tryOpen, requestCode)
            } else if (tryOpen) {
                LiveHybridUriDispatcher(url, requestCode).tryOpen(fragment)
            } else {
                LiveHybridUriDispatcher(url, requestCode).open(fragment)
            }
        }
    }

    @UiThread
    override fun openHalfPage(url: String, dismissAction: () -> Unit) {
        when {
            // The callback receives only the url. dismissAction is neither passed on nor invoked
            // in either branch.
            callback != null -> callback.openPageWithDismissAction(url)
            else -> {
                val context = fragment.context
                // A half page is dispatched only when the fragment has a context and is added;
                // otherwise the request is dropped silently.
                if (context != null && fragment.isAdded) {
                    LiveHybridUriDispatcher(url).dispatch(context)
                }
            }
        }
    }

    @UiThread
    override fun closeWindow() {
        when {
            callback != null -> callback.closePage()
            else -> dismissFragment()
        }
    }

    private fun dismissFragment() {
        try {
            when {
                // A BaseDialogFragment uses its own dismissDialog whether or not it is added.
                // Other DialogFragments are dismissed only when added, allowing state loss so this
                // can run after state is saved. Any other fragment is left as is.
                fragment is BaseDialogFragment -> fragment.dismissDialog()
                fragment is DialogFragment && fragment.isAdded -> fragment.dismissAllowingStateLoss()
                else -> Unit
            }
        } catch (e: Exception) {
            // Any exception during dismissal is logged and swallowed, so closeWindow does not
            // throw from here.
            BLog.e("${e.message}")
        }
    }

    override fun isAlive(): Boolean {
        val activity = fragment.activity
        // Example: an added fragment in a running activity gives false. The same fragment after it
        // is detached gives true.
        return activity == null || activity.isFinishing || !fragment.isAdded
    }

    override fun onPageReady() {

    }

}
