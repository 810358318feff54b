/*
 * Forwards the crash-report library's crash-handling hook to the callback in CrashConfig.
 * CrashReporter installs it only when that callback is set, so the non-null assertion holds.
 */
package app.player

import com.tencent.bugly.crashreport.CrashReport

class CrashCallbackAdapter(private val config: CrashConfig) : CrashReport.CrashHandleCallback() {

    override fun onCrashHandleStart(
        crashType: Int,
        errorType: String?,
        errorMessage: String?,
        errorStack: String?
    ): MutableMap<String, String>? {
        config.crashCallback!!.onCrash(crashType, errorType, errorMessage, errorStack)
        return null
    }
}
