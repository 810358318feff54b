/*
 * Lets the current user follow or unfollow a small app, asking them to log in first when needed.
 * It also keeps a per-clientId follow status that other code can read. The companion keeps one
 * instance per clientId and one status cache keyed by clientId, both shared by every instance. A
 * public entry point checks login, waits for a single login result if needed, and then either
 * posts an act request with toasts (the sheet path) or shows a confirm modal and posts a follow
 * request (the callback path). Network results arrive on the main thread, and the subscriptions
 * kept in the CompositeSubscription are dropped by release.
 */
package com.bilibili.lib.fasthybrid.biz.follow

import android.app.Activity
import android.content.SharedPreferences
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.ActivityEvent
import com.bilibili.lib.fasthybrid.container.ForResultHybridContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import app.player.ToastHelper
import tv.danmaku.android.log.BLog

/**
 * The clientId picks the API service, the cache slot that followStatus and setFollowStatus use,
 * and the registry key when the instance comes from getInstance.
 */
class FollowManager(private val clientId: String) {
    /**
     * The prefs are resolved on first use, so BiliContext.application must be set by then or the
     * !! throws; they store, per user id, whether the follow prompt was confirmed.
     */
    private val spLazy = lazy {
        BiliContext.application!!.getSmallAppPrefs()
    }

    private val sp: SharedPreferences by spLazy

    /**
     * The API service is built on first request and bound to this clientId.
     */
    private val apiServiceLazy: Lazy<ApiService> = lazy {
        SmallAppReporter.createService(ApiService::class.java, clientId)
    }

    private val apiService: ApiService by apiServiceLazy

    private val subscriptions = CompositeSubscription()

    companion object {

        // This registry is shared by all clients, and a release on any instance empties all of it.
        private val instances = mutableMapOf<String, FollowManager>()

        // A value of 1 means followed and 0 means not; a missing key reads as null through
        // followStatus, and release does not clear this map.
        private val followStatusCache = mutableMapOf<String, Int>()

        @JvmStatic
        fun getInstance(clientId: String): FollowManager {
            // The instance is created on first request, so later calls with the same clientId
            // return the same object until release.
            var instance = instances[clientId]
            if (instance == null) {
                instance = FollowManager(clientId)
                instances[clientId] = instance
            }
            return instance
        }
    }

    /**
     * This stays null until setFollowStatus or fetchFollowState writes this clientId's slot.
     */
    val followStatus: Int?
        get() = followStatusCache[clientId]

    /**
     * Asks for login first if needed, then sends the follow action.
     */
    fun followFromSheet(context: HybridContext, actionSheetBean: ActionSheetBean, follow: Boolean, fail: ((Boolean) -> Unit)?) {
        if (PassportManager.isLoggedIn()) {
            sendFollowRequest(context, actionSheetBean, follow)
        } else {
            // This cast throws ClassCastException when the context cannot return activity results.
            SmallAppRouter.openLoginForResult(context as ForResultHybridContext)
            // The pending login wait is added to subscriptions so release cancels it; take(1)
            // handles one result only.
            subscriptions.addSubscription(
                // login result
                context.observeResult(63549).take(1).subscribe({ event ->
                    val actEvent = event as ActivityEvent
                    // fail receives the state to revert to; for example, follow=true gives
                    // fail(false).
                    if (actEvent.resultCode != Activity.RESULT_OK) {
                        fail?.invoke(!follow)
                    } else {
                        sendFollowRequest(context, actionSheetBean, follow)
                    }
                }, { e ->
                    fail?.invoke(!follow)
                    BLog.w("fastHybrid", e.message)
                })
            )
        }
    }

