/*
 * Lazy logging helpers for a LogTagProvider: the message lambda runs only when a branch logs,
 * under the provider's tag, with the throwable attached if given. logDebugOrInfo writes debug when
 * LiveLog forces logging, otherwise info when levels 4 and 3 are both enabled; logError writes
 * when level 1 is enabled.
 */
package app.player

import tv.danmaku.android.log.BLog

fun LogTagProvider.logDebugOrInfo(tr: Throwable? = null, getLogMessage: () -> String) {
    // Shadows the lambda parameter so an exception while building the message is logged under
    // "LiveLog" and the entry is still written with an empty message.
    fun getLogMessage(): String? = try {
        getLogMessage.invoke()
    } catch (e: java.lang.Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
    }

    val logTag = getLogTag()
    if (LiveLog.isForceLog()) {
        if (tr == null) {
            BLog.d(logTag, getLogMessage() ?: "")
        } else {
            BLog.d(logTag, getLogMessage() ?: "", tr)
        }
    } else if (LiveLog.isLevelEnabled(4)) {
        if (LiveLog.isLevelEnabled(3)) {
            if (tr == null) {
                BLog.i(logTag, getLogMessage() ?: "")
            } else {
                BLog.i(logTag, getLogMessage()?: "", tr)
            }
        }
    }
}

fun LogTagProvider.logError(tr: Throwable? = null, getLogMessage: () -> String) {
    fun getLogMessage(): String? = try {
        getLogMessage.invoke()
    } catch (e: java.lang.Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
    }

    val logTag = getLogTag()
    if (LiveLog.isLevelEnabled(1)) {
        if (tr == null) {
            BLog.e(logTag, getLogMessage() ?: "")
        } else {
            BLog.e(logTag, getLogMessage() ?: "", tr)
        }
    }
}
