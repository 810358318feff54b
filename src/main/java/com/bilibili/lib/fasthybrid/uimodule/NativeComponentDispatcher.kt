package com.bilibili.lib.fasthybrid.uimodule

import android.net.Uri
import app.player.ErrorReporter2
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.biz.follow.FollowManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.HybridContextHolder
import com.bilibili.lib.fasthybrid.uimodule.bean.DataPickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.FollowOption
import com.bilibili.lib.fasthybrid.uimodule.bean.MultiPickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.PickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.RegionPickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.SinglePickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.TimePickerOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WebViewOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetActionOriginal
import com.bilibili.lib.fasthybrid.uimodule.widget.WidgetActionHandler
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.PickerActionHandler
import com.bilibili.lib.fasthybrid.uimodule.widget.text.TextWidget
import com.bilibili.lib.fasthybrid.uimodule.widget.webview.WebViewController
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

/**
 * Parses native component events and dispatches them to the matching widget of the hybrid context.
 */
class NativeComponentDispatcher {

    companion object {
        /**
         * Each anonymous TypeReference subclass keeps the generic argument, so fastjson builds the
         * typed options inside WidgetActionOriginal. They live in the companion, so each is
         * created once.
         */
        private val textOptionType =
            object : com.alibaba.fastjson.TypeReference<WidgetActionOriginal<TextOption>>() {}

        private val singlePickerOptionType =
            object : TypeReference<WidgetActionOriginal<SinglePickerOption>>() {}
        private val multiPickerOptionType =
            object : TypeReference<WidgetActionOriginal<MultiPickerOption>>() {}
        private val timePickerOptionType =
            object : TypeReference<WidgetActionOriginal<TimePickerOption>>() {}
        private val dataPickerOptionType =
            object : TypeReference<WidgetActionOriginal<DataPickerOption>>() {}
        private val regionPickerOptionType =
            object : TypeReference<WidgetActionOriginal<RegionPickerOption>>() {}

        private val followOptionType =
            object : TypeReference<WidgetActionOriginal<FollowOption>>() {}

        private val webViewOptionType =
            object : TypeReference<WidgetActionOriginal<WebViewOption>>() {}
    }

    /**
     * The name and picker mode are read from jsonObject, but the typed action is parsed from
     * originalDataJson. Both must describe the same event.
     */
    fun onEvent(
        originalDataJson: String,
        jsonObject: JSONObject,
        packageInfo: AppPackageInfo,
        callHandler: HybridContextHolder,
        eventCallback: (Any) -> Unit
    ) {
        // A missing name is logged and the event is dropped, with no callback and no exception.
        val name = try {
            jsonObject.getString("name")
        } catch (e: Exception) {
            BLog.w("fastHybrid", "component dispatch can not get name")
            return
        }

        // An unknown name throws IllegalArgumentException to the caller, unlike a missing name,
        // which returns quietly.
        val action = when (name) {
            // follow option
            "follow" -> {
                val follow = JSON.parseObject(originalDataJson, followOptionType)
                // When toNotNull() gives null, the event is dropped and eventCallback is never
                // invoked. The same holds for every parse below.
                follow.toNotNull() ?: return
            }
            // textarea option
            "textarea" -> {
                val text = JSON.parseObject(originalDataJson, textOptionType)
                text.toNotNull() ?: return
            }
            // picker option
            "picker" -> {
                // a failed lookup leaves Unit as mode, which ends in the unsupported mode branch
                val mode = try {
                    // A null result here returns from onEvent, not just from the try block.
                    val optJson = jsonObject.getJSONObject("options") ?: return
                    optJson.getString("mode") ?: return
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                    BLog.d("fastHybrid", "picker get mode fail msg: ${e.message}")
                }
                // An unmatched mode throws IllegalArgumentException rather than dropping the
                // event.
                val picker = when (mode) {
                    PickerOption.MODE_SINGLE -> {
                        val sp =
                            JSON.parseObject(originalDataJson, singlePickerOptionType)
                        sp.toNotNull() ?: return
                    }
                    PickerOption.MODE_MULTI -> {
                        val mp =
                            JSON.parseObject(originalDataJson, multiPickerOptionType)
                        mp.toNotNull() ?: return
                    }
                    PickerOption.MODE_TIME -> {
                        val mp =
                            JSON.parseObject(originalDataJson, timePickerOptionType)
                        mp.toNotNull() ?: return
                    }
                    PickerOption.MODE_DATE -> {
                        val mp =
                            JSON.parseObject(originalDataJson, dataPickerOptionType)
                        mp.toNotNull() ?: return
                    }
                    PickerOption.MODE_REGION -> {
                        val mp =
                            JSON.parseObject(originalDataJson, regionPickerOptionType)
                        mp.toNotNull() ?: return
                    }
                    else -> {
                        BLog.w("fastHybrid", "unsupported picker mode: $mode")
                        throw IllegalArgumentException("unsupported picker mode: $mode")
                    }
                }
                picker
            }
            // input option
            "input" -> {
                // Input shares TextOption parsing with textarea; only handleAction treats them
                // differently.
                val text = JSON.parseObject(originalDataJson, textOptionType)
                text.toNotNull() ?: return
            }
            // webview option
            "webview" -> {
                val webView = JSON.parseObject(originalDataJson, webViewOptionType)
                webView.toNotNull() ?: return
            }
            else -> {
                BLog.w("fastHybrid", "unsupported event name: $name")
                throw IllegalArgumentException("unsupported event name: $name")
            }
        }
        val context = callHandler.hybridContext
        // A missing context is only logged here, and dispatch still goes through runWithContext.
        if (context == null) {
            BLog.w("fastHybrid", "call native-component but can not get the context for webview")
        }
        callHandler.runWithContext {
            // The context is wrapped weakly, so handleAction rechecks it before use.
            handleAction(ActionBundle(WeakReference(it), action, eventCallback, packageInfo))
        }
    }

