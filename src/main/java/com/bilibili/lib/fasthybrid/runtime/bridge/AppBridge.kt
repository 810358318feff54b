/*
 * Builds the set of native abilities that a mini-app package can call through the bridge, keyed by
 * method name in the base class. `initAbilities` creates one `PackageFileManager` for the package
 * and shares it among the file, image, share and UI abilities. It registers a common list, drops
 * the package's blocked method names, then adds either the inner-app or the outer-app login,
 * user-info and storage abilities. It also subscribes to share-menu clicks, and `release` cancels
 * that subscription before the base class clears the table.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import app.player.DeviceMotionAbility
import app.player.LocationAbility
import app.player.PackageInfoAbility
import com.bilibili.lib.fasthybrid.ability.ChooseAddressAbility
import com.bilibili.lib.fasthybrid.ability.ChooseImageAbility
import com.bilibili.lib.fasthybrid.ability.ClipboardAbility
import com.bilibili.lib.fasthybrid.ability.FollowAbility
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.MemoryWarningAbility
import com.bilibili.lib.fasthybrid.ability.NavigationHandler
import com.bilibili.lib.fasthybrid.ability.NetworkAbility
import com.bilibili.lib.fasthybrid.ability.PaymentAbility
import com.bilibili.lib.fasthybrid.ability.ReportAbility
import com.bilibili.lib.fasthybrid.ability.ScreenAbility
import com.bilibili.lib.fasthybrid.ability.SystemInfoAbility
import com.bilibili.lib.fasthybrid.ability.VibrationAbility
import com.bilibili.lib.fasthybrid.ability.authorize.AuthorizeAbility
import com.bilibili.lib.fasthybrid.ability.authorize.GetSettingAbility
import com.bilibili.lib.fasthybrid.ability.authorize.OpenSettingAbility
import com.bilibili.lib.fasthybrid.ability.file.DownloadFileAbility
import com.bilibili.lib.fasthybrid.ability.file.FileAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.ability.file.SaveImageAbility
import com.bilibili.lib.fasthybrid.ability.file.UploadImageAbility
import com.bilibili.lib.fasthybrid.ability.network.RequestAbility
import com.bilibili.lib.fasthybrid.ability.open.NavigateAppAbility
import com.bilibili.lib.fasthybrid.ability.open.OpenAppAbility
import com.bilibili.lib.fasthybrid.ability.passport.LoginAbility
import com.bilibili.lib.fasthybrid.ability.passport.LoginTokenAbility
import com.bilibili.lib.fasthybrid.ability.passport.UserInfoAbility
import com.bilibili.lib.fasthybrid.ability.passport.UserInfoAbility2
import com.bilibili.lib.fasthybrid.ability.share.ShareAbility
import com.bilibili.lib.fasthybrid.ability.share.ShareAbility2
import com.bilibili.lib.fasthybrid.ability.storage.StorageAbility
import com.bilibili.lib.fasthybrid.ability.storage.StorageAbility2
import com.bilibili.lib.fasthybrid.ability.ui.GetMenuButtonRectApi
import com.bilibili.lib.fasthybrid.ability.ui.NavigationBarAbility
import com.bilibili.lib.fasthybrid.ability.ui.PullDownRefreshAbility
import com.bilibili.lib.fasthybrid.ability.ui.UiBridgeHandler
import com.bilibili.lib.fasthybrid.ability.ui.tabbar.TabBarAbility
import com.bilibili.lib.fasthybrid.biz.share.ShareHelper
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.AppRuntime
import com.bilibili.lib.fasthybrid.runtime.Runtime
import rx.Subscription

/**
 * Bridge for app runtimes; the runtime passed in must be an `AppRuntime`, because `initAbilities`
 * casts it.
 */
class AppBridge(runtime: Runtime<*>) : BaseBridge(runtime) {

    /**
     * Set by `initAbilities` to the file manager that was handed to every file-related ability of
     * the current package.
     */
    private var fileManager: PackageFileManager? = null

    /**
     * Share-menu click subscription from `initAbilities`; `release` cancels it.
     */
    private var subscription: Subscription? = null

