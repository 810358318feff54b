package common

import tv.danmaku.android.log.BLog

/** Writes a caught exception to the app log (the small-app runtime's tag) and goes on. */
fun Throwable.log() {
    BLog.w("fastHybrid", message, this)
}
