/*
 * Collects device and app identity once at construction. Model, name and SDK level come from the
 * platform, version name and code come from the package manager, and a build string comes from
 * Foundation's app info.
 */
package com.bilibili.norraria.common.apm.log

import android.content.Context
import android.support.annotation.Keep
import com.bilibili.norraria.common.apm.util.ApmUtils
import com.bilibili.lib.foundation.Foundation

@Keep
class MetaData(context: Context) {
    val deviceModel: String = android.os.Build.MODEL

    val deviceName: String = ApmUtils.getDeviceName()

    val systemVersion: Int = android.os.Build.VERSION.SDK_INT

    val packageName: String = context.applicationContext.packageName

    val appVersion: String

    val appBuild: Int

    val buildTime: String

    val buildType: String

    init {
        // Looks up the app's own package, and the platform throws NameNotFoundException if the
        // lookup fails.
        val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        appVersion = packageInfo.versionName
        appBuild = packageInfo.versionCode
        buildTime = Foundation.getInstance().appInfo.fawkesBuildSN2
        // The build type is a fixed string, not read from the build.
        buildType = "release"
    }
}
