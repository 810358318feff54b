/*
 * Lets a web client start login and deliver results through a hosting activity and fragment.
 * startLogin opens the login route through the fragment with the given request code, so the result
 * returns to that fragment. dispatchResult forwards URIs to the optional callback. isInvalid is
 * true once the activity is finishing or no callback was given, and startLogin does nothing in
 * that case.
 */
package com.norraria.norraria.liveweb.ui.delegate

import android.content.Context
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.bilibili.lib.router.Router
import app.player.WebClientBuilder

class LiveWebLoginDelegate(
    private val activity: AppCompatActivity,
    private val fragment: Fragment,
    private val uriCallback: UriCallback?
) : WebClientBuilder.Host {

    override fun getContext(): Context? = activity

    override fun startLogin(requestCode: Int, message: String?, detail: String?) {
        if (!isInvalid())
            Router.getInstance().withFragment(fragment)
                .withRequestCode(requestCode)
                .open("activity://main/login/")
    }

    override fun release() {

    }

    override fun dispatchResult(uri: Uri, replace: Boolean) {
        uriCallback?.run { onUriRequested(uri, replace) }
    }

    override fun isInvalid(): Boolean = activity.isFinishing || uriCallback == null

    interface UriCallback {
        fun onUriRequested(uri: Uri, replace: Boolean)
    }
}
