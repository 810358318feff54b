/*
 * Builds the version and CPU fragments of a log header as "key=value;" strings; each method
 * catches its own exceptions, so a failed lookup still yields the key and trailing semicolon.
 */
package app.player

import android.os.Build
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

internal object BuildInfo {
  fun getVersionInfo(): String {
    val info = StringBuilder()
    info.append("version=")
    try {
      val application = BiliContext.application()
      // Without an application only "version=;" is returned.
      if (application != null) {
        val packageInfo = application.packageManager.getPackageInfo(
          application.packageName,
          0
        )
        info.append("name/").append(packageInfo?.versionName).append(";")
          .append("code/").append(packageInfo?.versionCode)
      }
// Wrap to avoid exception
    } catch (e: Exception) {
      BLog.e("live_default", e)
    }
    info.append(";")
    return info.toString()
  }

  fun getCpuInfo(): String {
    val info = StringBuilder()
    info.append("cpu=")
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Each ABI is followed by a slash, so two ABIs give "cpu=arm64-v8a/armeabi-v7a/;".
        for (abi in Build.SUPPORTED_ABIS) {
          info.append(abi).append("/")
        }
      } else {
        info.append(Build.CPU_ABI)
      }
// Wrap to avoid exception
    } catch (e: Exception) {
      BLog.e("live_default", e)
    }
    info.append(";")
    return info.toString()
  }
}
