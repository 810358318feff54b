/*
 * Bridge ability that lets a game page create, show, hide and destroy two kinds of native button:
 * an open-setting button and a user-info button. invokeSync finds the current page container and
 * its hybrid context, checks the arguments, and then dispatches on the method name to the button
 * layout of the GameHybridContext. A create call returns the new button's id. Each later tap on
 * that button pushes a system event message to the page through jsCoreCallHandler. Every handled
 * branch returns a wrapped result string, and unrecognised method names return null.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.container.GameHybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver

class GameButtonAbility(
    private val fs: PackageFileManager,
    private val appInfo: AppInfo,
    private val jsCoreCallHandler: MessageReceiver
) : HybridAbility {

    /**
     * Values written into the "event" field of tap messages, so the page can tell which kind of
     * button was tapped.
     */
    companion object {
        const val BUILT_EVENT_OPENSETTING_ONTAP = "openSettingButtonOnTap"
        const val BUILT_EVENT_USERINFO_ONTAP = "userInfoButtonOnTap"
    }

    private var enabled = false
    /**
     * Reported by getMethodNames; invokeSync has a branch for each of these eight names.
     */
    private val supportedMethods = arrayOf(
        "createOpenSettingButton",
        "showOpenSettingButton",
        "hideOpenSettingButton",
        "destroyOpenSettingButton",
        "createUserInfoButton",
        "showUserInfoButton",
        "hideUserInfoButton",
        "destroyUserInfoButton"
    )

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun invokeSync(
        methodName: String,
        argsJson: String?,
        extraArg: String?,
        invoker: CallMonitor
    ): String? {
        // Without a current page container or its hybrid context there is nowhere to host buttons,
        // so the call ends with code 401 and an empty message.
        val page = ActivityTracker.getCurrentPageContainer() ?: return BridgeArgs.wrapResult(
            BridgeArgs.emptyObject, 401, "")
            .toString()
        val hostContext = page.hybridContext ?: return BridgeArgs.wrapResult(BridgeArgs.emptyObject, 401, "").toString()
        // jsonArgs only serves as a gate here: a null from parseJsonArg returns the
        // invalid-argument result, and each branch below parses argsJson again itself.
        val jsonArgs = BridgeArgs.parseJsonArg(methodName, argsJson, extraArg, null) ?: return BridgeArgs.invalidArgResult(
            methodName, argsJson).toString()

        when (methodName) {
            "createOpenSettingButton" -> {
                return try {
                    // A parse failure here, or a failed cast of hostContext below, is caught by
                    // the surrounding try and mapped to code 100.
                    val buttonBean = JSON.parseObject(argsJson, GameButtonBean::class.java)
                    // Only the text and image types are accepted; any other type returns code 103
                    // before the layout is touched.
                    if (buttonBean.type !in listOf(GameButtonBean.TEXT_TYPE, GameButtonBean.IMAGE_TYPE)) {
                        return BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            103,
                            "invalid params"
                        ).toString()
                    }
                    // The "open_setting" tag is passed with the bean. The trailing lambda receives
                    // a tap result and forwards its id, code, msg and data to the page.
                    val buttonId =
                        (hostContext as GameHybridContext).buttonLayout?.createButton(
                            hostContext,
                            buttonBean,
                            "open_setting",
                            appInfo,
                            fs
                        ) {
                            // The message carries type "system" and the event name, then copies
                            // the tap result's fields. A null data becomes an empty object, so the
                            // "data" field is never null.
                            val message = JSONObject()
                            message.put("type", "system")
                            message.put("event", BUILT_EVENT_OPENSETTING_ONTAP)
                            message.put("id", it.id)
                            message.put("code", it.code)
                            message.put("msg", it.msg)
                            message.put("data", it.data ?: BridgeArgs.emptyObject)
                            jsCoreCallHandler.deliverToPage(message, "")
                        }
                    // The result payload is built with org.json's JSONObject, unlike the fastjson
                    // object used for tap messages; the code is 0.
                    BridgeArgs.wrapResult(org.json.JSONObject().put("id", buttonId), 0, "create button:ok").toString()
                } catch (exception: Exception) {
                    // Any exception thrown in this branch, from parsing, casting or the layout,
                    // yields code 100 with a failure message.
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "create button:failed").toString()
                }
            }
            "createUserInfoButton" -> {
                return try {
                    // Same flow as the open-setting branch; it differs only in the "get_user_info"
                    // tag and the event name sent on tap.
                    val buttonBean = JSON.parseObject(argsJson, GameButtonBean::class.java)
                    if (buttonBean.type !in listOf(GameButtonBean.TEXT_TYPE, GameButtonBean.IMAGE_TYPE)) {
                        return BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            103,
                            "invalid params"
                        ).toString()
                    }
                    val buttonId =
                        (hostContext as GameHybridContext).buttonLayout?.createButton(
                            hostContext,
                            buttonBean,
                            "get_user_info",
                            appInfo,
                            fs
                        ) {
                            val message = JSONObject()
                            message.put("type", "system")
                            message.put("event", BUILT_EVENT_USERINFO_ONTAP)
                            message.put("id", it.id)
                            message.put("code", it.code)
                            message.put("msg", it.msg)
                            message.put("data", it.data ?: BridgeArgs.emptyObject)
                            jsCoreCallHandler.deliverToPage(message, "")
                        }
                    BridgeArgs.wrapResult(org.json.JSONObject().put("id", buttonId), 0, "create button:ok").toString()
                } catch (exception: Exception) {
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "create button:failed").toString()
                }
            }
            "showOpenSettingButton", "showUserInfoButton" -> {
                return try {
                    // Both button kinds share this branch. The id is expected to be the one
                    // returned by a create call, and is passed to the layout as read.
                    val buttonId = JSONObject.parseObject(argsJson).getString("id")
                    val buttonResult = (hostContext as GameHybridContext).buttonLayout?.showButton(buttonId)
                    // A null result here means the context has no buttonLayout. Otherwise the
                    // layout's own code and message pass straight through.
                    if (buttonResult == null) {
                        BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "show button:failed").toString()
                    } else {
                        BridgeArgs.wrapResult(BridgeArgs.emptyObject, buttonResult.code, buttonResult.msg).toString()
                    }
                } catch (exception: Exception) {
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "show button:failed").toString()
                }
            }
            "hideOpenSettingButton", "hideUserInfoButton" -> {
                return try {
                    val buttonId = JSONObject.parseObject(argsJson).getString("id")
                    // Mirrors the show branch, calling hideButton; a missing layout yields code
                    // 100.
                    val buttonResult = (hostContext as GameHybridContext).buttonLayout?.hideButton(buttonId)
                    if (buttonResult == null) {
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            100,
                            "hide button:failed"
                        ).toString()
                    } else {
                        BridgeArgs.wrapResult(BridgeArgs.emptyObject, buttonResult.code, buttonResult.msg).toString()
                    }
                } catch (exception: Exception) {
                    BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "hide button:failed").toString()
                }
            }
            "destroyOpenSettingButton", "destroyUserInfoButton" -> {
                return try {
                    val buttonId = JSONObject.parseObject(argsJson).getString("id")
                    // Mirrors the show branch, calling destroyButton; a missing layout or any
                    // exception yields code 100.
                    val buttonResult = (hostContext as GameHybridContext).buttonLayout?.destroyButton(buttonId)
                    if (buttonResult == null) {
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            100,
                            "destroy button:failed"
                        ).toString()
                    } else {
                        BridgeArgs.wrapResult(BridgeArgs.emptyObject, buttonResult.code, buttonResult.msg).toString()
                    }
                } catch (exception: Exception) {
                    BridgeArgs.wrapResult(
                        BridgeArgs.emptyObject,
                        100,
                        "destroy button:failed"
                    ).toString()
                }
            }
        }
        // Reached only for method names that none of the branches above handle.
        return null
    }
}
