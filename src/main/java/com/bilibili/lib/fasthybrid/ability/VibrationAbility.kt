/*
 * Vibrates the device for JS calls: vibrateShort runs for 15 ms and vibrateLong for 400 ms.
 */
package com.bilibili.lib.fasthybrid.ability

import android.content.Context
import android.os.Vibrator
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor

/**
 * methods:
 * - vibrateShort
 * - vibrateLong
 */
object VibrationAbility : BaseAbility() {
    private val vibrator: Vibrator
    private val methodNames: Array<String>

    init {
        // Runs once when the object is first used, so the application context must already exist.
        val application = BiliContext.getApplication()!!
        vibrator = application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        methodNames = arrayOf("vibrateShort", "vibrateLong")
    }

    override fun getMethodNames() = methodNames

    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        when (methodName) {
            "vibrateShort" -> vibrator.vibrate(15)
            "vibrateLong" -> vibrator.vibrate(400)
        }
        // Every call is answered with an empty success result, including method names that do not
        // match.
        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
        return null
    }
}
