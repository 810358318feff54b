package com.bilibili.norraria.videoliveplayer.ui.live.base

import app.player.LiveLog
import app.player.logDebugOrInfo
import app.player.logError
import tv.danmaku.android.log.BLog

// The live classes' log calls, under their class's tag (LogTagProvider) or a given one, written
// through LiveLog at their level: i info, d debug, e error. A message lambda runs only when its
// level passes. BLog writes to the console as well, so enableConsole needs nothing more.

inline fun LogTagProvider.logi(tag: String = logTag, crossinline message: () -> String?) = LiveLog.logInfo(tag) { message() }
fun LogTagProvider.logi(message: String) = LiveLog.logInfo(logTag) { message }
fun LogTagProvider.logi(tag: String, message: String) = LiveLog.logInfo(tag) { message }
inline fun LogTagProvider.logd(enableConsole: Boolean = false, crossinline message: () -> String?) = LiveLog.logDebug(logTag) { message() }
inline fun LogTagProvider.loge(throwable: Throwable? = null, crossinline message: () -> String?) = LiveLog.logError(logTag, throwable) { message() }
fun LogTagProvider.logE(message: String, throwable: Throwable? = null) = LiveLog.logError(logTag, throwable) { message }

/** A forced line is written at the given Android priority whatever LiveLog's level. */
inline fun String.logi(forceLog: Boolean = false, priority: Int = android.util.Log.INFO, crossinline message: () -> String?) {
    if (forceLog) BLog.log(priority, this, null) { message() } else LiveLog.logInfo(this) { message() }
}
inline fun String.loge(throwable: Throwable? = null, crossinline message: () -> String?) = LiveLog.logError(this, throwable) { message() }

inline fun logD(tag: String, crossinline message: () -> String?) = LiveLog.logDebug(tag) { message() }
inline fun logI(tag: String, crossinline message: () -> String?) = LiveLog.logInfo(tag) { message() }
inline fun logE(tag: String, throwable: Throwable? = null, crossinline message: () -> String?) = LiveLog.logError(tag, throwable) { message() }

// The same calls in classes that name their tag through app.player.LogTagProvider (d and e hand on to
// its own logDebugOrInfo and logError).
inline fun app.player.LogTagProvider.logi(crossinline message: () -> String?) = LiveLog.logInfo(getLogTag()) { message() }
inline fun app.player.LogTagProvider.logI(crossinline message: () -> String?) = LiveLog.logInfo(getLogTag()) { message() }
inline fun app.player.LogTagProvider.logd(enableConsole: Boolean = false, crossinline message: () -> String?) = logDebugOrInfo { message() ?: "" }
inline fun app.player.LogTagProvider.loge(throwable: Throwable? = null, crossinline message: () -> String?) = logError(throwable) { message() ?: "" }
