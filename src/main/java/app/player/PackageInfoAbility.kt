/*
 * Exposes a single bridge method, setEnableDebug, that lets hybrid-app script turn the debug tool
 * on or off for the owning app. Results go back through the invoker's onCallEnd with code 0 for
 * success or 100 for failure. invokeSync itself always returns null.
 */
package app.player

import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugTool
import java.lang.ref.WeakReference

class PackageInfoAbility(private val appInfo: AppInfo) : HybridAbility {

    private val supportedMethods = arrayOf(NAME_setEnableDebug)
    private var debugEnabled: Boolean = false

    override fun getMethodNames(): Array<String> {
        return supportedMethods
    }

    override fun isEnabled(): Boolean {
        return debugEnabled
    }

    override fun invokeSync(methodName: String, arg: String?, command: String?, invoker: CallMonitor): String? {
        val arg = BridgeArgs.parseJsonArg(methodName, arg, command, invoker) ?: return null
        // The invoker is held weakly, so if it is collected, results are dropped silently by the
        // safe calls.
        val weakReference = WeakReference(invoker)

        if (methodName == NAME_setEnableDebug) {
            // The call is rejected when the client id has no build prefix and the app info is not
            // marked as debug.
            if (HybridEnv.AppIdUtils.hasNoBuildPrefix(appInfo.clientID) && !appInfo.isDebugInfo) {
                weakReference.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "setEnableDebug: fail cannot use on release version"), command)
                return null
            }
            val enable = BridgeArgs.readFastJsonParam<Boolean>(arg, "enableDebug", false, methodName, command, weakReference.get(), true)
                ?: return null
            try {
                // Only writes when the requested state differs from the current one.
                if (DebugTool.isDebugEnabled(appInfo) != enable) {
                    DebugTool.setDebugEnabled(appInfo, enable)
                }
            } catch (e: Exception) {
                weakReference.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 100, "setEnableDebug: fail"), command)
                return null
            }
            weakReference.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 0, "setEnableDebug: ok"), command)
        }
        return null
    }

    companion object {
        private const val NAME_setEnableDebug = "setEnableDebug"
    }
}
