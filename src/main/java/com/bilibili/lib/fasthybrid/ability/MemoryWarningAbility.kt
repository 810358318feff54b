package com.bilibili.lib.fasthybrid.ability

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import app.ImagePipelineManager
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.runtime.memory.MemoryManager
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import tv.danmaku.android.log.BLog

/**
 * Forwards system trim-memory callbacks to the page as onMemoryWarning events.
 */
class MemoryWarningAbility(private val jsCoreCallHandler: MessageReceiver) : HybridAbility {

    private var enabled = false

    override fun getMethodNames(): Array<String> = arrayOf(
        "onMemoryWarning"
    )

    private val memoryCallbacks = object : ComponentCallbacks2 {
        override fun onLowMemory() {

        }

        override fun onConfigurationChanged(newConfig: Configuration?) {

        }

        // Every trim level, mild or severe, clears the image pipeline and forwards the raw level
        // unchanged to both the page and MemoryManager.
        override fun onTrimMemory(level: Int) {
            BLog.d("fastHybrid", "onTrimMemory : $level")

            ImagePipelineManager.getInstance().clear()

            jsCoreCallHandler.deliverToPage(buildJsonObject {
                put("type", "system")
                put("event", "onMemoryWarning")
                put("level", level)
            },"")

            MemoryManager.onMemoryWarning(level)
        }
    }

    init {
        // Registration happens on construction. Until release unregisters it, the application
        // holds this callback and, through it, jsCoreCallHandler.
        BiliContext.application!!.registerComponentCallbacks(memoryCallbacks)
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun invokeSync(methodName: String, params: String?, jsName: String?, invoker: CallMonitor): String? {
        return null
    }

    override fun release() {
        setEnabled(true)
        BiliContext.application!!.unregisterComponentCallbacks(memoryCallbacks)
        super.release()
    }

    override fun invoke2(
        hybridContext: HybridContext,
        methodName: String,
        params: String?,
        jsName: String?,
        invoker: CallMonitor
    ) {
        // Calls from JS do nothing here. Warnings reach the page only through the trim callback
        // above.
        super.invoke2(hybridContext, methodName, params, jsName, invoker)
    }

}
