/*
 * Exposes follow-related bridge methods to a hybrid mini-app: checking whether the logged-in user
 * follows the developer, the game or the up-owner, and following the upper. invoke2 dispatches on
 * the method name, and every branch first checks login, replying with code 601 when the user is
 * not logged in. Logged-in branches call the FollowManager instance keyed by clientId and report
 * back through a weakly held CallMonitor, passing the same callbackSig. Success replies use code 0
 * and carry a "follow" field. BiliApiException failures forward their mCode, other query failures
 * become 3000, and a failed follow becomes 3001.
 */
package com.bilibili.lib.fasthybrid.ability

import com.bilibili.lib.fasthybrid.ability.BridgeArgs.emptyObject
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.parseJsonArg
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.readFastJsonParam

import com.alibaba.fastjson.JSONObject
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.biz.follow.FollowManager
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import java.lang.ref.WeakReference

class FollowAbility(private val clientId: String) : HybridAbility {

    /**
     * Starts false; only setEnabled and release change it.
     */
    private var enabled = false
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Returns true unconditionally, whichever method is invoked.
     */
    override fun needsPermission(): Boolean {
        return true
    }

    /**
     * Delegates straight to the HybridAbility default and adds no follow-specific logic.
     */
    override fun authorize(
        permission: UserPermission,
        arg: String?,
        receiverRef: WeakReference<CallMonitor>
    ) {
        super.authorize(permission, arg, receiverRef)
    }

    override fun getPermission(): UserPermission? {
        return super.getPermission()
    }

