/*
 * Serves the showKeyboard, hideKeyboard and updateKeyboard bridge calls through invoke2 and hands
 * them to a lazily created GameKeyboardHandler. Each call answers the invoker through onCallEnd:
 * with the handler's own code and message on success, or with code 100 on failure. The ability
 * registers itself as the input view's callback, so typed input comes back through onKeyboardInput
 * and is delivered to the page. Release destroys the view held by the handler.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class KeyboardAbility(private val jsCallHandler: MessageReceiver) : HybridAbility, GameInputCallback {

    private var keyboardVisible = false
    /**
     * Because release reads this through the getter, releasing before any call creates a handler
     * only to destroy its null view.
     */
    private val keyboardHandlerLazy = lazy { GameKeyboardHandler() }
    private val keyboardHandler: GameKeyboardHandler
        get() = keyboardHandlerLazy.value

    override fun isEnabled() = keyboardVisible

    override fun isSyncOnly() = true

    private val methodNames = arrayOf(
        "showKeyboard",
        "hideKeyboard",
        "updateKeyboard"
    )

    override fun getMethodNames(): Array<String> {
        return methodNames
    }

    /**
     * This sync path does nothing and returns null for every method name.
     */
    override fun invokeSync(
        methodName: String,
        args: String?,
        callbackSign: String?,
        invoker: CallMonitor
    ): String? {
        return null
    }

    override fun invoke2(
        hybridContext: com.bilibili.lib.fasthybrid.container.HybridContext,
        methodName: String,
        args: String?,
        callbackSign: String?,
        invoker: CallMonitor
    ) {
        val activity = hybridContext.getHostActivity() as Activity
        val weakActivity = WeakReference(activity)

        // The invoker is held weakly, so if it has been collected the result is silently dropped.
        val methodRef = WeakReference(invoker)
        when (methodName) {
            "showKeyboard" -> {
                try {
                    // Any exception from parsing, building or showing falls into the catch below
                    // and is answered with code 100 and the exception message.
                    val inputViewBuilder = JSON.parseObject(args, GameInputViewBuilder::class.java)
                    // This makes keyboard input from the built view reach onKeyboardInput.
                    inputViewBuilder.callback = this@KeyboardAbility
                    // This is the activity's content FrameLayout, or null if the weak reference is
                    // already empty.
                    inputViewBuilder.rootView =
                        weakActivity.get()?.findViewById<FrameLayout>(android.R.id.content)
                    // If the activity is gone, this cast of null throws, and the catch answers
                    // with code 100.
                    val view = inputViewBuilder.build(weakActivity.get() as Context)

                    // On success the handler reports code 0 with "showKeyboard:ok", which is
                    // wrapped around an empty object.
                    keyboardHandler.show(view) {
                        methodRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                it.code, it.msg
                            ), callbackSign
                        )
                    }
                } catch (e: Exception) {
                    methodRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            100,
                            e.message ?: "fail showKeyboard"
                        ), callbackSign
                    )
                }
            }

            "hideKeyboard" -> {
                // Hiding only happens while the activity is still referenced; otherwise the call
                // fails with code 100 and a fixed message.
                if (weakActivity.get() != null) {
                    keyboardHandler.hide {
                        methodRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                it.code, it.msg
                            ), callbackSign
                        )
                    }
                } else {
                    methodRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            100,
                            "fail hideKeyboard"
                        ), callbackSign
                    )
                }
            }

            "updateKeyboard" -> {
                try {
                    // When parsing yields null, the branch returns without calling onCallEnd
                    // itself.
                    val jsonObject =
                        BridgeArgs.parseJsonArg(methodName, args, callbackSign, invoker) ?: return
                    // The cast throws if "value" is absent or not a string, and the catch answers
                    // with code 100.
                    val value = jsonObject.get("value") as String
                    keyboardHandler.update(value) {
                        methodRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                BridgeArgs.emptyObject,
                                it.code, it.msg
                            ), callbackSign
                        )
                    }
                } catch (e: Exception) {
                    methodRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            100,
                            e.message ?: "fail updateKeyboard"
                        ), callbackSign
                    )
                }
            }
        }
    }

    // Forwards keyboard input events from the native view to the JS side
    override fun onKeyboardInput(data: JSONObject) {
        // The JSON from the input view is passed on unchanged, with an empty string as the second
        // argument.
        jsCallHandler.deliverToPage(data, "")
    }

    override fun release() {
        super.release()
        // This runs after the parent release so that the input view is torn down last.
        keyboardHandler.destroy()
    }
}
