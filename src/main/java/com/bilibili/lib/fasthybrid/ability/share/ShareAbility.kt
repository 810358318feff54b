/*
 * Opens a native share page for a hybrid app and turns that page's reply into a bridge result.
 * invoke2 takes the "data" object as a JSON string and hands it to showShare. showShare first
 * registers a global router action at shareCallbackAction, then opens showMpcAction on the host
 * activity with the data as an extra. When the share page routes back, that action parses its
 * "result" JSON into a code and a platform name and fires the callback. The ability reports itself
 * enabled only after setAuthorized(true), and release() unregisters the callback action.
 */
package com.bilibili.lib.fasthybrid.ability.share

import android.support.v7.app.AppCompatActivity
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.biz.share.ShareHelper
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.lib.router.Router
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

/**
 * Serves "internal.share" through invoke2, which needs a HybridContext to reach the attached
 * activity.
 */
class ShareAbility : HybridAbility {
    private var authorized = false

    fun setAuthorized(authorized: Boolean) {
        this.authorized = authorized
    }

    override fun isEnabled(): Boolean {
        return authorized
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    override fun needsPermission(): Boolean {
        return super.needsPermission()
    }

    override fun getPermission(): UserPermission? {
        return super.getPermission()
    }

    override fun authorize(permission: UserPermission, callbackSig: String?, receiverRef: WeakReference<CallMonitor>) {
        super.authorize(permission, callbackSig, receiverRef)
    }

    override fun invokeSync(methodName: String, argsJson: String?, callbackSig: String?, invoker: CallMonitor): String? {
        return null
    }

    private val supportedMethods = arrayOf("internal.share")

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun invoke2(hybridContext: HybridContext, methodName: String, argsJson: String?, callbackSig: String?, invoker: CallMonitor) {
        val args = BridgeArgs.parseJsonArg(methodName, argsJson, callbackSig, invoker) ?: return
        // A weak reference keeps a pending share callback from holding the monitor alive; if the
        // monitor is gone by the time the page answers, the result is dropped.
        val invokerRef = WeakReference<CallMonitor>(invoker)
        when (methodName) {
            "internal.share" -> {
                // A missing "data" object, or one that is not an object, becomes "{}", so the
                // share page always receives a JSON object string.
                val dataJson = args.optJSONObject("data")?.toString() ?: "{}"
                // The target is placed under "target" after passing through mapMediaName; code and
                // msg come straight from showShare's callback.
                showShare(hybridContext, dataJson) { code, msg, target ->
                    invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(buildJsonObject {
                        put("target", ShareHelper.mapMediaName(target))
                    }, code, msg), callbackSig)
                }
            }
        }
    }

    private fun showShare(hybridContext: HybridContext, dataJson: String, callback: (code: Int, msg: String, target: String) -> Unit) {
        // The share page reports its outcome back through this route
        Router.getGlobal().register(shareCallbackAction, object : Action<Void> {
            override fun act(request: RouteRequest2): Void? {
                try {
                    // The "result" extra must hold a JSON string; a missing or malformed value
                    // throws into the catch below, which reports code 1007 with an empty target.
                    val result = JSONObject(request.extras.getString("result"))
                    // A missing state defaults to -1. For example, state -2 gives 1001, a missing
                    // state or -1 gives 1000, and any other value, such as 0, gives 0.
                    val state: Int = result.optInt("state", -1)
                    val platform: String = result.optString("platform")
                    // Map the share page's state to the bridge result code
                    val rc = when (state) {
                        -2 -> 1001
                        -1 -> 1000
                        else -> 0
                    }
                    callback.invoke(rc, "", ShareHelper.mapMediaName(platform))
                } catch (ex: Exception) {
                    BLog.w("fastHybrid", "Can not parse share callback.", ex)
                    callback.invoke(1007, "Can not parse share callback", "")
                }
                // Action<Void> needs a return value, and nothing is handed back to the router.
                return null
            }
        })
        // With no host activity, the caller gets 401 at once and the page is not opened, but the
        // callback action registered above stays in place.
        val context: AppCompatActivity? = hybridContext.getHostActivity()
        if (context == null) {
            callback.invoke(401, "can not get view attached host", "")
        } else {
            // The share data travels as the "share_mpc_content" extra; the outcome comes back
            // later through shareCallbackAction.
            Router.getGlobal().withContext(context).withExtra("share_mpc_content", dataJson).open(showMpcAction)
        }
    }

    private val showMpcAction = "action://main/share/show-mpc/"

    private val shareCallbackAction = "action://webproxy/share-callback/"

    override fun release() {
        // Removing the route stops the global router from holding the handler and the callback it
        // captured.
        Router.getGlobal().release(shareCallbackAction)
        setAuthorized(true)
        super.release()
    }
}
