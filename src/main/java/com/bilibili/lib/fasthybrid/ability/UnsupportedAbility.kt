/*
 * Fallback ability under the name "unsupported" that answers every call with error code 101 and a
 * message naming the method, returning nothing synchronously.
 */
package com.bilibili.lib.fasthybrid.ability

import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor

object UnsupportedAbility : BaseAbility() {
    private val UNSUPPORTED_METHODS = arrayOf("unsupported")

    override fun getMethodNames() = UNSUPPORTED_METHODS
    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 101, "unsupported method call : $methodName"), callbackId)
        return null
    }
}
