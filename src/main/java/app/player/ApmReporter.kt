/*
 * Sends app and config details, events and caught exceptions to MisakaApm by calling report and
 * then log; report is gated for device info and events, so the local log also keeps entries that
 * reporting skips.
 */
package app.player

import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.foundation.getAppInfo
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.AppSettings
import tv.danmaku.bili.report.biz.crash.CrashHandler
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

object ApmReporter {
  @JvmStatic
  fun reportDeviceInfo() {
    val extraParams =  HashMap<String, String>()
    extraParams["internel_version"] = getAppInfo().internalVersionCode.toString()
    extraParams["ff_version"] = BLConfig.getEnabledConfig().version.toString()
    extraParams["channel"] = getAppInfo().channel

    // Reporting is skipped only when the flag is exactly false; a missing flag (null) still
    // reports, while the log call below always runs.
    if (false != BLConfig.getEnabledConfig().get("ff_misaka_main_enable")) {
      MisakaApm.report(100005, extraParams)
    }
    MisakaApm.log(100005, extraParams)
  }
}

/**
 * Read once when the file's class initialises, so later setting changes are not seen.
 */
private val sampleRate: Int = AppSettings.getApmSampleRate()

fun reportEvent(data: Map<String, String>) {
    if (NumberUtils.sampleOneIn(sampleRate)) {
        MisakaApm.report(100001L, data, dispatchType = 3)
    }
    MisakaApm.log(100001L, data)
}

fun reportException(t: Throwable, extra: Map<String, String>) {
    try {
        BLog.vfmt("misaka.apm.neuron", "Handle caught exception %s.", t.toString())
        val data = CrashHandler.collectCrashInfo(t, true, Thread.currentThread()) + extra
        MisakaApm.report(100003L, data, dispatchType = 3)
        MisakaApm.log(100003L, data)
    } catch (ignored: Throwable) {
    }
}
