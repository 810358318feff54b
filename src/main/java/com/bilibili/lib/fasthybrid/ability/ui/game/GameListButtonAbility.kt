package com.bilibili.lib.fasthybrid.ability.ui.game

import android.content.SharedPreferences
import android.text.TextUtils
import com.bilibili.base.BiliContext
import com.bilibili.base.UiThreadUtil
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.container.DebugContainer
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import org.json.JSONObject

/**
 * Bridge ability for "showGameListButton" and "closeGameListButton". Both need a current page
 * whose container has a dev UI container, and both return a result string straight away.
 */
class GameListButtonAbility(private val appInfo: AppInfo) : HybridAbility {

    private var gameListShown = false

    private val supportedMethods = arrayOf(
        "showGameListButton",
        "closeGameListButton"
    )

    /**
     * Per-app cached recommend config, stored under the "GameRecommend" prefs and keyed by the
     * app's clientID.
     */
    val sp: SharedPreferences by lazy {
        BiliContext.application!!.getSmallAppPrefs("GameRecommend")
    }

    override fun isEnabled(): Boolean {
        return gameListShown
    }

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun invokeSync(
        methodName: String,
        arg: String?,
        callbackId: String?,
        invoker: CallMonitor
    ): String? {

        // No current page container gives a 401 with an empty object.
        val context: HybridContext? = ActivityTracker.getCurrentPageContainer()?.hybridContext
        if (context == null) {
            return BridgeArgs.wrapResult(
                BridgeArgs.emptyObject,
                401,
                ""
            ).toString()
        }
        // The hybrid context is cast to DebugContainer. A null devUIContainer gives the same 401
        // as having no page.
        val hostContainer = (context as DebugContainer).devUIContainer ?: return BridgeArgs.wrapResult(
            BridgeArgs.emptyObject,
            401,
            ""
        ).toString()

        when(methodName) {
            "showGameListButton" -> {
                val args: JSONObject
                // A null or empty arg becomes an empty object. Malformed JSON returns the
                // invalid-arg result before anything is shown.
                if (TextUtils.isEmpty(arg)) {
                    args = JSONObject()
                } else {
                    try {
                        args = JSONObject(arg)
                    } catch (e: Exception) {
                        return BridgeArgs.invalidArgResult(methodName, arg)
                            .toString()
                    }
                }

                UiThreadUtil.runOnUiThread {
                    GameRecommendManager.show(appInfo, context, args, hostContainer) { }
                }
                // Code 100 when this app has no cached config or an empty one. The show call has
                // already been posted either way.
                val jsonConfig = sp.getString(appInfo.clientID, "")
                if (jsonConfig.isNullOrEmpty()) {
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "can not find game recommend list").toString()
                }
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 0, "show game jump button:ok").toString()
            }
            "closeGameListButton" -> {
                UiThreadUtil.runOnUiThread {
                    GameRecommendManager.hide(context, hostContainer) { }
                }

                // The result depends only on whether a button is registered for this context's
                // token. The hide is requested regardless.
                if (GameRecommendManager.recommendButtons[context.token] == null) {
                    return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "can not find this button").toString()
                }
                return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 0, "hide game jump button:ok").toString()
            }
        }
        // Method names not handled above return null.
        return null
    }
}