    /**
     * Called from `BaseBridge.loadPackage` before any CanIUse snapshot is taken, so everything
     * registered here is visible to it.
     */
    override fun initAbilities(packageInfo: AppPackageInfo) {
        val fileManager = PackageFileManager(packageInfo)
        // The subscription uses the same file manager instance as the abilities below, so share
        // handling and the abilities read the same package files.
        subscription = ShareHelper.subscribeShareMenuClick(packageInfo.appInfo, runtime.getBridge(), fileManager)
        this.fileManager = fileManager
        // The `as` cast throws `ClassCastException` if this bridge was built with a runtime other
        // than `AppRuntime`.
        val appRuntime = runtime as AppRuntime
        val networkTimeout = packageInfo.configs.networkTimeout
        // A missing request or download rule list becomes an empty list, so the request and
        // download abilities never receive null.
        val requestRuleList = packageInfo.appInfo.request ?: listOf()
        val downloadFileRuleList = packageInfo.appInfo.downloadFile ?: listOf()
        val rootPath = packageInfo.baseScriptInfo.rootPath
        val tabBars = packageInfo.configs.tabBar
        val clientId = packageInfo.appInfo.clientID
        val navigateToMiniProgramAppIdList = packageInfo.configs.navigateToMiniProgramAppIdList
        // Registration order matters: when two abilities export the same method name, the later
        // one in this array replaces the earlier one in the table and a duplicate event is
        // reported.
        val abilities: Array<HybridAbility> = arrayOf(
                SystemInfoAbility(runtime, packageInfo),
                NetworkAbility(runtime.getBridge()),
                LocationAbility(),
                PullDownRefreshAbility(appRuntime),
                NavigationBarAbility(fileManager, appRuntime),
                ChooseAddressAbility,
                ClipboardAbility,
                RequestAbility(networkTimeout, requestRuleList, packageInfo.appInfo),
                DownloadFileAbility(fileManager, downloadFileRuleList,
                        packageInfo.appInfo, runtime.getBridge(), networkTimeout),
                UiBridgeHandler(rootPath, fileManager, runtime.getBridge()),
                NavigationHandler(packageInfo.appInfo, tabBars),
                TabBarAbility(packageInfo.appInfo, rootPath, tabBars),
                AuthorizeAbility(packageInfo.appInfo),
                GetSettingAbility(packageInfo.appInfo),
                OpenSettingAbility(packageInfo.appInfo),
                ShareAbility2(packageInfo, fileManager),
                PaymentAbility(packageInfo.appInfo),
                SaveImageAbility(fileManager),
                UploadImageAbility(packageInfo.appInfo, fileManager),
                FollowAbility(clientId),
                FileAbility(packageInfo.appInfo, fileManager),
                VibrationAbility,
                GetMenuButtonRectApi(packageInfo),
                ScreenAbility(packageInfo.appInfo.clientID, appRuntime.observeEvents()),
                DeviceMotionAbility(runtime.getBridge()),
                NavigateAppAbility(packageInfo.appInfo, navigateToMiniProgramAppIdList),
                MemoryWarningAbility(runtime.getBridge()),
                ShareAbility(),
                OpenAppAbility,
                ReportAbility(packageInfo.appInfo),
                ChooseImageAbility(fileManager),
                PackageInfoAbility(packageInfo.appInfo)
        )
        // Every method name of every ability is added first, so the block list below can remove
        // names no matter which ability exported them.
        addAbilities(*abilities)
        // Block-list entries are method names. Only the abilities added so far are filtered; the
        // login, user-info and storage abilities added below are registered after this step.
        packageInfo.appInfo.abilityBlockList?.forEach {
            removeAbilities(it)
        }
        // Inner apps first lose the four names in `innerAbilityNames` and then get the inner
        // login, user-info and storage abilities. A removed name comes back only if one of these
        // three exports it.
        if (packageInfo.appInfo.isInnerApp) {
            removeAbilities(*innerAbilityNames)
            val innerAbilities: Array<HybridAbility> = arrayOf(
                    LoginAbility(packageInfo.appInfo),
                    UserInfoAbility(packageInfo.appInfo),
                    StorageAbility(packageInfo.appInfo)
            )
            addAbilities(*innerAbilities)
        } else {
            // Outer apps keep the common abilities and get the alternative login-token, user-info
            // and storage implementations instead.
            val notInnerAbilities: Array<HybridAbility> = arrayOf(
                    LoginTokenAbility(packageInfo.appInfo),
                    UserInfoAbility2(packageInfo.appInfo),
                    StorageAbility2(packageInfo.appInfo)
            )
            addAbilities(*notInnerAbilities)
        }
    }

    override fun release() {
        // The share subscription is cancelled before the base class releases and clears the
        // abilities it could call into.
        subscription?.unsubscribe()
        super.release()
    }

    companion object {
        /**
         * Method names removed for inner apps before the inner-only abilities are added.
         */
        private val innerAbilityNames = arrayOf("openSetting", "checkSession", "getUserInfo", "getFollowUpperStatus")
    }
}
