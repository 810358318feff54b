/*
 * Resolves small-app configuration (AppInfo) by client id, splitting on whether the current
 * process is the main process. In the main process every lookup, fetch and removal is forwarded
 * through a ContentResolver call to SmallAppProvider, and fetches complete through a binder
 * callback. In other processes the code calls the network service itself and keeps two caches: a
 * synchronized in-memory map and a shared-preferences file storing each entry as JSON under its
 * client id. Cached reads may start a background refresh, and refresh failures eventually clear
 * the entry and are published to subscribers of getFetchErrors.
 */
package com.bilibili.lib.fasthybrid.packages.config

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.BundleCompat
import app.player.ErrorReporter2
import app.player.ProcessUtils
import com.alibaba.fastjson.JSON
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppInfoErr
import com.bilibili.lib.fasthybrid.provider.IAppInfoCallback
import com.bilibili.lib.fasthybrid.provider.IAppInfoFetcher
import com.bilibili.lib.fasthybrid.provider.SmallAppProvider
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.utils.getProviderAuthority
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import com.bilibili.okretro.GeneralResponse
import kotlin.jvm.JvmStatic
import rx.Emitter
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.Collections
import java.util.concurrent.TimeUnit

object AppInfoRepository {

    /**
     * Computed on first access and fixed for the process lifetime; it chooses the provider path or
     * the local path in every public method.
     */
    private val isMainProcessLazy = lazy { ProcessUtils.isMainProcess() }
    private val isMainProcess by isMainProcessLazy

    /**
     * Throws on first access if BiliContext.application is still null, because of the !!
     * assertion.
     */
    private val authorityLazy = lazy {
        getProviderAuthority(BiliContext.application!!, SmallAppProvider::class.java)
    }
    @JvmStatic
    val AUTHORITY by authorityLazy

    private val spLazy = lazy {
        BiliContext.application!!.getSmallAppPrefs("apps_conf")
    }
    private val sp by spLazy

    /**
     * Each single get, put or remove is synchronized, but a get followed by a put (as in
     * getCachedAppInfo) is not atomic.
     */
    private val appInfoCache: MutableMap<String, AppInfo> = Collections.synchronizedMap(mutableMapOf())
    private val apiServiceLazy = lazy {
        SmallAppReporter.createService(ApiService::class.java, "")
    }

    private val apiService by apiServiceLazy

    /**
     * One slot shared by all client ids: each refresh overwrites it, so removeAppInfo can only
     * cancel the most recent refresh.
     */
    private var updateSubscription: Subscription? = null

