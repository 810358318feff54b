/*
 * Sets a preferred frame rate on a game's renderer. invokeSync parses the JSON arguments, reads a
 * positive "fps", wraps it in RenderFlags and passes it to the render's updateFlags. Results are
 * returned synchronously as strings rather than through the invoker, and success is a fixed JSON
 * body with code 0.
 */
package com.bilibili.lib.fasthybrid.ability.game

import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.game.GameRuntime
import com.bilibili.lib.fasthybrid.runtime.game.render.RenderFlags

class FrameRateAbility(private val gameRuntime: GameRuntime?) : HybridAbility {
    private val supportedMethods = arrayOf("setPreferredFramesPerSecond")
    private var active = false

    override fun invokeSync(methodName: String, args: String?, callbackSig: String?, invoker: CallMonitor): String? {
        // A null invoker is passed, and a parse failure is returned as invalidArgResult text.
        val params = BridgeArgs.parseJsonArg(methodName, args, callbackSig, null)
                ?: return BridgeArgs.invalidArgResult(methodName, args).toString()

        // The default of -1 marks an absent value, so 0, -1 or any other non-positive fps gets the
        // missing-params result.
        val fps = BridgeArgs.readFastJsonParam(params, "fps", -1, methodName, callbackSig, null)
                ?: return BridgeArgs.missingParamsResult(methodName, "fps").toString()
        if (fps <= 0) {
            return BridgeArgs.missingParamsResult(methodName, "fps").toString()
        }
        // A null runtime or render skips straight to the final return.
        gameRuntime?.getGameRender()?.apply {
            val renderFlags = RenderFlags()
            renderFlags.setValue(fps)
            if (updateFlags(renderFlags)) {
                val resp =
                        """
                            {"code":0, "msg":"", "data": ""}
                        """.trimIndent()
                return resp
            }
        }

        // The same missing-params result is returned when there is no render or when updateFlags
        // returns false.
        return BridgeArgs.missingParamsResult(methodName, "fps").toString()
    }

    override fun isEnabled(): Boolean {
        return active
    }

    override fun getMethodNames(): Array<String> = supportedMethods
}