    /**
     * Posts act 1 to follow or 2 to unfollow, then shows a toast or the follow prompt based on the
     * response code.
     */
    private fun sendFollowRequest(context: HybridContext, actionSheetBean: ActionSheetBean, follow: Boolean) {
        val appInfo = context.appInfo
        subscriptions.addSubscription(
            apiService.postAct(buildActBody(if (follow) 1 else 2))
                .toIoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    if (res.code == 0) {
                        if (follow) {
                            var toast = res.data?.getString("message")
                            // The status is cached under the context's app clientID, which need
                            // not be this instance's clientId.
                            FollowManager.getInstance(appInfo.clientID).setFollowStatus(1)
                            // The prompt is shown until this user confirms it once; after that,
                            // only a toast is shown.
                            if (!sp.getBoolean(PassportManager.getUserId().toString(), false)) {
                                context.hostActivity!!.apply {
                                    FollowPrompt.showFollowPrompt(res, this, actionSheetBean) {
                                        // The flag is saved only when the prompt reports true, so
                                        // a dismissed prompt appears again on the next follow.
                                        if (it) {
                                            sp.edit()
                                                .putBoolean(PassportManager.getUserId().toString(), true)
                                                .apply()
                                        }
                                    }
                                }
                            } else {
                                // When the response has no message, the local success string is
                                // used, with the fallback text as its format argument.
                                if (toast == null) {
                                    toast = context.hostActivity?.resources?.getString(AppResources.string.small_app_follow_success, "关注成功,")
                                }
                                ToastHelper.showToast(context.hostActivity, toast, Toast.LENGTH_SHORT)
                            }
                        } else {
                            FollowManager.getInstance(appInfo.clientID).setFollowStatus(0)
                            ToastHelper.showToastRes(context.hostActivity, AppResources.string.small_app_follow_remove_success, Toast.LENGTH_SHORT)
                        }
                    } else {
                        // A non-zero response code shows the failure string, with the verb
                        // matching the attempted action; duration 0 equals Toast.LENGTH_SHORT.
                        ToastHelper.showToast(
                            context.hostActivity,
                            context.hostActivity?.resources?.getString(
                                AppResources.string.small_app_follow_fail,
                                if (follow) "关注" else "取消关注"
                            ),
                            0
                        )
                    }
                }, {
                    // A transport or parse error shows the same failure toast as a non-zero code.
                    ToastHelper.showToast(
                        context.hostActivity,
                        context.hostActivity?.resources?.getString(
                            AppResources.string.small_app_follow_fail,
                            if (follow) "关注" else "取消关注"
                        ),
                        0
                    )
                })
        )
    }

    /**
     * Like followFromSheet, this gates on login, but it then shows a confirm dialog and reports
     * through complete and fail callbacks.
     */
    fun follow(context: HybridContext, follow: Boolean, tips: String, complete: ((Int) -> Unit)?, fail: ((Boolean) -> Unit)?) {
        if (!PassportManager.isLoggedIn()) {
            SmallAppRouter.openLoginForResult(context as ForResultHybridContext)
            // login result
            context.observeResult(63549).take(1).subscribe({ event ->
                val actEvent = event as ActivityEvent
                if (actEvent.resultCode != Activity.RESULT_OK) {
                    fail?.invoke(!follow)
                } else {
                    showFollowDialog(context, follow, tips, complete, fail)
                }
            }, { e ->
                fail?.invoke(!follow)
                BLog.w("fastHybrid", e.message)
            })
        } else {
            showFollowDialog(context, follow, tips, complete, fail)
        }
    }

    /**
     * Following needs the user to confirm in a modal, while unfollowing posts follow=0 right away;
     * complete receives the response's data field.
     */
    private fun showFollowDialog(context: HybridContext, follow: Boolean, tips: String, complete: ((Int) -> Unit)?, fail: ((Boolean) -> Unit)?) {
        val compatContext = BiliContext.application!!
        val appInfo = context.appInfo
        if (follow) {
            val modalBean = ModalBean().apply {
                title = compatContext.getString(AppResources.string.small_app_follow_title)
                content = tips
                confirmText = compatContext.getString(AppResources.string.small_app_follow_agree)
                cancelText = compatContext.getString(AppResources.string.small_app_follow_disagree)
                confirmColor = "#f8f8ff"
                cancelColor = "#999999"
            }
            // If the context has no modal, no request is sent and neither callback runs.
            context.modal?.showModal(modalBean, {
                subscriptions.addSubscription(
                    apiService.postFollow(body = buildFollowBody(1, appInfo.appId, appInfo.vAppId))
                        .toIoObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ res ->
                            complete?.invoke(res.data)
                        }, {
                            fail?.invoke(!follow)
                        })
                )
            }, {
                // Cancelling the modal reports fail(false), since follow is true on this branch.
                fail?.invoke(!follow)
            })
        } else {
            subscriptions.addSubscription(
                apiService.postFollow(body = buildFollowBody(0, appInfo.appId, appInfo.vAppId))
                    .toIoObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ res ->
                        complete?.invoke(res.data)
                    }, {
                        fail?.invoke(!follow)
                    })
            )
        }
    }

    /**
     * The body is JSON such as {"appId":"a","vAppId":"v","follow":1}.
     */
    private fun buildFollowBody(follow: Int, appId: String, vAppId: String): RequestBody {
        val params = JSONObject().apply {
            put("appId", appId)
            put("vAppId", vAppId)
            put("follow", follow)
        }
        return RequestBody.create(MediaType.parse("application/json"), params.toJSONString())
    }

    /**
     * The body is JSON such as {"act":2} for an unfollow.
     */
    private fun buildActBody(act: Int): RequestBody {
        val params = JSONObject().apply {
            put("act", act)
        }
        return RequestBody.create(MediaType.parse("application/json"), params.toJSONString())
    }

    /**
     * Writes only this instance's clientId slot in the shared cache.
     */
    fun setFollowStatus(status: Int) {
        followStatusCache[clientId] = status
    }

    /**
     * Reads the status for one appId and vAppId pair; the result goes to complete and is not
     * written to the cache.
     */
    fun queryFollowStatus(appId: String, vAppId: String, complete: (Int) -> Unit, fail: (Throwable) -> Unit) {
        subscriptions.addSubscription(
            apiService.getFollowStatus(appId, vAppId)
                .toIoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    complete.invoke(it.data)
                }, {
                    fail.invoke(it)
                })
        )
    }

    /**
     * Sends a null vAppId, so the query is scoped to the app alone.
     */
    fun queryFollowStatusByApp(appId: String, complete: (Int) -> Unit, fail: (Throwable) -> Unit) {
        subscriptions.addSubscription(
            apiService.getFollowStatus(appId, null)
                .toIoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    complete.invoke(it.data)
                }, {
                    fail.invoke(it)
                })
        )
    }

    /** Whether the user follows the app's owner (the app's own follow status). */
    fun fetchUpperFollowStatus(appId: String, complete: (Boolean) -> Unit, fail: (Throwable) -> Unit) {
        // Only a status of 1 maps to true; 0 or any other value gives false.
        queryFollowStatusByApp(appId, { complete(it == 1) }, fail)
    }

    /**
     * Refreshes the cache from the summary call; when data or is_followed is missing, the cache
     * gets 0 and complete receives null.
     */
    fun fetchFollowState(complete: ((Boolean?) -> Unit)? = null, fail: ((Throwable) -> Unit)? = null) {
        subscriptions.addSubscription(
            apiService.getFollowSummary()
                .toIoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val isFollowed = it.data?.getBoolean("is_followed")
                    followStatusCache[clientId] = if (isFollowed == true) 1 else 0
                    complete?.invoke(isFollowed)
                }, {
                    // On error the status is stored as 0 (not followed) rather than removed, so
                    // followStatus no longer reads as null.
                    followStatusCache[clientId] = 0
                    fail?.invoke(it)
                })
        )
    }

    /**
     * Cancels this instance's pending requests and login waits; clear leaves the
     * CompositeSubscription usable for later calls.
     */
    fun release() {
        subscriptions.clear()
        // Empties the registry for every clientId, so the next getInstance builds new instances,
        // while cached follow statuses remain.
        instances.clear()
    }
}
