/*
 * Answers requests from other processes through `ContentProvider.call` and refuses query, insert,
 * update and delete. Each method name in the companion picks a branch. The branch reads its input
 * from `arg` or from the extras Bundle under the companion's keys, delegates to
 * `SmallAppProcessHelper`, `AppStateProxy` or `AppInfoRepository`, and returns a Bundle. For
 * asynchronous app info, the reply holds a binder instead of data: the caller invokes `fetch` on
 * it with an `IAppInfoCallback`, and the result is delivered to that callback on the main thread.
 * Callers must use the same method names and keys as the companion.
 */
package com.bilibili.lib.fasthybrid.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.BundleCompat
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.config.AppInfoRepository
import kotlin.jvm.internal.Ref
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * 通过 call 跨进程提供小程序的状态与信息，不支持增删改查。
 */
internal class SmallAppProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        throw UnsupportedOperationException()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    /**
     * 按 method 分发调用，未知的交给父类处理。
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // When the provider has no context, nothing is dispatched and the empty Bundle at the end
        // is returned, even for unknown methods.
        val context = context
        if (context != null) {
            return when {
                method == launchAction -> {
                    SmallAppProcessHelper.resetRuntime(context, false)
                    Bundle()
                }
                method == loadAppAction -> {
                    //传入一个具体的小程序
                    val bundle = extras!!
                    // The class loader must be set before reading, or the `AppInfo` and
                    // `JumpParam` parcelables sent from the other process cannot be unmarshalled.
                    // Missing extras throw, while a missing entry arrives as null and is passed on
                    // unchanged.
                    bundle.classLoader = AppInfo::class.java.classLoader
                    val appInfo = bundle.getParcelable<AppInfo>(appInfoKey)
                    val jumpParam = bundle.getParcelable<JumpParam>(jumpParamKey)
                    SmallAppProcessHelper.prepareBiz(context, false, appInfo, jumpParam)
                    Bundle()
                }
                method == leaveAppAction -> {
                    //释放
                    SmallAppProcessHelper.releaseBiz(context, false, arg!!)
                    Bundle()
                }
                method == appStateAction -> {
                    val bundle = Bundle()
                    // The state is returned as an int under `appStateKey`.
                    bundle.putInt(appStateKey, AppStateProxy.getClientState(context, arg!!))
                    bundle
                }
                method == recordPageJumpAction -> {
                    //记录跳转行为
                    AppStateProxy.releaseToken(context, arg!!)
                    Bundle()
                }
                method == pageTypeAction -> {
                    //获取当前页面类型
                    val bundle = extras!!
                    // Both the app and the page URL are required here; if either is absent, the
                    // `!!` throws.
                    bundle.classLoader = AppInfo::class.java.classLoader
                    val app = bundle.getParcelable<AppInfo>(appInfoKey)!!
                    val pageUrl = bundle.getString(pageUrlKey)!!
                    val bundle2 = Bundle()
                    bundle2.putInt(pageTypeKey, AppStateProxy.getPageStatus(context, app, pageUrl))
                    bundle2
                }
                method == taskStateAction -> {
                    //获取cid当前任务的栈状态
                    val bundle = Bundle()
                    bundle.putParcelable(taskStateKey, AppStateProxy.getTaskState(arg!!, context))
                    bundle
                }
                method == runningStateAction -> {
                    val bundle = Bundle()
                    bundle.putParcelable(runningStateKey, AppStateProxy.getRunningState(arg!!, context))
                    bundle
                }
                method == usePackageEntryAction -> {
                    val bundle = Bundle()
                    // The entry array is stored under `runningStateKey`, so callers must read it
                    // with that key.
                    bundle.putParcelableArray(runningStateKey, AppStateProxy.getPackageEntries(arg!!, context))
                    bundle
                }
                method == appInfoSyncAction -> {
                    //获取小程序信息(同)
                    val bundle = extras!!
                    val clientId = bundle.getString(clientIdKey)!!
                    val silentRefresh = bundle.getBoolean(silentRefreshKey)
                    val bundle2 = Bundle()
                    // This branch answers synchronously with whatever the repository returns.
                    // `silentRefresh` is false when the key is absent.
                    bundle2.putParcelable(appInfoKey, AppInfoRepository.getCachedAppInfo(context, clientId, silentRefresh))
                    bundle2
                }
                method == appInfoAction -> {
                    //获取小程序信息(异)
                    val bundle = extras!!
                    val clientId = bundle.getString(clientIdKey)!!
                    // `getInt` yields 0 when the type key is absent.
                    val type = bundle.getInt(typeKey)
                    val id = Ref.ObjectRef<Int?>()
                    // The value -1 means "no storage id". For example, extras without
                    // `storageIdKey` give -1, which becomes null and is later passed as null to
                    // `fetchAppInfo`.
                    id.element = bundle.getInt(storageIdKey, -1)
                    if (id.element == -1) {
                        id.element = null
                    }

                    val bundle2 = Bundle()
                    // No fetch starts here. The caller gets the binder back and starts a fetch by
                    // calling `fetch` on it.
                    BundleCompat.putBinder(bundle2, appInfoCallbackKey, SmallAppProviderInfoFetcher(clientId, type, id))

                    bundle2
                }
                method == clearInfoCacheAction -> {
                    val bundle = extras!!
                    val clientId = bundle.getString(clientIdKey)!!
                    // `clearDiskCacheAction` is read here as a boolean key in the extras, not as a
                    // method name.
                    val clearDiskCache = bundle.getBoolean(clearDiskCacheAction)
                    AppInfoRepository.removeAppInfo(context, clientId, clearDiskCache)
                    Bundle()
                }
                method == finishAllPageAction -> {
                    //关闭所有页面
                    AppStateProxy.clearTask(arg!!, context)
                    Bundle()
                }
                method == exitAllAppAction -> {
                    //退出所有小程序
                    AppStateProxy.setPreviewMode(context, arg != null && java.lang.Boolean.parseBoolean(arg))
                    Bundle()
                }
                else -> super.call(method, arg, extras)
            }
        }
        return Bundle()
    }

    /**
     * 跨进程回调：异步获取小程序信息后在主线程通知调用方。
     */
    private class SmallAppProviderInfoFetcher(private val clientId: String, private val type: Int, private val storageId: Ref.ObjectRef<Int?>) : IAppInfoFetcher.Stub() {

        /**
         * Each call starts a new `fetchAppInfo` request. It uses the application context and the
         * storage id held in the reference at that moment. Results and errors are moved to the
         * main thread before the callback runs.
         */
        override fun fetch(callback: IAppInfoCallback) {
            val context = BiliContext.application!!
            AppInfoRepository.fetchAppInfo(context, clientId, type, storageId.element)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OnSuccessAction(callback), OnErrorAction(callback))
        }

        /**
         * Reports success to the remote callback with the loaded `AppInfo`.
         */
        private class OnSuccessAction(private val callback: IAppInfoCallback) : Action1<AppInfo> {

            override fun call(t: AppInfo) {
                notifySuccess(t)
            }

            private fun notifySuccess(it: AppInfo) {
                callback.call(true, "", it)
            }
        }

        private class OnErrorAction(private val callback: IAppInfoCallback) : Action1<Throwable> {

            override fun call(t: Throwable) {
                notifyError(t)
            }

            private fun notifyError(it: Throwable) {
                // Failure is reported with the throwable's message, which may be null, and no
                // `AppInfo`.
                callback.call(false, it.message, null)
            }
        }

    }

    /**
     * These method names and Bundle keys form the protocol shared with callers in other processes.
     * Changing a value breaks any caller that still uses the old string.
     */
    companion object {

        val finishAllPageAction = "finishAllPage"
        val exitAllAppAction = "exitAllApp"

        val launchAction = "launch"
        val loadAppAction = "load_app"
        val leaveAppAction = "leave_app"
        val jumpParamKey = "jump_param"

        val appStateAction = "getAppState"
        val appStateKey = "appState"
        val recordPageJumpAction = "recordPageJump"

        val taskStateAction = "getTaskState"
        val taskStateKey = "taskState"
        val runningStateAction = "getRunningState"
        val runningStateKey = "runningState"

        val pageTypeAction = "getPageType"
        val pageTypeKey = "pageType"
        val pageUrlKey = "pageUrl"

        val appInfoSyncAction = "getAppInfoSync" //sync
        val appInfoAction = "getAppInfo"//async
        val appInfoKey = "appInfo"
        val appInfoCallbackKey = "appInfoCallback"
        val clientIdKey = "clientID"
        val typeKey = "type"
        val storageIdKey = "storageId"
        val silentRefreshKey = "silentRefresh"
        val clearInfoCacheAction = "clearInfoCache"
        val clearDiskCacheAction = "clearDiskCache"

        //获取缓存的使用记录
        val usePackageEntryAction = "getUsePackageEntry"
        val packageEntryKey = "packageEntry"

    }

}