    /**
     * These four names are the only ones invoke2 handles; any other name reaches the empty else
     * branch and never gets a callback.
     */
    private val supportedMethods =
        arrayOf("getFollowUpperStatus", "getGameFollowingStatus", "getUpperFollowingStatus", "followUpper")


    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun invoke2(
        hybridContext: HybridContext,
        methodName: String,
        arg: String?,
        callbackSig: String?,
        invoker: CallMonitor
    ) {
        // Each reply goes through invokerRef.get()?, so a result that arrives after the monitor
        // has been collected is dropped without error.
        val invokerRef = WeakReference(invoker)
        when (methodName) {
            "getFollowUpperStatus" -> {
                // 是否关注开发者
                if (PassportManager.isLoggedIn()) {
                    val appInfo = hybridContext.appInfo
                    // Both appId and vAppId identify the app for the query.
                    FollowManager.getInstance(clientId).queryFollowStatus(appInfo.appId,
                            appInfo.vAppId,
                            { status ->
                                // 1：已关注
                                invokerRef.get()?.let { monitor ->
                                    val followObj = JSONObject().apply {
                                        // Only a status of exactly 1 counts as followed; for
                                        // example, 0 or 2 both produce follow=false.
                                        put("follow", status == 1)
                                    }
                                    monitor.onCallEnd(
                                            wrapResult(followObj, 0, "success"),
                                            callbackSig)
                                }
                            }, {
                        // A BiliApiException passes the server's mCode through unchanged; any
                        // other throwable is reported as 3000. Both cases fall back to a fixed
                        // message when the exception has no message.
                        if (it is BiliApiException) {
                            invokerRef.get()?.let { monitor ->
                                monitor.onCallEnd(
                                        wrapResult(emptyObject, it.mCode, it.message
                                                ?: "get follow status error"), callbackSig)
                            }
                        } else {
                            invokerRef.get()?.let { monitor ->
                                monitor.onCallEnd(wrapResult(emptyObject, 3000,
                                        it.message ?: "get follow status error"), callbackSig)
                            }
                        }
                    })
                } else {
                    // When not logged in, FollowManager is never called; the reply is 601 with a
                    // message such as "getFollowUpperStatus need login first".
                    invokerRef.get()?.onCallEnd(
                            wrapResult(
                                    emptyObject,
                                    601,
                                    "$methodName need login first"
                            ), callbackSig
                    )
                }
                return
            }
            "getGameFollowingStatus" -> {
                // 是否关注游戏
                if (PassportManager.isLoggedIn()) {
                    // The callback value is compared with true, so a null result maps to 0.
                    FollowManager.getInstance(clientId).fetchFollowState({ follow ->
                        invokerRef.get()?.let {
                            val obj = JSONObject()
                            // Unlike the other two status queries, this field is the number 1 or 0
                            // rather than a boolean.
                            obj.put("follow", if (follow == true) 1 else 0)
                            it.onCallEnd(wrapResult(obj, 0, "success"), callbackSig)
                        }
                    }, {
                        if (it is BiliApiException) {
                            invokerRef.get()?.let { monitor ->
                                monitor.onCallEnd(
                                        wrapResult(emptyObject, it.mCode, it.message
                                                ?: "get follow status error"), callbackSig)
                            }
                        } else {
                            invokerRef.get()?.let { monitor ->
                                monitor.onCallEnd(wrapResult(emptyObject, 3000,
                                        it.message ?: "get follow status error"), callbackSig)
                            }
                        }

                    })
                } else {
                    invokerRef.get()?.onCallEnd(
                            wrapResult(
                                    emptyObject,
                                    601,
                                    "$methodName need login first"
                            ), callbackSig
                    )
                }
                return
            }
            "getUpperFollowingStatus" -> {
                // 是否关注UP主
                if (PassportManager.isLoggedIn()) {
                    // Only appId is passed here, not vAppId.
                    FollowManager.getInstance(clientId).fetchUpperFollowStatus(hybridContext.appInfo.appId, { isFollow ->
                        invokerRef.get()?.let {
                            val obj = JSONObject()
                            // isFollow is stored as given, with no mapping.
                            obj.put("follow", isFollow)
                            it.onCallEnd(wrapResult(obj, 0, "success"), callbackSig)
                        }
                    }, {
                        if (it is BiliApiException) {
                            invokerRef.get()?.let { monitor ->
                                monitor.onCallEnd(
                                        wrapResult(emptyObject, it.mCode, it.message
                                                ?: "get follow status error"), callbackSig)
                            }
                        } else {
                            invokerRef.get()?.let { monitor ->
                                monitor.onCallEnd(wrapResult(emptyObject, 3000,
                                        it.message ?: "get follow status error"), callbackSig)
                            }
                        }
                    })
                } else {
                    invokerRef.get()?.onCallEnd(
                            wrapResult(
                                    emptyObject,
                                    601,
                                    "$methodName need login first"
                            ), callbackSig
                    )
                }
                return
            }
            "followUpper" -> {
                if (PassportManager.isLoggedIn()) {
                    // The !! throws if no application context is available, before any argument
                    // parsing.
                    val ctx = BiliContext.application()!!
                    val appInfo = hybridContext.appInfo
                    // If parseJsonArg yields null, the let block is skipped and FollowManager is
                    // not called.
                    parseJsonArg(methodName, arg, callbackSig, invokerRef.get())?.let { argJson ->
                        val follow =
                                readFastJsonParam(argJson, "follow", false, methodName, callbackSig, invokerRef.get())
                                        ?: return
                        // The tips text is formatted from the app's name and shop nickname and
                        // handed to FollowManager alongside the follow flag.
                        FollowManager.getInstance(clientId).follow(hybridContext, follow,
                                ctx.getString(R.string.small_game_follow_upper_tips, appInfo.name, appInfo.shopNickName),
                                {
                                    // Success replies with a new, empty JSONObject as the result
                                    // body and code 0.
                                    invokerRef.get()?.onCallEnd(
                                            wrapResult(JSONObject(),
                                                    0,
                                                    "success"
                                            ), callbackSig
                                    )
                                }, {
                            // The failure lambda ignores its cause, so every follow failure
                            // reports 3001 with the same message.
                            invokerRef.get()
                                    ?.onCallEnd(
                                            wrapResult(
                                                    emptyObject,
                                                    3001,
                                                    "$methodName follow game upper failed"
                                            ), callbackSig
                                    )
                        }
                        )
                    }
                } else {
                    invokerRef.get()?.onCallEnd(
                            wrapResult(
                                    emptyObject,
                                    601,
                                    "$methodName need login first"
                            ), callbackSig
                    )
                }
                return
            }
            else -> {}
        }
    }

    /**
     * Reports the ability as sync-only even though invoke2 answers through asynchronous
     * FollowManager callbacks.
     */
    override fun isSyncOnly(): Boolean {
        return true
    }

    /**
     * Returns null for every method name; all results are delivered through invoke2 callbacks.
     */
    override fun invokeSync(methodName: String, arg: String?, r: String?, invoker: CallMonitor): String? {
        return null
    }

    /**
     * Sets the enabled flag to true, then releases the FollowManager instance for this clientId
     * before the base release runs.
     */
    override fun release() {
        setEnabled(true)
        FollowManager.getInstance(clientId).release()
        super.release()
    }
}
