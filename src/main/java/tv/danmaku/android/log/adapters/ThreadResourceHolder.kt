package tv.danmaku.android.log.adapters

import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One [ThreadResource] a thread: a line buffer with its writer, the time format of log lines
 * (the date, a space, the time) and the thread's id.
 */
object ThreadResourceHolder {
    private val local = object : ThreadLocal<ThreadResource>() {
        override fun initialValue(): ThreadResource {
            val bos = ByteArrayOutputStream(512)
            val pr = PrintWriter(OutputStreamWriter(bos, Charsets.UTF_8))
            return ThreadResource(pr, bos, SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US),
                    Thread.currentThread().id.toString())
        }
    }

    @JvmStatic
    fun threadLocal(): ThreadLocal<ThreadResource> = local
}
