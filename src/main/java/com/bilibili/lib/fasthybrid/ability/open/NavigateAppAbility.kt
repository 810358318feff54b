/*
 * Handles three bridge calls that take a running small app elsewhere: opening another listed small
 * app after the user confirms a modal, opening a small app directly by id, and opening a schema.
 * invoke2 picks a branch by method name. Each branch parses params through BridgeArgs and rejects
 * bad or self-targeting input with an error code. It then builds a URI and reports the result
 * through monitor.onCallEnd with the caller's callback. Only the modal branch is asynchronous, and
 * its app-info subscription is held in a CompositeSubscription that release() clears.
 */
package com.bilibili.lib.fasthybrid.ability.open

import android.net.Uri
import android.support.annotation.Keep
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.HybridEnv.AppIdUtils
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.config.AppConfigManager
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.addTo
import com.bilibili.lib.router.Router
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

/**
 * appInfo identifies the calling app so a call can refuse to target itself, and
 * navigateToSmallAppIdList is the allow-list that only navigateToMiniProgram checks.
 */
internal class NavigateAppAbility(private val appInfo: AppInfo,
                                  private val navigateToSmallAppIdList: List<String>) : HybridAbility {
    private var released: Boolean = false

    fun setReleased(released: Boolean) {
        this.released = released
    }

    /**
     * Returns the released flag as is, so it reads true only after setReleased(true), for example
     * from release().
     */
    override fun isEnabled(): Boolean {
        return released
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    /**
     * Holds pending app-info lookups from navigateToMiniProgram; clear() drops them while leaving
     * the composite usable for later adds.
     */
    private val subscriptions = CompositeSubscription()

    override fun release() {
        setReleased(true)
        subscriptions.clear()
        super.release()
    }

    /**
     * Each name must match a when branch in invoke2 exactly; a name with no branch falls into the
     * empty else and its callback is never answered.
     */
    private val supportedMethods = arrayOf(
            "navigateToMiniProgram",
            "internal." + "navigateToSmallApp",
            "internal." + "openSchema")

    override fun getMethodNames(): Array<String> = supportedMethods

    /**
     * Returns null; all three methods answer through monitor.onCallEnd in invoke2 instead.
     */
    override fun invokeSync(method: String, params: String?, callback: String?, monitor: CallMonitor): String? {
        return null
    }

    override fun invoke2(context: HybridContext, method: String, params: String?, callback: String?, monitor: CallMonitor) {
        when (method) {
            "navigateToMiniProgram" -> {
                val container = context.getModal()
                val application = BiliContext.application()
                // Both the modal host and the application context are needed, one for the dialog
                // and the other for its title strings, so either missing gives code 401.
                if (container == null || application == null) {
                    monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, "app page not launch"), callback)
                    return
                }
                // A null result ends this branch without a further callback from here.
                val data = BridgeArgs.parseTypedArg(method, params, callback, monitor, NavigateToMiniProgramBean::class.java) ?: return
                // the target must be listed and must not be the current small app
                if (!navigateToSmallAppIdList.contains(data.appId) || (data.appId == appInfo.appId && data.vAppId == appInfo.vAppId)) {
                    // Code 1402 covers both an unlisted appId and a self target; a listed target
                    // with our appId but a different vAppId still passes.
                    monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1402, "can not find appId: ${data.appId} in navigateToSmallAppIdList"), callback)
                    return
                }
                // The lookup uses the composed id, and observeOn moves the result to the main
                // thread because the modal and router touch UI; a lookup error gives 1401.
                AppConfigManager.observeAppInfo(AppIdUtils.composeAppId(data.appId, data.vAppId, data.envVersion)).observeOn(AndroidSchedulers.mainThread()).subscribe({ appInfo ->
                    val title: String = if (appInfo.isGame) {
                        application.getString(AppResources.string.small_app_navigate_mini_game_title, appInfo.name)
                    } else {
                        application.getString(AppResources.string.small_app_navigate_mini_program_title, appInfo.name)
                    }
                    // The first lambda runs on confirm and the second on cancel (1400), so the
                    // callback fires only after the user chooses.
                    container.showModal(ModalBean(title = title, confirmText = application.getString(AppResources.string.small_app_allow)), {
                        val uri = Uri.parse(SmallAppRouter.buildAppletUri(data.path
                                        ?: "", AppIdUtils.composeAppId(data.appId, data.vAppId, data.envVersion), appInfo.isGame)).buildUpon()
                        if (data.extraData != null) {
                            // The JSON object is serialized into one query value, which
                            // Uri.Builder percent-encodes.
                            uri.appendQueryParameter("__extraData", data.extraData!!.toJSONString())
                        }
                        uri.appendQueryParameter("__refererId", this.appInfo.clientID)
                        Router.getGlobal().withContext(context.getHostActivity()).open(uri.build().toString())
                        monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callback)
                    }, {
                        monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1400, "canceled by user"), callback)
                    })
                }, {
                    monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1401, "can not get appInfo, appId: ${data.appId}"), callback)
                }).addTo(subscriptions)
            }
            "internal.navigateToSmallApp" -> {
                val p = BridgeArgs.parseTypedArg(method, params, callback, monitor, NavigateToSmallAppBean::class.java) ?: return
                // A blank id is reported as a missing param; virtualId may be null.
                if (TextUtils.isEmpty(p.id)) {
                    BridgeArgs.reportMissingParams(method, callback, monitor, "id")
                    return
                }
                // Check current small app
                if (p.id == appInfo.appId && p.virtualId == appInfo.vAppId) {
                    monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1402, "can not navigate self"), callback)
                    return
                }
                // The game flag is derived from the id alone, so no async app-info lookup is
                // needed here.
                val uri = SmallAppRouter.buildAppletUri(p.url ?: "", AppIdUtils.composeAppId(p.id, p.virtualId, p.envVersion), AppIdUtils.isBiligameAppId(p.id))
                var uriString: String
                // __refererId is added only together with extraData; without extraData the built
                // URI is used unchanged and carries no referer.
                if (p.extraData != null) {
                    val uriBuilder = Uri.parse(uri).buildUpon()
                    if (p.extraData != null) {
                        uriBuilder.appendQueryParameter("__extraData", p.extraData!!.toJSONString())
                    }
                    uriBuilder.appendQueryParameter("__refererId", this.appInfo.clientID)
                    uriString = uriBuilder.build().toString()
                } else {
                    uriString = uri
                }
                FastHybridManager.openUri(context, uriString)
                monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callback)
            }
            "internal.openSchema" -> {
                val data = BridgeArgs.parseJsonArg(method, params, callback, monitor) ?: return
                // A missing key yields null, which isEmpty treats like an empty string. Any
                // exception, including this one, logs a warning and reports schema as missing.
                val schema = try {
                    val s = data.getString("schema")
                    if (TextUtils.isEmpty(s)) {
                        throw IllegalArgumentException("schema can not be empty")
                    }
                    s
                } catch (e: Exception) {
                    BLog.w("fastHybrid", "invalid openSchema schema")
                    BridgeArgs.reportMissingParams(method, callback, monitor, "schema")
                    return
                }
                SmallAppRouter.openSchema(context, schema)
                monitor.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callback)
            }
            else -> {

            }
        }
    }

    @Keep
    data class NavigateToMiniProgramBean(var appId: String = "",
                                         var vAppId: String = "",
                                         var envVersion: String? = null,
                                         var path: String? = null,
                                         var extraData: JSONObject? = null)

    /**
     * url defaults to an empty string but JSON may set it to null, hence the ?: "" where it is
     * used.
     */
    @Keep
    data class NavigateToSmallAppBean(var id: String = "",
                                      var virtualId: String? = null,
                                      var envVersion: String? = null,
                                      var url: String? = "",
                                      var extraData: JSONObject? = null)
}
