/*
 * Lets a mini app set and read screen brightness and keep-screen-on for its own pages. The set
 * calls store the value in a field and also apply it on the main thread to every tracked page
 * container with the same clientID. The lifecycle subscription built at construction reapplies the
 * stored values whenever one of this app's PageContainers resumes, so pages opened or returned to
 * later pick them up. getScreenBrightness prefers the stored value over the system setting.
 * release stops the subscription.
 */
package com.bilibili.lib.fasthybrid.ability

import android.arch.lifecycle.Lifecycle
import android.provider.Settings
import android.view.WindowManager
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.container.PageContainer
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ScreenAbility(private val clientID: String,
                    lifecycleObservable: Observable<Runtime.RuntimeEvent>) : HybridAbility {
    /**
     * Runs on the main thread because window attributes are changed there. Each event pairs a weak
     * activity reference (first) with a lifecycle event (second).
     */
    private val lifecycleSubscription = ActivityTracker.lifecycleEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeLogged("screen_subs_page_event") {
                if (it.second == Lifecycle.Event.ON_RESUME) {
                    it.first.get()?.takeIf {
                        it is PageContainer
                    }?.let {
                        val pageContainer = it as PageContainer
                        val pageAbility = pageContainer.getHybridContext()
                        // Pages belonging to other mini apps share the tracker and are skipped
                        // here.
                        if (clientID == pageAbility?.getClientID()) {
                            val window = it.window
                            // Null means this ability has not set the value, so the window is left
                            // as it is.
                            screenBrightness?.let {
                                val lp = window.attributes
                                lp.screenBrightness = it
                                window.attributes = lp
                            }
                            keepScreenOn?.let {
                                if (it) {
                                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                } else {
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                }
                            }
                        }
                    }
                }
            }

    private val methodNames = arrayOf("setScreenBrightness", "setKeepScreenOn", "getScreenBrightness")
    override fun getMethodNames() = methodNames

    private var active = false

    override fun isEnabled(): Boolean {
        return active
    }

    /**
     * The last values accepted from JS, null until the first set call. They are read by the resume
     * handler and by getScreenBrightness.
     */
    private var screenBrightness: Float? = null
    private var keepScreenOn: Boolean? = null

    override fun invokeSync(methodName: String, jsonParams: String?, callbackId: String?, invoker: CallMonitor): String? {
        val application = BiliContext.getApplication()!!
        when (methodName) {
            "setScreenBrightness" -> {
                val params = BridgeArgs.parseJsonArg(methodName, jsonParams, callbackId, invoker)
                        ?: return null
                // A missing value defaults to 0.5. A null return means the helper has already
                // answered the caller, so this method stops.
                val value = BridgeArgs.readFastJsonParam(
                        params,
                        "value",
                        0.5f,
                        methodName,
                        callbackId,
                        invoker) ?: return null
                // Bounds are inclusive: 0 and 1 pass, but 1.2 is refused and nothing is stored.
                if (value < 0f || value > 1f) {
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "value")
                    return null
                }
                screenBrightness = value
                // The field was assigned just above and is only ever set to non-null values, so
                // the !! inside the posted block holds even if it runs later.
                MainThread2.runOnMainThreadOrPost {
                    ActivityTracker.getPageContainers(clientID).forEach {
                        it?.getHybridContext()?.getHostActivity()?.window?.apply {
                            val attr = attributes.apply {
                                screenBrightness = this@ScreenAbility.screenBrightness!!
                            }
                            attributes = attr
                        }
                    }
                }
            }
            "setKeepScreenOn" -> {
                val params = BridgeArgs.parseJsonArg(methodName, jsonParams, callbackId, invoker)
                        ?: return null
                // A missing keepScreenOn defaults to false, which clears the flag.
                val keep = BridgeArgs.readFastJsonParam(
                        params,
                        "keepScreenOn",
                        false,
                        methodName,
                        callbackId,
                        invoker) ?: return null
                keepScreenOn = keep
                MainThread2.runOnMainThreadOrPost {
                    ActivityTracker.getPageContainers(clientID).forEach {
                        it?.getHybridContext()?.getHostActivity()?.window?.apply {
                            if (keep) {
                                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            } else {
                                clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            }
                        }
                    }
                }
            }
            "getScreenBrightness" -> {
                // Once the app has set a value, that value is returned as is, even if the system
                // brightness differs.
                screenBrightness?.let {
                    invoker.onCallEnd(BridgeArgs.wrapResult(buildJsonObject { put("value", it) }), callbackId)
                    return null
                }

                //默认情况下亮度取值范围是 0-255
                val deviceValue = Settings.System.getInt(application.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                // The raw setting is scaled to the 0–1 range the setter uses, e.g. 128 / 255 ≈
                // 0.502.
                invoker.onCallEnd(BridgeArgs.wrapResult(buildJsonObject { put("value", deviceValue / 255.0f) }), callbackId)
                return null
            }
        }
        // Both set branches and any unknown method name end here with an empty success result; the
        // get branch has already returned.
        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), callbackId)
        return null
    }

    override fun release() {
        // Unsubscribing first stops resume events from reapplying settings after release.
        lifecycleSubscription.unsubscribe()
        super.release()
    }
}
