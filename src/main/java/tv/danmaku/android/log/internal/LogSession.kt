package tv.danmaku.android.log.internal

import android.os.Process

/**
 * Names this process's logging session: the pid and the start time, so that files of two runs on
 * one day stay apart.
 */
object LogSession {
    private val id: String by lazy {
        "${Process.myPid()}-${java.lang.Long.toString(System.currentTimeMillis(), 36)}"
    }

    @JvmStatic
    fun id(): String = id
}

fun sessionId(): String = LogSession.id()
