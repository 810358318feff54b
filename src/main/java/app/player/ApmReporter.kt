package app.player

import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.foundation.getAppInfo
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

object ApmReporter {
  @JvmStatic
  fun reportDeviceInfo() {
    val extraParams =  HashMap<String, String>()
    extraParams["internel_version"] = getAppInfo().internalVersionCode.toString()
    extraParams["ff_version"] = BLConfig.getEnabledConfig().version.toString()
    extraParams["channel"] = getAppInfo().channel

    // Reports unless the flag is exactly false, so an absent flag counts as enabled.
    if (false != BLConfig.getEnabledConfig().get("ff_misaka_main_enable")) {
      MisakaApm.report(100005, extraParams)
    }
    // Logged whether or not the flag allowed the report.
    MisakaApm.log(100005, extraParams)
  }
}
