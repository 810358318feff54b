/*
 * Receives the crash type, error type, message and stack when a crash is handled.
 */
package app.player

interface CrashCallback {
    fun onCrash(
        crashType: Int,
        errorType: String?,
        errorMessage: String?,
        errorStack: String?
    )
}
