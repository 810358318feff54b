package com.bilibili.lib.foundation

/**
 * 18: Read from the meta-data key FAWKES_APP_KEY; "UNKNOWN" when the key is absent.
 */
interface AppInfo2 {
    /**
     * 渠道号
     */
    val channel: String

    val appId: String

    val processName: String

    val versionName2: String

    val versionCode: Int

    val fawkesAppKey2: String

    /**
     * 取自 meta-data 中的 BUILD_SN
     */
    val fawkesBuildSN2: String

    /**
     * 内部版本号大于 versionCode 时取内部版本号，否则取 versionCode
     */
    val internalVersionCode: Int
}
