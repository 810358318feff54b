/*
 * Routes a URL to a registered router route, a half-screen dialog fragment, a full-screen live web
 * view activity, or the main uri resolver. open and dispatch try the router first and then branch
 * on the URL's query flags. tryOpen runs the global interceptors first and returns false for full
 * live web view URLs so the caller opens them. DispatchParams carries per-call extras and native
 * socket subscriptions, and ObserverHub fans socket events out to observers.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.router.ActionRequest
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.ActivityRequest.FallbackActivityRequest
import com.bilibili.lib.router.Route
import com.bilibili.lib.router.Router
import com.norraria.norraria.liveweb.ui.LiveHybridWebViewActivity
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment
import tv.danmaku.android.log.BLog

/**
 * requestCode defaults to 0; any value above 0 makes the router and activity paths ask for a
 * result and adds a requestCode extra.
 */
class LiveHybridUriDispatcher constructor(originUrl: String, requestCode: Int = 0) {
    private val requestCode: Int
    private val originUri: Uri

    /**
     * Router routes take priority; dispatch runs only when no route matched the URL.
     */
    @JvmOverloads
    fun open(context: Context, dispatchParams: DispatchParams? = null) {
        if (!tryOpenRouter(context)) {
            dispatch(context, dispatchParams)
        }
    }

    /**
     * If the fragment is not added, both steps do nothing, so the call has no effect.
     */
    @JvmOverloads
    fun open(
        fragment: Fragment,
        dispatchParams: DispatchParams? = null
    ) {
        if (!tryOpenRouter(fragment)) {
            dispatch(fragment, dispatchParams)
        }
    }

    /**
     * Returns true once the URL is handled here; false means a full live web view URL left for the
     * caller. tryOpenCached is not called on this path, so no teenager-mode lock is shown. The
     * half check comes first, so a URL flagged both half and full opens as a dialog.
     */
    fun tryOpen(context: Context, dispatchParams: DispatchParams? = null): Boolean {
        if (shouldIntercept(originUri, dispatchParams) || tryOpenRouter(context)) {
            return true
        }
        if (isLiveHalfWebViewUri) {
            showDialogFragment(context, dispatchParams)
            return true
        }
        if (isLiveWebViewUri) {
            return false
        }
        showMainBrowser(context)
        return true
    }

    /**
     * Returns false both for full live web view URLs and when a half-screen URL arrives while the
     * fragment is detached or has no context.
     */
    fun tryOpen(
        fragment: Fragment,
        dispatchParams: DispatchParams? = null
    ): Boolean {
        if (shouldIntercept(originUri, dispatchParams) || tryOpenRouter(fragment)) {
            return true
        }
        if (isLiveHalfWebViewUri) {
            val context = fragment.context
            return if (context != null && fragment.isAdded) {
                showDialogFragment(context, dispatchParams)
                true
            } else {
                false
            }
        }
        if (isLiveWebViewUri) {
            return false
        }
        showMainBrowser(fragment)
        return true
    }

    /**
     * findRouter tries activity, then action, then fallback route types; whichever matches is run
     * with the given context.
     */
    fun tryOpenRouter(context: Context): Boolean {
        val route = findRouter()
        if (route != null) {
            // Every route type gets the requestCode extra, but only ActivityRequest is
            // given the code for a result.
            if (requestCode > 0) {
                route.addExtras(buildRequestCodeBundle())
                if (route is ActivityRequest) {
                    (route as ActivityRequest).setRequestCode(requestCode)
                }
            }
            route.setContext(context).run()
            return true
        }
        return false
    }

    /**
     * The fragment is handed to an ActivityRequest only when requestCode is above 0, so the result
     * comes back to that fragment; otherwise the route runs from the fragment's context.
     */
    fun tryOpenRouter(fragment: Fragment): Boolean {
        val context = fragment.context
        if (fragment.isAdded && context != null) {
            val route = findRouter()
            if (route != null) {
                if (requestCode > 0) {
                    route.addExtras(buildRequestCodeBundle())
                    if (route is ActivityRequest) {
                        route.setFragment(fragment).setRequestCode(requestCode)
                    }
                }
                route.setContext(context).run()
                return true
            }
        }
        return false
    }