    private fun handleAction(actionBundle: ActionBundle) {
        val action = actionBundle.action
        val hybridContext = actionBundle.hybridContextRef.get()

        // When the context is gone, the event is reported and dropped without calling
        // eventCallback.
        if (hybridContext == null) {
            SmallAppReporter.reportEvent(
                "communication",
                "nativeComponent",
                actionBundle.packageInfo.appInfo.clientID,
                "dispatch ui event but context is null",
                msg = arrayOf("component", actionBundle.action.name, "type", actionBundle.action.type, "pageUrl", actionBundle.hybridContextRef.get()?.pageUrl ?: "")
            )
            return
        }
        // handleAction has no else branch. onEvent has already thrown for any other name.
        when (action.name) {
            "picker" -> {
                val pickerActionHandler = hybridContext.pickerViewLayer
                // Without a picker handler, the action is ignored.
                if (pickerActionHandler != null) {
                    // A destroy action passes only the id to setPickerMode and shows nothing.
                    if (action.destroy) {
                        pickerActionHandler.setPickerMode(action.id)
                    } else {
                        pickerActionHandler.showPicker(
                            action.toTyped(),
                            eventCallback = actionBundle.eventCallback
                        )
                    }
                }
            }
            "textarea" -> {
                val widgetActionHandler = hybridContext.patchWidget
                widgetActionHandler?.handleAction(
                    hybridContext,
                    action,
                    actionBundle.eventCallback
                )
            }
            "input" -> {
                // Conversion runs before the destroy check, so destroy actions are converted too.
                val textAction = action.toTyped<TextOption>()
                val textWidget = hybridContext.inputWidget
                if (textWidget != null) {
                    if (action.destroy) {
                        textWidget.hide()
                    } else {
                        val option = textAction.options
                        // A non-destroy action with show false does nothing.
                        if (option.show) {
                            textWidget.focusInput(
                                hybridContext,
                                action.toTyped(),
                                actionBundle.eventCallback
                            )
                        }
                    }
                }
            }
            "webview" -> {
                val webViewController = hybridContext.webViewLayoutView
                if (webViewController != null) {
                    if (action.destroy) {
                        webViewController.detach()
                    } else {
                        // Every failure here, including an empty or malformed src, is reported
                        // through SmallAppReporter and not rethrown.
                        try {
                            val option = action.toTyped<WebViewOption>().options
                            val src = option.src
                            if (src.isEmpty()) {
                                throw IllegalArgumentException("webview component src is empty")
                            }
                            val uri = Uri.parse(src)
                            if (!uri.isHierarchical) {
                                throw IllegalArgumentException("webview component src is invalid : $src")
                            }
                            // Attach happens only once. Later actions on an attached controller
                            // just update src.
                            if (!webViewController.isAttached()) {
                                webViewController.attach(
                                    actionBundle.action.toTyped(),
                                    hybridContext,
                                    actionBundle.packageInfo,
                                    actionBundle.eventCallback
                                )
                            } else {
                                // The same src is only logged; src is still reassigned below.
                                if (webViewController.src == src) {
                                    BLog.d("fastHybrid", "webview component src is same to current : ${webViewController.src}")
                                }
                            }
                            webViewController.src = src
                        } catch (e: Exception) {
                            SmallAppReporter.reportEvent(
                                "communication",
                                "nativeComponent",
                                actionBundle.packageInfo.appInfo.clientID,
                                e.message,
                                msg = arrayOf("component", actionBundle.action.name, "type", actionBundle.action.type, "pageUrl", actionBundle.hybridContextRef.get()?.pageUrl ?: "")
                            )
                        }
                    }
                }
            }
            "follow" -> {
                val followAction = action.toTyped<FollowOption>()
                // Throws if the application has not been set in BiliContext.
                val context = BiliContext.application!!
                val appInfo = hybridContext.appInfo
                // The context must be a HybridContext, or the cast throws ClassCastException.
                FollowManager.getInstance(hybridContext.clientID).follow(
                    hybridContext as HybridContext, followAction.options.follow,
                    context.getString(AppResources.string.small_app_follow_upper_tips, appInfo.name, appInfo.nickName), {
                        // Here follow is true only when the value is 1; any other value reports
                        // false.
                        actionBundle.eventCallback.invoke(
                            JSONObject(
                                mapOf(
                                    "type" to action.type,
                                    "name" to action.name,
                                    "id" to action.id,
                                    "event" to mapOf("type" to "status", "detail" to mapOf("follow" to (it == 1)))
                                )
                            )
                        )
                    }, { succeed: Boolean ->
                        actionBundle.eventCallback.invoke(
                            JSONObject(
                                mapOf(
                                    "type" to action.type,
                                    "name" to action.name,
                                    "id" to action.id,
                                    "event" to mapOf("type" to "status", "detail" to mapOf("follow" to succeed))
                                )
                            )
                        )
                    })
            }
        }
    }
}
