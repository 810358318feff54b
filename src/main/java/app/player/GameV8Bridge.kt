/*
 * Connects a game's V8 engine to the native bridge by installing JavaScript globals whose
 * functions call back into Kotlin. The constructor fills the engine's global object, and
 * injectGlobals repeats the setup for the open data context, where callback ids get an od_ prefix.
 * Script calls reach callNative, which forwards them with the render to NativeBridge2.
 * attachPackage supplies the package info the inner bridge works with.
 */
package app.player

import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.NativeBridge2
import com.bilibili.lib.fasthybrid.runtime.game.render.GameV8WebView
import com.bilibili.lib.v8.JNIV8Function
import com.bilibili.lib.v8.JNIV8GenericObject
import com.bilibili.lib.v8.V8Engine
import tv.danmaku.android.log.BLog
import java.lang.ref.WeakReference

class GameV8Bridge(private var render: GameV8WebView?) {

    /**
     * Built from render at construction, so render must be non-null when the bridge is created
     * even though the property is nullable.
     */
    private val bridge = NativeBridge2(true, render!!.runtime)

    private var packageInfo: AppPackageInfo? = null
    private val smallAppObject: JNIV8GenericObject

    /**
     * The handlers keep only weak references to the render and to this bridge, so the JavaScript
     * functions do not keep them alive. Once either one is collected, a call returns null.
     */
    init {
        val engine = render!!.v8Engine

        engine.globalObject.setV8Field(
            "bl", JNIV8GenericObject.Create(engine as V8Engine)
        )

        JNIV8GenericObject.Create(engine as V8Engine).apply {
            engine.globalObject.setV8Field("App", this)
        }

        smallAppObject = JNIV8GenericObject.Create(engine as V8Engine)
        engine.globalObject.setV8Field("__SmallApp", smallAppObject)

        smallAppObject.setV8Field(
            "postMessage",
            JNIV8Function.Create(
                engine as V8Engine, PostMessageHandler(WeakReference(render!!))
            )
        )

        smallAppObject.setV8Field(
            "callNative",
            JNIV8Function.Create(
                engine as V8Engine,
                CallNativeHandler(WeakReference(this), false),
            )
        )
    }

    /**
     * Only callNative is installed here, not postMessage. Its handler is created with openData
     * set, so callback ids from this context are prefixed.
     */
    fun injectGlobals() {
        val engine = render!!.v8Engine

        engine.jsBridge.dataContext.setV8Field(
            "bl", JNIV8GenericObject.Create(engine as V8Engine)
        )

        JNIV8GenericObject.Create(engine as V8Engine).apply {
            engine.jsBridge.dataContext.setV8Field("App", this)
        }

        JNIV8GenericObject.Create(engine as V8Engine).apply {
            engine.jsBridge.dataContext.setV8Field("__SmallApp", this)
            setV8Field(
                "callNative",
                JNIV8Function.Create(
                    engine as V8Engine, CallNativeHandler(WeakReference(this@GameV8Bridge), true)
                )
            )
        }
    }

    class PostMessageHandler(
        private val renderRef: WeakReference<GameV8WebView>
    ) : JNIV8Function.Handler {

        /**
         * Expects two arguments, each converted with toString. A missing argument throws inside
         * the try and is reported, logged and answered with null; otherwise the result of
         * render.postMessage is returned.
         */
        override fun Callback(any: Any, arrayOfAnys: Array<out Any>): Any? {
            return renderRef.get()?.let { render ->
                try {
                    render.postMessage(arrayOfAnys[0].toString(), arrayOfAnys[1].toString())
                } catch (ex: Exception) {
                    ErrorReporter2.report(ex)
                    BLog.w("GameV8JsBridge", "invalid call __SmallApp.postMessage $ex")
                    null
                }
            }
        }
    }

    class CallNativeHandler(
        private val bridgeRef: WeakReference<GameV8Bridge>,
        private val openData: Boolean
    ) : JNIV8Function.Handler {

        override fun Callback(any: Any, arrayOfAnys: Array<out Any>): Any? {
            return bridgeRef.get()?.let { bridge ->
                try {
                    // The when result leaves the let directly, so the trailing null is returned
                    // only after an exception. Example: from the data context, callNative("m",
                    // "{}", "7") forwards cbid "od_7". With two arguments cbid is null, and with
                    // one both data and cbid are null.
                    return@let when (arrayOfAnys.size) {
                        // Callbacks coming from the open data context carry the "od_" prefix
                        3 -> bridge.callNative(
                            arrayOfAnys[0].toString(),
                            arrayOfAnys[1].toString(),
                            if (openData) "od_" + arrayOfAnys[2].toString() else arrayOfAnys[2].toString()
                        )

                        2 -> bridge.callNative(arrayOfAnys[0].toString(), arrayOfAnys[1].toString(), null)
                        1 -> bridge.callNative(arrayOfAnys[0].toString(), null, null)
                        else -> throw IllegalArgumentException("incorrect callNative method count: ${arrayOfAnys.size} ${arrayOfAnys.getOrNull(0)}")
                    }
                } catch (ex: Exception) {
                    ErrorReporter2.report(ex)
                    BLog.w("GameV8JsBridge", "invalid call __SmallApp.callNative $ex")
                }
                null
            }
        }
    }

    /**
     * After this the render reference is gone, so callNative and injectGlobals must not be called
     * again.
     */
    fun release() {
        bridge.destroy()
        render = null
    }

    companion object {

    }

    /**
     * Passes the render as the target of NativeBridge2.invoke3 and returns its string result to
     * the calling handler.
     */
    fun callNative(methodName: String, data: String?, cbid: String?): String? {
        return bridge.invoke3(
            methodName, data, cbid, render!!
        )
    }

    /**
     * Keeps the package info and passes it to both the inner bridge's loadPackage and
     * setPackageInfo.
     */
    fun attachPackage(packageInfo: AppPackageInfo) {
        this.packageInfo = packageInfo
        bridge.bridge.loadPackage(packageInfo)
        bridge.setPackageInfo(packageInfo)
    }
}
