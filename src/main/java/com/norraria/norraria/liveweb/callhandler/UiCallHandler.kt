/*
 * Bridges page calls to a UiBehavior delegate for toasts, the loading indicator, input and select
 * panels, window height, the close button and page-finished events. handleMethod runs the base
 * class handling, then dispatches by name to a private handler that reads fields from the JSON
 * payload. Every delegate call except showToast is posted through HandlerFactory rather than made
 * directly. The loading indicator uses one shared hideLoadingTask that showLoading, hideLoading
 * and release cancel and reschedule, so at most one hide is pending.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.UiThread
import app.player.JsHost
import app.player.HandlerFactory
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import tv.danmaku.android.log.BLog

/**
 * 处理页面相关 UI 的桥接方法，包括 loading、toast 等.
 */
open class UiCallHandler<T : UiCallHandler.UiBehavior>(behavior: T) : LiveBridgeCallHandlerBase<T>(behavior) {

    interface UiBehavior : JsHost {
        fun showToast(msg: String, short: Boolean)

        @UiThread
        fun setLoadingVisible(visible: Boolean)

        @UiThread
        fun showInputPanel(
                placeholder: String,
                maxlength: Int,
                validateRules: List<ValidateRule>,
                callback: (String) -> Unit
        )

        @UiThread
        fun showSelectPanel(
                title: String,
                options: ArrayList<WheelPickerItem>,
                callback: (String) -> Unit
        )

        @UiThread
        fun resizeWindowHeight(height: String)

        @UiThread
        fun setCloseButtonVisible(visible: Boolean)

        @UiThread
        fun onPageFinished()
    }

    /**
     * Builds a new UiCallHandler on every createModule call, each sharing the one behavior passed
     * in.
     */
    class UiCallHandlerFactory(private val behavior: UiBehavior) : JsBridgeModuleFactory {
        override fun createModule(): JsBridgeModule {
            return UiCallHandler(behavior)
        }
    }

    /**
     * Each name listed here needs a matching branch in handleMethod. A name without a branch is
     * accepted and then ignored.
     */
    override fun getMethodNames(): Array<String> {
        return arrayOf("toast", "showLoading", "hideLoading", "inputPanel",
                "selectPanel", "resizeWindowHeight", "pageFinished", "controlCloseBtn")
    }

    /**
     * Kept as a single instance so showLoading, hideLoading and release can cancel the same
     * pending run; the isAlive check skips the delegate when the task fires while isAlive is
     * false.
     */
    private val hideLoadingTask = Runnable {
        if (isAlive) {
            delegate?.setLoadingVisible(false)
        }
    }

    override fun release() {
        // Drops a pending delayed hide before the base release runs.
        HandlerFactory.removeCallbacks(0, hideLoadingTask)
        super.release()
    }

    override fun handleMethod(method: String, jsonObject: JSONObject?, msg: String?) {
        super.handleMethod(method, jsonObject, msg)
        when (method) {
            "toast" -> showToast(jsonObject)
            "showLoading" -> showLoading(jsonObject)
            "hideLoading" -> hideLoading()
            "inputPanel" -> showInputPanel(jsonObject)
            "selectPanel" -> showSelectPanel(jsonObject)
            "resizeWindowHeight" -> this.resizeWindowHeight(jsonObject)
            "pageFinished" -> this.onPageFinished()
            "controlCloseBtn" -> controlCloseButton(jsonObject)
        }
    }

    private fun showToast(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }
        val type = jsonObject.getString("type")
        val msg = jsonObject.getString("msg")

        if (msg != null) {
            // Any type other than exactly "short", including a missing one, passes false.
            delegate?.showToast(msg, "short" == type)
        }
    }

    /**
     * 显示 loading
     * @param jsonObject H5 传递过来的数据
     * {time: number}：time 隐藏loading的时间，单位秒，jsonObject 为空时默认10秒
     */
    private fun showLoading(jsonObject: JSONObject?) {
        // Cancelling the earlier timer first makes a second showLoading restart the countdown
        // instead of being hidden at the first call's deadline.
        HandlerFactory.removeCallbacks(0, hideLoadingTask)
        HandlerFactory.post(0, Runnable { delegate?.setLoadingVisible(true) })
        // A null payload gives 10 seconds, but an object without "time" reads as 0 and queues the
        // hide with no delay; time 3 gives 3000 ms.
        val time = jsonObject?.getIntValue("time") ?: 10
        HandlerFactory.postDelayed(0, hideLoadingTask, time * 1000L)
    }

    private fun hideLoading() {
        // Removing and then posting the same task makes the hide run once, right away, instead of
        // also at the old deadline.
        HandlerFactory.removeCallbacks(0, hideLoadingTask)
        HandlerFactory.post(0, hideLoadingTask)
    }

    private fun showInputPanel(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }
        // A missing successCallbackId or maxlength reads as 0.
        val successCallbackId = jsonObject.getIntValue("successCallbackId")
        val placeholder = jsonObject.getString("placeholder") ?: ""
        val maxlength = jsonObject.getIntValue("maxlength")
        val validates = arrayListOf<ValidateRule>()
        try {
            val validateRules: JSONArray? = jsonObject.getJSONArray("validate")
            if (validateRules != null) {
                for (validateJson in validateRules) {
                    // A non-object entry throws here; rules added before it are kept and the panel
                    // still opens with them.
                    val v = validateJson as JSONObject
                    val reg = v.getString("reg") ?: ""
                    val msg = v.getString("msg") ?: ""
                    validates.add(ValidateRule(msg, reg))
                }
            }
        } catch (e: Exception) {
            BLog.d(getLogTag(), e.message.toString())
        }
        // Posted through HandlerFactory like the other @UiThread delegate calls.
        HandlerFactory.post(0, InputPanelTask(placeholder, maxlength, validates, successCallbackId, this))
    }

    private fun showSelectPanel(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }

        val successCallbackId = jsonObject.getIntValue("successCallbackId")
        val title = jsonObject.getString("title") ?: ""
        val options = arrayListOf<WheelPickerItem>()
        try {
            val array: JSONArray? = jsonObject.getJSONArray("options")
            if (array != null) {
                for (item in array) {
                    // As with validate rules, a non-object option stops the loop, keeps the
                    // options read so far and still opens the selector.
                    val v = item as JSONObject
                    val text = v.getString("text") ?: ""
                    val value = v.getString("value") ?: ""
                    options.add(WheelPickerItem(text, value))
                }
            }
        } catch (e: Exception) {
            BLog.d(getLogTag(), e.message.toString())
        }
        HandlerFactory.post(0, SelectPanelTask(title, options, successCallbackId, this))
    }

    private fun resizeWindowHeight(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }

        val height = jsonObject.getString("height")
        // The height string reaches the delegate unparsed; a missing height posts nothing.
        if (height != null) {
            HandlerFactory.post(0, Runnable { delegate?.resizeWindowHeight(height) })
        }
    }

    private fun onPageFinished() {
        HandlerFactory.post(0, Runnable { delegate?.onPageFinished() })
    }

    private fun controlCloseButton(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            BLog.w(getLogTag(), "setCloseButtonVisible, jsonObject is null")
        } else {
            // Only an explicit 1 shows the button; 0, a missing field or any other number hides
            // it.
            val show = jsonObject.getIntValue("show") == 1
            HandlerFactory.post(0, Runnable {
                delegate?.setCloseButtonVisible(show)
            })
        }
    }
}
