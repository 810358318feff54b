package com.bilibili.lib.fasthybrid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.bilibili.lib.fasthybrid.container.AppContainerActivity
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.container.LoadingActivity
import com.bilibili.lib.fasthybrid.container.TabContainerActivity
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.PackageLoader2
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.provider.AppStateProxy
import com.bilibili.lib.fasthybrid.provider.ClientTaskCache
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.RuntimeManager
import com.bilibili.lib.router.Router
import rx.Observable
import rx.Single

/**
 * The small-app runtime's entry: a small app's link opens the loading screen, which fetches the
 * app's configuration and prepares its runtime, then starts the page container; the rest hands on to
 * the runtime manager.
 */
object FastHybridManager {

    /**
     * Starts the module in a process: the package loader gets the context that it reads its files
     * under, and the main process follows the apps' tasks.
     */
    fun init(context: Context, isMainProcess: Boolean) {
        PackageLoader2.init(context)
        if (isMainProcess) {
            ClientTaskCache.registerCallbacks()
        }
    }

    fun initRuntime() {
        RuntimeManager.launch()
    }

    fun prepareRuntime(appInfo: AppInfo, jumpParam: JumpParam) {
        RuntimeManager.prepare(appInfo, jumpParam)
    }

    /** The app's last page is gone: its runtime is kept for reuse or released. */
    fun prepareClient(clientID: String) {
        RuntimeManager.onContainerFinished(clientID)
    }

    fun releaseRuntime(clientID: String) {
        RuntimeManager.exitApp(clientID, null, null)
    }

    /** The memory is low: every runtime ends, the inner apps' too unless they are kept. */
    fun notifyTeenagersMode(keepInnerApps: Boolean) {
        RuntimeManager.destroyAllRuntimes(keepInnerApps)
    }

    fun observeRuntimeState(appInfo: AppInfo): Observable<Runtime.RuntimeState> =
            RuntimeManager.subscribeAppState(appInfo, true)

    fun loadPageConfig(appInfo: AppInfo, pagePath: String): Observable<SAPageConfig> =
            RuntimeManager.getPageConfig(appInfo, pagePath)

    fun <V : View> createWebView(context: Context, appInfo: AppInfo, jumpParam: JumpParam): Single<V> =
            RuntimeManager.getView(context, appInfo, jumpParam)

    /** Starts the runtime's process service, which launches the runtime. */
    fun startPreloadService(clientID: String) {
        val context = com.bilibili.base.BiliContext.application() ?: return
        context.startService(Intent(context, SmallAppService::class.java).setAction(SmallAppService.actionLaunch))
    }

    /** The loading screen showing a message (no retry) for the url. */
    fun createLoadingIntent(context: Context, message: String, url: String): Intent =
            Intent(context, LoadingActivity::class.java)
                    .setAction(LoadingActivity.noRetryAction)
                    .putExtra(LoadingActivity.errorDescKey, message)
                    .putExtra(LoadingActivity.pageUrlKey, url)

    /**
     * Opens a small app's page from its link: the loading screen fetches the app's configuration.
     * False when the link names no app. forceTaskClear starts the app's container in a task of its own.
     */
    @JvmOverloads
    fun startAppPage(activity: Activity?, url: String, forceTaskClear: Boolean = false): Boolean {
        val jumpParam = JumpParam.CREATOR.parse(url) ?: return false
        val context: Context = activity ?: com.bilibili.base.BiliContext.application() ?: return false
        val intent = Intent(context, LoadingActivity::class.java)
                .setAction(LoadingActivity.loadConfigAction)
                .putExtra("jump_param", jumpParam)
                .putExtra("force_task_clear", forceTaskClear)
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }

    /** Opens another page of an app from a page. */
    fun openUri(hybridContext: HybridContext, uri: String): Boolean = startAppPage(hybridContext.hostActivity, uri)

    fun openUri(context: Context, uri: String): Boolean = startAppPage(context as? Activity, uri)

    /** Starts the container that shows the app's page (with the tab bar for a tab page), once its runtime is ready. */
    fun innerStartActivity(activity: Activity, appInfo: AppInfo, jumpParam: JumpParam, fromLoading: Boolean,
                           forceCreate: Boolean = false) {
        val tabPage = AppStateProxy.getPageStatus(activity, appInfo, jumpParam.pagePath) == AppStateProxy.stateVersion
        val intent = Intent(activity, if (tabPage) TabContainerActivity::class.java else AppContainerActivity::class.java)
                .putExtra("app_info", appInfo)
                .putExtra("jump_param", jumpParam)
                .putExtra("from_loading", fromLoading)
        if (forceCreate) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        activity.startActivity(intent)
    }

    /**
     * The app can't run: a web page link opens in the browser instead, and the screen closes when
     * asked.
     */
    fun openBackupUrl(activity: Activity?, appInfo: AppInfo, jumpParam: JumpParam, finish: Boolean = false) {
        SmallAppReporter.reportEvent("launchApp", "openBackupUrl", appInfo.clientID, jumpParam.originalUrl)
        val url = jumpParam.originalUrl
        if (activity != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Router.global().withContext(activity).open(url)
        }
        if (finish) {
            activity?.finish()
        }
    }
}