    /**
     * The teenager-mode lock is checked before the interceptors; when the lock is shown,
     * interceptors are never asked.
     */
    fun dispatch(context: Context, dispatchParams: DispatchParams? = null) {
        if (tryOpenCached(context) || shouldIntercept(originUri, dispatchParams)) {
            return
        }
        if (isLiveHalfWebViewUri) {
            showDialogFragment(context, dispatchParams)
        } else if (isLiveWebViewUri) {
            val intent = buildIntent(context, dispatchParams)
            // A result is requested only from an Activity context; from any other context the
            // activity starts plainly and requestCode is dropped.
            if (requestCode > 0 && context is Activity) {
                intent.putExtras(buildRequestCodeBundle())
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        } else {
            showMainBrowser(context)
        }
    }

    /**
     * Same branching as the context overload, but results return to the fragment through
     * fragment.startActivityForResult; a detached fragment makes the call do nothing.
     */
    fun dispatch(fragment: Fragment, dispatchParams: DispatchParams? = null) {
        val context = fragment.context
        if (fragment.isAdded && context != null) {
            if (tryOpenCached(fragment.context) || shouldIntercept(
                    originUri,
                    dispatchParams
                )
            ) {
                return
            }
            if (isLiveHalfWebViewUri) {
                showDialogFragment(context, dispatchParams)
            } else if (isLiveWebViewUri) {
                val intent = buildIntent(context, dispatchParams)
                if (requestCode > 0) {
                    intent.putExtras(buildRequestCodeBundle())
                    fragment.startActivityForResult(intent, requestCode)
                } else {
                    fragment.startActivity(intent)
                }
            } else {
                showMainBrowser(fragment)
            }
        }
    }

    /**
     * Returns null when an interceptor claims the URL or no dialog could be added; the router and
     * teenager-mode checks are skipped.
     */
    fun openDialog(
        context: Context,
        dispatchParams: DispatchParams? = null
    ): LiveWebDialogFragment? {
        return if (shouldIntercept(originUri, dispatchParams)) {
            null
        } else showDialogFragment(
            context,
            dispatchParams
        )
    }

    /**
     * Hands the URL to the main uri-resolver action through newRouterRequest; any exception is
     * logged and swallowed, so callers never see a failure.
     */
    fun showMainBrowser(context: Context) {
        try {
            newRouterRequest().withContext(context).open("action://main/uri-resolver/")
        } catch (e: java.lang.Exception) {
            BLog.e(
                "LiveHybridUriDispatcher",
                "showPageWithMainBrowser(context) occur error",
                e
            )
        }
    }

    fun showMainBrowser(fragment: Fragment) {
        try {
            newRouterRequest().withFragment(fragment).open("action://main/uri-resolver/")
        } catch (e: java.lang.Exception) {
            BLog.e(
                "LiveHybridUriDispatcher",
                "showPageWithMainBrowser(fragment) occur error",
                e
            )
        }
    }

    /**
     * True for http or https URLs on a live host with is_live_webview or is_live_full_webview
     * equal to "1"; isLiveHalfWebViewUri keeps the scheme and host rules but needs
     * is_live_half_webview.
     */
    val isLiveWebViewUri: Boolean
        get() = LiveUriUtils.isHttpScheme(originUri) && LiveUriUtils.isLiveHost(originUri) && LiveUriUtils.isLiveWebView(
            originUri
        )

    val isLiveHalfWebViewUri: Boolean
        get() = LiveUriUtils.isHttpScheme(originUri) && LiveUriUtils.isLiveHost(originUri) && LiveUriUtils.isLiveHalfWebView(
            originUri
        )

    /**
     * Priority order is ActivityRequest, ActionRequest, FallbackActivityRequest; each attempt
     * builds a fresh route from the global router.
     */
    private fun findRouter(): Route? {
        var route = resolveRouter(ActivityRequest::class.java)
        if (route == null) {
            route = resolveRouter(ActionRequest::class.java)
        }
        return route ?: resolveRouter(FallbackActivityRequest::class.java)
    }

    /**
     * Matches the exact runtime class, so a subclass of the requested type does not count, and a
     * route with a null target is rejected. A URL with no scheme never reaches the router.
     */
    private fun <T : Route> resolveRouter(type: Class<T>): Route? {
        if (originUri.scheme != null) {
            val route = Router.getGlobal().createRoute(originUri)
            if (route.javaClass == type && route.target != null) {
                return route
            }
        }
        return null
    }

    /**
     * Query params from dispatchParams are added only for names the URL lacks, because
     * appendParams keeps existing values.
     */
    private fun buildIntent(context: Context?, dispatchParams: DispatchParams?): Intent {
        var targetUri = originUri
        val queryParams = dispatchParams?.queryParams
        if (queryParams != null) {
            targetUri = LiveUriUtils.appendParams(originUri, queryParams)
        }
        return Intent(context, LiveHybridWebViewActivity::class.java)
            .setData(targetUri)
    }

    /**
     * Returns null when the context is not a FragmentActivity or adding throws;
     * commitAllowingStateLoss lets the add run even after state was saved.
     */
    private fun showDialogFragment(context: Context?, dispatchParams: DispatchParams?): LiveWebDialogFragment? =
        if (context is FragmentActivity) {
            val dialogFragment =
                LiveWebDialogFragment.newInstance(originUri.toString(), dispatchParams)
            try {
                val supportFragmentManager = context.supportFragmentManager
                if (supportFragmentManager != null) {
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    if (fragmentTransaction != null) {
                        val transaction =
                            fragmentTransaction.add(dialogFragment, "LiveDialogFragment")
                        transaction?.commitAllowingStateLoss()
                    }
                }
                dialogFragment
            } catch (e: java.lang.Exception) {
                BLog.e(e.message.toString())
                null
            }
        } else null

    /**
     * Every request carries the URL as "uri", bili_only 0 and requestCode, even when the code is
     * 0; only a positive code asks the router for a result.
     */
    private fun newRouterRequest(): Router.RouteBuilder {
        val extras = Bundle()
        extras.putString("uri", originUri.toString())
        extras.putInt("bili_only", 0)
        extras.putInt("requestCode", requestCode)
        val routeBuilder = Router.getGlobal().withExtras(extras)
        if (requestCode > 0) {
            routeBuilder.withRequestCode(requestCode)
        }
        return routeBuilder
    }

    private fun buildRequestCodeBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt("requestCode", requestCode)
        return bundle
    }

