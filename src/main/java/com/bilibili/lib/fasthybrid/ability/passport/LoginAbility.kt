/*
 * Handles the "internal.login" bridge call. If the user is already logged in, it answers success
 * right away. Otherwise it opens the login page through the for-result context and answers from
 * the first result that comes back with request code 63549. setFinished stores a flag that
 * isEnabled returns. release clears any waits still pending and sets that flag to true.
 */
package com.bilibili.lib.fasthybrid.ability.passport

import android.app.Activity
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.ForResultHybridContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

class LoginAbility(private val appInfo: AppInfo): HybridAbility {
    private var finished = false
    private val subscriptions = CompositeSubscription()

    fun setFinished(finished: Boolean) {
        this.finished = finished
    }

    override fun isEnabled() = finished
    private val methodNames = arrayOf("internal.login")

    override fun getMethodNames() = methodNames
    override fun invokeSync(methodName: String, params: String?, callbackId: String?, invoker: CallMonitor): String? {
        return null
    }

    override fun isSyncOnly() = true

    override fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, callbackId: String?, invoker: CallMonitor) {
        val authorized = PassportManager.isLoggedIn()

        when(methodName) {
            "internal.login" -> {
                // The pending subscription holds the monitor only weakly, so a waiting login does
                // not keep it alive. If the monitor has been collected, the result is dropped
                // without notice.
                val invokerRef = WeakReference(invoker)
                if (!authorized) {
                    // The cast fails with ClassCastException if the context is not a
                    // ForResultHybridContext.
                    SmallAppRouter.openLoginForResult(hybridContext as ForResultHybridContext)
                    // wait for the first result coming back from the login page
                    subscriptions.add(hybridContext.observeResult(63549)
                            .take(1)
                            .subscribe({
                                // Any result code other than RESULT_OK, a cancel for example, is
                                // answered with code 600 "login canceled".
                                if (it.resultCode != Activity.RESULT_OK) {
                                    invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject(), 600, "login canceled"), callbackId)
                                }else {
                                    invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject(), 0, ""), callbackId)
                                }
                            }, {
                                // An error in the result stream is answered the same way as a
                                // cancel, after it is reported and logged.
                                ErrorReporter2.report(it)
                                BLog.w("fastHybrid", it.message)
                                invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject(), 600, "login canceled"), callbackId)
                            }))
                }else {
                    invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(org.json.JSONObject(), 0, ""), callbackId)
                }
            }
        }
    }

    override fun release() {
        // clear unsubscribes the pending waits while the composite stays usable, so a login that
        // completes after release sends no callback.
        subscriptions.clear()
        setFinished(true)
        super.release()
    }
}
