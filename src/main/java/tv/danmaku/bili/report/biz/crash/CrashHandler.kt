/*
 * Installs this object as the process-wide default uncaught-exception handler while keeping the
 * handler that was set before it. Installation is queued through HandlerFactory, so it happens
 * some time after init returns, not during it. On a crash, uncaughtException builds a string map
 * with collectCrashInfo, hands it to MisakaApm.report and MisakaApm.log, and then passes the
 * exception on to the saved previous handler. installHandler writes defaultHandler and
 * uncaughtException reads it, so that field links the two.
 */
package tv.danmaku.bili.report.biz.crash

import android.content.Context
import android.os.Looper
import app.player.HandlerFactory
import com.bilibili.base.BiliContext
import kotlin.jvm.JvmStatic
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

object CrashHandler: Thread.UncaughtExceptionHandler {
    private const val REPORT_CRASH = 100003L

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    @JvmStatic
    fun init(context: Context) {
        HandlerFactory.post(2) {
            install(CrashHandler)
        }
    }

    private fun install(crashHandler: CrashHandler) {
        crashHandler.installHandler()
    }

    private fun installHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        if (!handleException(t, e)) {
            // If no handler was set before installation, this is null and the exception goes no
            // further.
            defaultHandler?.uncaughtException(t, e)
        }
    }

    // Reports the crash and always returns false so the previous handler still runs.
    private fun handleException(thread: Thread?, e: Throwable?): Boolean {
        try {
            BLog.vfmt("misaka.apm.crashhandler", "Handle uncaught exception %s.", e?.toString() ?: "na")
            val map = collectCrashInfo(e, false, thread)
            // Off the main thread the event is sent at once on the crashing thread. On the main
            // thread it is queued through HandlerFactory instead.
            MisakaApm.report(REPORT_CRASH, map, !isMainThread())
            MisakaApm.log(REPORT_CRASH, map)
        } catch (_: Throwable) {}
        return false
    }

    private fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * Every key is always present, and a null exception or thread gives empty strings. For an
     * exception whose cause X has its own cause Y, caused_by holds X's frames and caused_byby
     * holds Y's. Deeper causes and the causes' messages are dropped.
     */
    fun collectCrashInfo(e: Throwable?, crashed: Boolean, thread: Thread?): Map<String, String> {
        val map = hashMapOf<String, String>()

        map["process"] = BiliContext.getProcessNameJvm()
        map["thread"] = thread?.name ?: ""

        map["crash_type"] = if (crashed) "1" else "0"
        map["error_type"] = e?.javaClass?.name ?: ""
        map["error_msg"] = e?.message ?: ""
        map["error_stack"] = e?.stackTrace?.joinToString(separator = "\n") { it.toString() } ?: ""
        map["caused_by"] = e?.cause?.stackTrace?.joinToString(separator = "\n") { it.toString() } ?: ""
        map["caused_byby"] = e?.cause?.cause?.stackTrace?.joinToString(separator = "\n") { it.toString() } ?: ""

        map["top_activity"] = BiliContext.getTopActivity()?.javaClass?.name ?: ""
        map["last_activity"] = BiliContext.getLastActivityName()

        return map
    }
}
