package app.player

import tv.danmaku.android.log.BLog
import tv.danmaku.bili.AppSettings
import tv.danmaku.bili.report.biz.crash.CrashHandler
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

/**
 * Read once when the file is first loaded, so later setting changes are not seen.
 */
private val sampleRate: Int = AppSettings.getApmSampleRate()

fun reportEvent(data: Map<String, String>) {
    // Only the report is sampled. The log call below runs for every event.
    if (NumberUtils.sampleOneIn(sampleRate)) {
        MisakaApm.report(100001L, data, dispatchType = 3)
    }
    MisakaApm.log(100001L, data)
}

fun reportException(t: Throwable, extra: Map<String, String>) {
    // Any failure while collecting or reporting is swallowed, so this never throws.
    try {
        BLog.vfmt("misaka.apm.neuron", "Handle caught exception %s.", t.toString())
        val data = CrashHandler.collectCrashInfo(t, true, Thread.currentThread()) + extra
        MisakaApm.report(100003L, data, dispatchType = 3)
        MisakaApm.log(100003L, data)
    } catch (ignored: Throwable) {
    }
}
