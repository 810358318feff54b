/*
 * Registers the native abilities a loaded app package can call through the runtime's bridge. In
 * initAbilities, one PackageFileManager is built for the package and shared by the share-menu
 * subscription and by the abilities that take a file manager. The full ability set is then added,
 * and names on the package's block list are removed again. The share subscription is the state
 * kept between setup and release, and release cancels it before handing over to the base class.
 */
package app.player

import com.bilibili.lib.fasthybrid.ability.ReportAbility
import com.bilibili.lib.fasthybrid.ability.SystemInfoAbility
import com.bilibili.lib.fasthybrid.ability.NetworkAbility
import com.bilibili.lib.fasthybrid.ability.ClipboardAbility
import com.bilibili.lib.fasthybrid.ability.MemoryWarningAbility
import com.bilibili.lib.fasthybrid.ability.VibrationAbility
import com.bilibili.lib.fasthybrid.ability.ScreenAbility
import com.bilibili.lib.fasthybrid.ability.FollowAbility
import com.bilibili.lib.fasthybrid.ability.PaymentAbility
import com.bilibili.lib.fasthybrid.ability.network.RequestAbility
import com.bilibili.lib.fasthybrid.ability.file.DownloadFileAbility
import com.bilibili.lib.fasthybrid.ability.file.FileAbility
import com.bilibili.lib.fasthybrid.ability.file.FileRequireAbility
import com.bilibili.lib.fasthybrid.ability.file.UploadImageAbility
import com.bilibili.lib.fasthybrid.ability.file.SaveImageAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.ability.ui.UiBridgeHandler
import com.bilibili.lib.fasthybrid.ability.ui.game.KeyboardAbility
import com.bilibili.lib.fasthybrid.ability.ui.game.LoadFontAbility
import com.bilibili.lib.fasthybrid.ability.ui.game.MenuStyleAbility
import com.bilibili.lib.fasthybrid.ability.ui.game.StatusBarStyleAbility
import com.bilibili.lib.fasthybrid.ability.ui.game.GameListButtonAbility
import com.bilibili.lib.fasthybrid.ability.ui.game.GameButtonAbility
import com.bilibili.lib.fasthybrid.ability.storage.StorageAbility2
import com.bilibili.lib.fasthybrid.ability.authorize.AuthorizeAbility
import com.bilibili.lib.fasthybrid.ability.authorize.GetSettingAbility
import com.bilibili.lib.fasthybrid.ability.authorize.OpenSettingAbility
import com.bilibili.lib.fasthybrid.ability.share.ShareAbility2
import com.bilibili.lib.fasthybrid.ability.passport.LoginTokenAbility
import com.bilibili.lib.fasthybrid.ability.passport.UserInfoAbility2
import com.bilibili.lib.fasthybrid.ability.audio.InnerAudioAbility
import com.bilibili.lib.fasthybrid.ability.game.ExitMiniProgramAbility
import com.bilibili.lib.fasthybrid.ability.game.FrameRateAbility
import com.bilibili.lib.fasthybrid.ability.game.GameSubPackageLoader
import com.bilibili.lib.fasthybrid.ability.open.NavigateAppAbility
import com.bilibili.lib.fasthybrid.biz.share.ShareHelper
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.game.GameRuntime
import com.bilibili.lib.fasthybrid.runtime.bridge.BaseBridge
import rx.Subscription

/**
 * The constructor parameter is not a property, so the runtime used in initAbilities comes from
 * BaseBridge.
 */
class AbilityBridge(runtime: Runtime<*>) : BaseBridge(runtime) {

    /**
     * Holds the share-menu click listener from initAbilities until release so it can be cancelled;
     * it is null before setup and after release.
     */
    private var shareSubscription: Subscription? = null
    /**
     * Set in initAbilities before the ability list is built. The abilities below read it with !!,
     * so the assignment must stay ahead of addAbilities or construction throws a
     * NullPointerException.
     */
    private var fileManager: PackageFileManager? = null

    override fun shouldExport(): Boolean = false

