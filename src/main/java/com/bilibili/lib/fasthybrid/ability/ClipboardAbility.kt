package com.bilibili.lib.fasthybrid.ability

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONObject

/**
 * methods:
 * - setClipboardData: puts {data} on the clipboard
 * - getClipboardData: answers {data} with the clipboard's text ("" when empty)
 */
object ClipboardAbility : BaseAbility() {
    private val methodNames = arrayOf("setClipboardData", "getClipboardData")

    override fun getMethodNames() = methodNames

    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        val clipboard = BiliContext.getApplication()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        MainThread2.runOnMainThreadOrPost {
            when (methodName) {
                "setClipboardData" -> {
                    val args = BridgeArgs.parseJsonArg(methodName, jsonParams, callbackId, invoker) ?: return@runOnMainThreadOrPost
                    val data = args.optString("data", null)
                    if (data == null) {
                        BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "data")
                        return@runOnMainThreadOrPost
                    }
                    clipboard.primaryClip = ClipData.newPlainText("smallapp", data)
                    invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
                }
                else -> {
                    val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString() ?: ""
                    invoker.onCallEnd(BridgeArgs.wrapResult(JSONObject().put("data", text)), callbackId)
                }
            }
        }
        return null
    }
}
