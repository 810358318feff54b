package com.bilibili.lib.fasthybrid.ability

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import org.json.JSONObject

/**
 * methods:
 * - getNetworkType: {networkType}: wifi, 2g, 3g, 4g, none or unknown
 * - onNetworkStatusChange: from then on each change of the connection goes to the app as the
 *   event {type: "network", event: "change", data: {isConnected, networkType}}
 */
class NetworkAbility(private val bridge: MessageReceiver) : BaseAbility() {
    private val methodNames = arrayOf("getNetworkType", "onNetworkStatusChange")
    private var receiver: BroadcastReceiver? = null

    override fun getMethodNames() = methodNames

    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        val context = BiliContext.getApplication()!!
        if (methodName == "getNetworkType") {
            invoker.onCallEnd(BridgeArgs.wrapResult(JSONObject().put("networkType", networkType(context))), callbackId)
            return null
        }
        synchronized(this) {
            if (receiver == null) {
                receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        val type = networkType(context)
                        bridge.deliverToPage(JSONObject().put("type", "network").put("event", "change")
                                .put("data", JSONObject().put("isConnected", type != "none").put("networkType", type)), "")
                    }
                }
                context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
        return null
    }

    override fun release() {
        super.release()
        synchronized(this) {
            receiver?.let { BiliContext.getApplication()?.unregisterReceiver(it) }
            receiver = null
        }
    }

    private fun networkType(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info == null || !info.isConnected) {
            return "none"
        }
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            return "wifi"
        }
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_0 -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            else -> "unknown"
        }
    }
}