    /**
     * Builds every ability from packageInfo plus the runtime's bridge and event stream. Each
     * ability that needs a file manager gets the same manager instance that the share subscription
     * uses.
     */
    override fun initAbilities(packageInfo: AppPackageInfo) {

        val manager = PackageFileManager(packageInfo)
        // The subscription is stored so release can cancel it, which means each initAbilities call
        // needs a matching release before another setup replaces the stored reference.
        shareSubscription = ShareHelper.subscribeShareMenuClick(packageInfo.appInfo, runtime.getBridge(), manager)
        fileManager = manager
        // Optional lists from appInfo, such as the request and download entries, fall back to
        // empty lists instead of null. FrameRateAbility gets the runtime only when it is a
        // GameRuntime, and null otherwise.
        addAbilities(
            SystemInfoAbility(runtime, packageInfo),
            NetworkAbility(runtime.getBridge()),
            LocationAbility(),
            ClipboardAbility,
            RequestAbility(
                packageInfo.gameConfigs.networkTimeout,
                packageInfo.appInfo.request ?: emptyList(),
                packageInfo.appInfo
            ),
            DownloadFileAbility(
                fileManager!!,
                packageInfo.appInfo.downloadFile ?: emptyList(),
                packageInfo.appInfo,
                runtime.getBridge(),
                packageInfo.gameConfigs.networkTimeout
            ),
            UiBridgeHandler(
                packageInfo.baseScriptInfo.rootPath,
                fileManager!!,
                runtime.getBridge()
            ),
            StorageAbility2(packageInfo.appInfo),
            AuthorizeAbility(packageInfo.appInfo),
            GetSettingAbility(packageInfo.appInfo),
            OpenSettingAbility(packageInfo.appInfo),
            ShareAbility2(packageInfo, fileManager!!),
            PaymentAbility(packageInfo.appInfo, packageInfo.gameConfigs),
            SaveImageAbility(fileManager!!),
            FollowAbility(packageInfo.appInfo.clientID),
            LoginTokenAbility(packageInfo.appInfo),
            UserInfoAbility2(packageInfo.appInfo),
            FileRequireAbility(packageInfo.baseScriptInfo.rootPath, packageInfo.appInfo),
            FileAbility(packageInfo.appInfo, fileManager!!),
            UploadImageAbility(packageInfo.appInfo, fileManager!!),
            InnerAudioAbility(
                fileManager!!,
                packageInfo.baseScriptInfo.rootPath,
                packageInfo.appInfo,
                runtime.getBridge(),
                runtime.observeEvents()
            ),
            ExitMiniProgramAbility(packageInfo.appInfo),
            KeyboardAbility(runtime.getBridge()),
            FrameRateAbility(runtime as? GameRuntime),
            VibrationAbility,
            StatusBarStyleAbility,
            MenuStyleAbility(packageInfo),
            ScreenAbility(packageInfo.appInfo.clientID, runtime.observeEvents()),
            DeviceMotionAbility(runtime.getBridge()),
            NavigateAppAbility(
                packageInfo.appInfo,
                packageInfo.gameConfigs.navigateToMiniProgramAppIdList
            ),
            MemoryWarningAbility(runtime.getBridge()),
            LoadFontAbility(fileManager!!),
            ReportAbility(packageInfo.appInfo),
            GameSubPackageLoader(
                packageInfo.baseScriptInfo.rootPath,
                packageInfo.appInfo,
                packageInfo.gameConfigs,
                runtime.getBridge()
            ),
            GameListButtonAbility(packageInfo.appInfo),
            GameButtonAbility(fileManager!!, packageInfo.appInfo, runtime.getBridge()),
            PackageInfoAbility(packageInfo.appInfo)
        )
        // Abilities the app is not allowed to use are removed again
        packageInfo.appInfo.abilityBlockList?.forEach {
            // This runs after addAbilities, so a name on the block list overrides the registration
            // above. A null block list leaves every ability in place.
            removeAbilities(it)
        }
    }

    /**
     * Cancels the share-menu subscription first and clears the reference, so a second call finds
     * nothing to cancel. Then BaseBridge releases its own state.
     */
    override fun release() {
        shareSubscription?.unsubscribe()
        shareSubscription = null
        super.release()
    }
}
