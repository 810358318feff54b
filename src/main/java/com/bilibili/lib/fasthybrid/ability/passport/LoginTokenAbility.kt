/*
 * Exposes two bridge methods to a hosted mini-app. "login" asks a remote service for a code and
 * token, first opening the sign-in screen when the user is not logged in. "checkSession" checks
 * the stored token with the remote service. Both paths end by calling onCallEnd on the caller's
 * CallMonitor with a wrapped status code. Tokens live in a SharedPreferences file under a key made
 * from the typed app id and a per-user storage key, and checkSession moves any token still held in
 * the app storage into that file.
 */
package com.bilibili.lib.fasthybrid.ability.passport

import android.app.Activity
import android.content.SharedPreferences
import android.text.TextUtils
import app.player.ErrorReporter2
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.ErrorCodes
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.emptyObject
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.ability.storage.StorageAbility2
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.biz.passport.remote.NavigateAppApi as ApiService
import com.bilibili.lib.fasthybrid.container.ForResultHybridContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.AppStorage as SAStorage
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

class LoginTokenAbility(private val appInfo: AppInfo) : HybridAbility {
    /**
     * Built lazily on the first remote call, so the service is created with this app's client id
     * only when it is needed.
     */
    private val apiService: ApiService by lazy {
        SmallAppReporter.createService(ApiService::class.java, appInfo.clientID)
    }

    /**
     * Per-app storage that checkSession reads only as a fallback; the token is removed from it
     * after that lookup.
     */
    private val storage: SAStorage by lazy {
        SAStorage.getInstance(appInfo.typedAppId, BiliContext.application()!!)
    }

    private val sp: SharedPreferences by lazy {
        BiliContext.application()!!.getSmallAppPrefs("app_login_token")
    }

    /**
     * Collects every login and session subscription so that release can stop pending callbacks in
     * one step.
     */
    private val subscriptions = CompositeSubscription()
    private val methodNames = arrayOf("login", "checkSession")

    var destroyed = false

    companion object {
        /**
         * Shared by all instances and only settable inside this class; it is the base of each
         * per-user token key.
         */
        var tokenKey = "login_token"
            private set
    }

    override fun getMethodNames(): Array<String> = methodNames