    /**
     * Shows the teenager-mode lock and returns true when teenager mode is enabled for "live" and
     * the URL is on a live host, whatever its scheme; a null context returns false.
     */
    private fun tryOpenCached(context: Context?): Boolean =
        if (context != null && TeenagerModeManager.getInstance()
                .isEnabled("live") && LiveUriUtils.isLiveHost(originUri)
        ) {
            TeenagerModeManager.getInstance().showLock(context)
            true
        } else {
            false
        }

    /**
     * Per-call options handed to interceptors, the dialog fragment and intent building; only
     * queryParams is read in this class, and socketEntries is mutable state owned by each
     * instance.
     */
    class DispatchParams(
        val bizId: Int? = null,
        val callback: UriCallback? = null,
        val queryParams: Map<String, String>? = null,
        val jsHandlers: Map<String, JsBridgeModuleFactory>? = null,
        val socketObservers: ObserverHub? = null
    ) {
        private val socketEntries: MutableList<NativeSocketEntry> = ArrayList(2)
        /**
         * Empty command names are skipped; duplicates are not checked, so registering the same
         * command twice delivers each payload twice.
         */
        fun listenNativeSockets(callbackId: Int, nativeSockets: List<String>, host: SocketHost) {
            for (socketCommand in nativeSockets) {
                if (socketCommand.isEmpty()) {
                    continue
                }
                socketEntries.add(NativeSocketEntry(callbackId, socketCommand, host))
                BLog.i(
                    "LiveHybridUriDispatcher",
                    "startListenNativeSocket, callbackId:$callbackId, socket:$socketCommand"
                )
            }
        }

        /**
         * Removes every entry whose host equals the given one, leaving other hosts' subscriptions
         * in place.
         */
        fun stopListenNativeSocket(host: SocketHost) {
            var iterator = socketEntries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (host == entry.host) {
                    iterator.remove()
                }
                BLog.i(
                    "LiveHybridUriDispatcher",
                    "stopListenNativeSocket()"
                )
            }
        }

