/*
 * Reads update-related settings from RemoteConfig on every property access, so nothing is cached.
 * Integer settings go through getConfigInt, which falls back to a default when the value cannot be
 * parsed. The interval settings are given in hours and returned in milliseconds, and any value of
 * zero or less also reverts to the default.
 */
package tv.danmaku.bili.update

import app.player.RemoteConfig

/**
 * 检测到版本更新, 如果wifi自动更新，本地下载策略
 */
val wifiAutoUpdatePolicy: String
    get() = RemoteConfig.getInstance().getString("wifi_auto_update_policy", "")!!


/**
 * 升级提示框的提示间隔，单位毫秒
 */
val updateDialogIntervalMillis: Long
    get() {
        // 默认8小时
        val defaultTimeInterval = 8
        val timeInterval = getConfigInt("update_dialog_interval_time", defaultTimeInterval)
        // The result is Long because of the final 1000L factor; with the default of 8 it is 8 ×
        // 3600 × 1000 = 28,800,000 ms.
        return (if (timeInterval > 0) timeInterval else defaultTimeInterval) * 60 * 60 * 1000.toLong()
    }

/**
 * 升级提示上限
 */
val updateDialogTimes: Int
    get() {
        // 默认4次
        val defaultTimes = 4
        val times = getConfigInt("update_dialog_times", defaultTimes)
        return if (times > 0) times else defaultTimes
    }

/**
 * 是否自动切换到新版本
 */
val isAutoSwitchEnabled: Boolean
    get() {
        // 默认开启自动切换
        val defaultValue = 1
        val `val` = getConfigInt("update_auto_switch", defaultValue)
        // Only exactly 1 enables switching; 0, 2 or any other value disables it.
        return `val` == 1
    }

/**
 * 4g网络提示框的提示间隔，默认24h，单位毫秒
 */
val allow4gDialogIntervalMillis: Long
    get() {
        // 默认24小时
        val defaultTimeInterval = 24
        val timeInterval = getConfigInt("update_allow_4g_dialog", defaultTimeInterval)
        // With the default of 24 this yields 86,400,000 ms.
        return (if (timeInterval > 0) timeInterval else defaultTimeInterval) * 60 * 60 * 1000.toLong()
    }

private fun getConfigInt(key: String, defaultValue: Int): Int {
    var result = defaultValue

    // Only NumberFormatException is caught, and it leaves result at defaultValue.
    try {
        result = RemoteConfig.getInstance().getInt(key, result)
    } catch (e: NumberFormatException) {
        // 配置值不是整数时使用默认值
    }

    return result
}