    override fun invokeSync(methodName: String, params: String?, callbackId: String?, invoker: CallMonitor): String? = null
    override fun isSyncOnly(): Boolean = true
    override fun invoke2(hybridContext: HybridContext, methodName: String, params: String?, callbackId: String?, invoker: CallMonitor) {
        // Login state is read once per call, before the branch, and both methods rely on that
        // snapshot.
        val loggedIn: Boolean = PassportManager.isLoggedIn()
        when (methodName) {
            "login" -> {
                // The pending async callback holds the invoker weakly; if the invoker has been
                // collected by then, the result is dropped without a reply.
                val invokerRef = WeakReference(invoker)
                if (loggedIn.not()) {
                    SmallAppRouter.openLoginForResult(hybridContext as ForResultHybridContext)
                    // take(1) handles only the first result delivered for this request code and
                    // then completes the subscription.
                    hybridContext.observeResult(63549).take(1)
                            .subscribe({
                                // Any result code other than RESULT_OK, a cancel included, is
                                // answered with status 600.
                                if (it.resultCode != Activity.RESULT_OK) {
                                    invokerRef.get()?.run {
                                        onCallEnd(wrapResult(emptyObject, 600, "login canceled"), callbackId)
                                    }
                                } else {
                                    doLogin(callbackId, invokerRef)
                                }
                            }, {
                                ErrorReporter2.report(it)
                                BLog.w("fastHybrid", it.message)
                                invokerRef.get()?.run {
                                    onCallEnd(wrapResult(emptyObject, 600, "login canceled"), callbackId)
                                }
                            }).addSubscription(subscriptions)
                } else {
                    // A logged-in user skips the sign-in screen and goes straight to the token
                    // request.
                    doLogin(callbackId, invokerRef)
                }
            }
            "checkSession" -> {
                if (loggedIn.not()) {
                    // Status 601 is sent before any storage is touched.
                    invoker.onCallEnd(wrapResult(emptyObject, 601, "check session not login"), callbackId)
                    return
                }
                val token: String = try {
                    val iv = StorageAbility2.buildStorageKey(tokenKey, "${PassportManager.getUserId()}")
                    // For example, typed app id "A" and storage key "K" give the preferences key
                    // "A-K", the same form doLogin writes.
                    val newCombineKey = "${appInfo.typedAppId}-$iv"
                    sp.getString(newCombineKey, "")!!.let {
                        if (it.isEmpty()) {
                            // fall back to the app storage and move the token into sp
                            val value = storage.get(iv) ?: ""
                            if (value.isNotEmpty()) {
                                sp.edit().putString(newCombineKey, value).commit()
                            }
                            // Removal runs even when the app storage had no token, so this lookup
                            // happens at most once per key.
                            storage.remove(iv)
                            value
                        } else it
                    }.apply {
                        // The return inside apply leaves invoke2 entirely, so no remote check is
                        // made after the 602 reply.
                        if (TextUtils.isEmpty(this)) {
                            invoker.onCallEnd(wrapResult(emptyObject, 602, "check session token invalid"), callbackId)
                            return
                        }
                    }
                } catch (e: Exception) {
                    invoker.onCallEnd(wrapResult(emptyObject, 602, "check session token invalid"), callbackId)
                    return
                }
                val invokerRef = WeakReference(invoker)
                apiService.checkSession(appInfo.appId, appInfo.vAppId, token)
                        .toIoObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            invokerRef.get()?.run {
                                // The server's own code and message are passed to the caller
                                // unchanged.
                                onCallEnd(wrapResult(emptyObject, it.code, it.message), callbackId)
                            }
                        }, {
                            ErrorReporter2.report(it)
                            // ErrorCodes turns the throwable into a numeric status for the reply.
                            invoker.onCallEnd(wrapResult(emptyObject, ErrorCodes.toErrorCode(it), "check session fail, ${it.message}"), callbackId)
                        }).addSubscription(subscriptions)

            }
        }
    }

    override fun isEnabled(): Boolean {
        return destroyed
    }

    /**
     * Requests a fresh code and token for the current user; the call succeeds only when both are
     * present.
     */
    private fun doLogin(callbackId: String?, invokerRef: WeakReference<CallMonitor>) {
        apiService.login(appInfo.appId, appInfo.vAppId)
                .toIoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try {
                        // getString throws when a key is missing, which sends control to the catch
                        // block below rather than the else branch.
                        val code = it.data?.getString("code")
                        val token = it.data?.getString("token")

                        if (TextUtils.isEmpty(code).not() && TextUtils.isEmpty(token).not()) {
                            // 存用户登陆相关 sp
                            val t = StorageAbility2.buildStorageKey(tokenKey, "${PassportManager.getUserId()}")
                            // commit writes synchronously, so the token is stored before the reply
                            // and a following checkSession can find it.
                            sp.edit().putString("${appInfo.typedAppId}-$t", token!!).commit()
                            invokerRef.get()?.run {
                                // The caller receives the code (not the token) together with
                                // status 0.
                                onCallEnd(wrapResult(JSONObject().apply {
                                    put("errMsg", it.message)
                                    put("code", code!!)
                                }, 0, it.message), callbackId)
                            }
                        } else {
                            invokerRef.get()?.run {
                                onCallEnd(wrapResult(emptyObject, it.code, it.message), callbackId)
                            }
                        }
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                        invokerRef.get()?.run {
                            // On a parse failure the server's code and message are passed through,
                            // as in the else branch.
                            onCallEnd(wrapResult(emptyObject, it.code, it.message), callbackId)
                        }
                    }
                }, {
                    invokerRef.get()?.run {
                        onCallEnd(wrapResult(emptyObject, ErrorCodes.toErrorCode(it), "login token request fail, ${it.message}"), callbackId)
                    }
                }).addSubscription(subscriptions)
    }

    override fun release() {
        // clear unsubscribes every pending request, but the container stays usable afterwards.
        subscriptions.clear()
        destroyed = true
        super.release()
    }
}