        /**
         * Calls each entry whose command matches exactly, passing its callbackId so one host can
         * tell its subscriptions apart. A host must not call stopListenNativeSocket from inside
         * onSocketReceived, because removing during this loop over an ArrayList throws
         * ConcurrentModificationException.
         */
        fun dispatchNativeSocketReceived(socketCommand: String, payLoad: String) {
            for (entry in socketEntries) {
                if (entry.socketCommand == socketCommand) {
                    entry.host.onSocketReceived(entry.callbackId, entry.socketCommand, payLoad)
                }
                BLog.i(
                    "LiveHybridUriDispatcher",
                    "dispatchNativeSocketReceived, socket:$socketCommand, payLoad:$payLoad"
                )
            }
        }
    }

    class NativeSocketEntry(
        val callbackId: Int,
        val socketCommand: String,
        val host: SocketHost
    )

    interface SocketHost {
        fun onSocketReceived(callbackId: Int, socketCommand: String, payLoad: String)
    }

    interface SocketObserver {
        fun onScreenOrientationForceChanged()
        fun onSocketCommands(callbackId: Int, socketCommands: List<String>)
    }

    /**
     * Keeps observers in insertion order without duplicates, compared by equals, and calls each
     * one synchronously on the caller's thread.
     */
    class ObserverHub {
        private val observers: MutableList<SocketObserver> = ArrayList(2)

        fun addObserver(observer: SocketObserver) {
            if (!observers.contains(observer)) {
                observers.add(observer)
            }
        }

        fun removeObserver(observer: SocketObserver) {
            observers.remove(observer)
        }

        /**
         * Only status 1 (the screen's orientation was forced to change) is acted on. Other values
         * are ignored.
         */
        fun dispatchStatus(status: Int) {
            when (status) {
                1 -> notifyReady()
            }
        }

        fun dispatchSocketCommands(callbackId: Int, socketCommands: List<String>) {
            for (observer in observers) {
                observer.onSocketCommands(callbackId, socketCommands)
            }
        }

        private fun notifyReady() {
            for (observer in observers) {
                observer.onScreenOrientationForceChanged()
            }
        }

        companion object
    }

    /**
     * Return true to claim the URL and stop all further handling by the dispatcher.
     */
    interface UriInterceptor {
        fun intercept(uri: Uri, params: DispatchParams?): Boolean
    }

    companion object {
        /**
         * Shared by every dispatcher instance; shouldIntercept asks interceptors in registration
         * order, and the first true ends the search.
         */
        private val interceptors: MutableList<UriInterceptor> = ArrayList<UriInterceptor>(4)

        fun register(interceptor: UriInterceptor) {
            if (!interceptors.contains(interceptor)) {
                interceptors.add(interceptor)
            }
        }

        fun unregister(interceptor: UriInterceptor) {
            interceptors.remove(interceptor)
        }

        fun shouldIntercept(uri: Uri, params: DispatchParams?): Boolean {
            for (interceptor in interceptors) {
                if (interceptor.intercept(uri, params)) {
                    return true
                }
            }
            return false
        }
    }

    init {
        this.requestCode = requestCode
        originUri = Uri.parse(originUrl)
    }
}