    /**
     * A type of -1 accepts any type in the response, and storageId may be null; the provider path
     * sends -1 when storageId is null.
     */
    fun fetchAppInfo(context: Context, clientId: String, type: Int, storageId: Int?): Observable<AppInfo> {
        if (isMainProcess) {
            val providerContentUri = Uri.parse("content://$AUTHORITY")
            val bundle = Bundle().apply {
                putString(SmallAppProvider.clientIdKey, clientId)
                putInt(SmallAppProvider.typeKey, type)
                putInt(SmallAppProvider.storageIdKey, storageId ?: -1)
            }
            // This provider call runs synchronously when fetchAppInfo is invoked, not when the
            // Observable is subscribed.
            val result = context.contentResolver.call(providerContentUri, SmallAppProvider.appInfoAction, null, bundle)
                ?: return Observable.error<AppInfo>(IllegalStateException("null bundle from remote"))
            val binding = BundleCompat.getBinder(result, SmallAppProvider.appInfoCallbackKey)
                ?: return Observable.error<AppInfo>(IllegalStateException("null bundle from remote"))
            val callBack = IAppInfoFetcher.Stub.asInterface(binding)
            // The remote fetch starts on subscription; the callback emits one value and completes,
            // or errors with the remote message, and the 30-second timeout errors out if it never
            // answers.
            return Observable.create<AppInfo>({ emitter ->
                callBack.fetch(object : IAppInfoCallback.Stub() {
                    override fun call(success: Boolean, msg: String?, appInfo: AppInfo?) {
                        if (success && appInfo != null) {
                            emitter.onNext(appInfo)
                            emitter.onCompleted()
                        } else {
                            emitter.onError(IllegalStateException(msg))
                        }
                    }
                })
            }, Emitter.BackpressureMode.BUFFER)
                .timeout(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
        } else {
            // The client id is split into version app id, app id without build, and build type
            // string; the build type is turned into the level the service expects.
            val (vAppId: String, appIdWithoutBuild: String, buildTypeStr: String) = HybridEnv.AppIdUtils.parseClientId(clientId)
            val buildInLevel = HybridEnv.AppIdUtils.buildTypeLevel(buildTypeStr)

            return apiService.getAppInfo(buildInLevel, appIdWithoutBuild, vAppId, storageId).toIoObservable()
                    .map { response: GeneralResponse<InnerResponse<AppInfo>> ->
                        val appInfoRes = response.data ?: throw IllegalStateException("NetworkConfigurationService data null")
                        val appInfo = response.data.vo ?: throw IllegalStateException("NetworkConfigurationService data null")
                        // 校验返回的数据是否属于请求的小程序
                        if (appInfo.appId != appIdWithoutBuild || appInfo.vAppId != vAppId || buildTypeStr != appInfo.buildTypeString || (type != -1 && type != appInfo.type)) {
                            throw IllegalStateException("request appID/vAppID/buildType/type, not match to response")
                        }
                        // A nonzero errCode does not fail the stream: the AppInfo is still emitted
                        // with appInfoErr attached, but it is not cached in memory or on disk.
                        if (appInfoRes.errCode != 0) {
                            appInfo.appInfoErr = AppInfoErr(appInfoRes.errCode, appInfoRes.errMsg ?: "", appInfoRes.errSubTitle)
                        }
                        if (appInfoRes.errCode == 0) {
                            // 数据已经确保是当前的appId、vAppId、buildType
                            if (HybridEnv.AppIdUtils.hasNoBuildPrefix(appInfo.clientID)) {
                                sp.edit()
                                        .putString(appInfo.clientID, JSON.toJSONString(appInfo))
                                        .commit()
                            }
                            appInfoCache[appInfo.clientID] = appInfo
                        }
                        appInfo
                    }
        }

    }

    fun fetchAppInfoForJump(context: Context, jumpParam: JumpParam): Observable<AppInfo> {
        return fetchAppInfo(context, jumpParam.id, jumpParam.appType, jumpParam.storageId)
    }

    /**
     * Returns null when nothing is cached or any step throws. With updateCache false a disk hit is
     * returned without being cached in memory and without a refresh.
     */
    fun getCachedAppInfo(context: Context, clientId: String, updateCache: Boolean): AppInfo? {
        if (isMainProcess) {
            val bundle = context.contentResolver.call(Uri.parse("content://$AUTHORITY"), SmallAppProvider.appInfoSyncAction, null, Bundle().apply {
                putString(SmallAppProvider.clientIdKey, clientId)
                putBoolean(SmallAppProvider.silentRefreshKey, updateCache)
            }
            )
            // The classLoader is set so getParcelable can unmarshal the AppInfo class.
            bundle?.classLoader = AppInfo::class.java.classLoader
            return bundle?.getParcelable(SmallAppProvider.appInfoKey)
        } else {
            try {
                // Memory hit returns at once with no refresh; only a disk hit can start
                // updateAppInfo.
                return appInfoCache[clientId] ?: run {
                    val appInfoStr = sp.getString(clientId, null)
                    val appInfo = JSON.parseObject(appInfoStr, AppInfo::class.java) ?: return null
                    if (updateCache) {
                        appInfoCache[clientId] = appInfo
                    }
                    // Debug entries are never refreshed from the network.
                    if (!appInfo.isDebugInfo && updateCache) {
                        updateAppInfo(appInfo, clientId)
                    }
                    appInfo
                }
            } catch (e: Exception) {
                // Parse or storage errors are reported and turned into a null result rather than
                // thrown.
                ErrorReporter2.report(e)
            }
            return null
        }
    }

    /**
     * In the local branch the shared refresh is cancelled whichever client id is removed, so a
     * pending refresh of another app is stopped as well.
     */
    fun removeAppInfo(context: Context, clientId: String, clearDiskCache: Boolean) {
        if (isMainProcess) {
            context.contentResolver.call(Uri.parse("content://$AUTHORITY"), SmallAppProvider.clearInfoCacheAction, null, Bundle()
                .apply {
                    putString(SmallAppProvider.clientIdKey, clientId)
                    putBoolean(SmallAppProvider.clearDiskCacheAction, clearDiskCache)
                })
        } else {
            updateSubscription?.unsubscribe()
            appInfoCache.remove(clientId)
            if (clearDiskCache) {
                sp.edit().remove(clientId).commit()
            }
        }
    }

    /**
     * Runs the refresh in the background and only logs success; it writes the new entry to disk
     * but not to appInfoCache, so a memory-cached copy stays as before until removed. The appInfo
     * inside map shadows the parameter, while the error handler below uses the parameter.
     */
    private fun updateAppInfo(appInfo: AppInfo, clientId: String) {
        val (vAppId: String, appIdWithoutBuild: String, buildTypeStr: String) = HybridEnv.AppIdUtils.parseClientId(clientId)
        updateSubscription = apiService.getAppInfo(HybridEnv.AppIdUtils.buildTypeLevel(buildTypeStr), appIdWithoutBuild, vAppId, null).toIoObservable()
                .map { response: GeneralResponse<InnerResponse<AppInfo>> ->
                    val appInfoRes = response.data ?: throw IllegalStateException("NetworkConfigurationService data null")
                    val appInfo = response.data.vo ?: throw IllegalStateException("NetworkConfigurationService data null")
                    if (appInfoRes.errCode != 0) {
                        // For errCode 83062000 the subtitle becomes the exception message; all
                        // other codes use errMsg.
                        val message = if (appInfoRes.errCode == 83062000) appInfoRes.errSubTitle else appInfoRes.errMsg
                        throw BiliApiException(appInfoRes.errCode, message)
                    } else if (appInfo.appId != appIdWithoutBuild || appInfo.vAppId != vAppId || buildTypeStr != appInfo.buildTypeString) {
                        // This code is used only locally as a marker for an identity mismatch so
                        // the error handler can tell it apart.
                        throw BiliApiException(-53725423, "request appID/vAppID/buildType, not match to response")
                    }
                    // 数据已经确保是当前的appId、vAppId、buildType
                    sp.edit().putString(clientId, JSON.toJSONString(appInfo)).commit()
                    appInfo
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ appInfo ->
                    SmallAppReporter.logDebug("update_appInfo", "update success $appInfo", clientId)
                },
                        { throwable ->
                            val ss = if (throwable is BiliApiException) arrayOf("code", throwable.mCode.toString(), "msg", throwable.message
                                ?: "") else emptyArray()
                            // Every failure is reported, but only BiliApiException failures go on
                            // to clear or publish.
                            SmallAppReporter.reportEvent("launchApp", "updateConfig", appInfo.clientID, throwable.message)
                            if (throwable is BiliApiException) {
                                // A mismatch only drops the disk entry; code 83000004 is reported
                                // and otherwise ignored; other API codes schedule emitFetchError.
                                // Network or parse errors that are not BiliApiException stop after
                                // the report.
                                if (throwable.mCode == -53725423) {
                                    // 缓存信息与请求不一致，清除
                                    sp.edit().remove(clientId).commit()
                                } else if (throwable.mCode != 83000004) {
                                    emitFetchError(appInfo, clientId, throwable)
                                }
                            }
                        })
    }

    /**
     * Waits for the first runtime state at or past RunningState, then 500 ms more, before acting
     * on the main thread, so the error reaches a running app. If that state never comes, nothing
     * is cleared or published.
     */
    private fun emitFetchError(appInfo: AppInfo, clientId: String, err: Throwable) {
        val empty = FastHybridManager.observeRuntimeState(appInfo)
                .takeFirst { it.compareOrder(Runtime.RuntimeState.RunningState) >= 0 }
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
        empty.subscribeLogged("appInfoProvider") {
            // 清除本地配置
            removeAppInfo(BiliContext.application!!, clientId, true)
            infoFetchErrorSubject.onNext(clientId to err)
        }
    }

    /**
     * A PublishSubject: subscribers get only errors published after they subscribe, as (clientId,
     * error) pairs.
     */
    private val infoFetchErrorSubject = PublishSubject.create<Pair<String, Throwable>>()

    /**
     * The old entry, including its disk copy, is removed first, and the debug entry is placed only
     * in memory. With isDebugInfo set, a later cached read does not refresh it.
     */
    fun cacheDebugAppInfo(debugAppInfo: AppInfo) {
        removeAppInfo(BiliContext.application!!, debugAppInfo.clientID, true)
        appInfoCache[debugAppInfo.clientID] = debugAppInfo
    }

    /**
     * Builds the list from disk entries only; memory-only entries such as cached debug info are
     * not included.
     */
    fun getAllAppInfos(): MutableList<AppInfo> {
        val ids: MutableList<AppInfo> = mutableListOf()
        try {
            for ((k, v) in sp.all) {
                // This key is skipped, so it is not parsed as an AppInfo.
                if (k == "apps_configuration") continue
                // A value that is not a String or fails to parse ends the whole loop; entries
                // gathered before it are still returned and the failure is reported.
                val appInfo: AppInfo = JSON.parseObject(v as String, AppInfo::class.java)
                ids.add(appInfo)
            }
        } catch (e: Exception) {
            SmallAppReporter.reportEvent("loadBaseResource", "updateAll", msg = "get all used app info ${e.message}")
        }
        return ids
    }

    /**
     * asObservable hides the subject so callers can subscribe but cannot emit errors.
     */
    @JvmStatic
    fun getFetchErrors(): Observable<Pair<String, Throwable>> = infoFetchErrorSubject.asObservable()
}
