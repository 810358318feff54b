/*
 * Checks remote config, the free-data scene and the network type for the web page.
 */
package app.player

import android.content.Context

fun isUnicomUpgradeEnabled(): Boolean {
    return getIntConfig("unicomcard_upgrade", 0) == 1
}

fun isUnicomWebEnabled(context: Context): Boolean {
    // True only when the switch is 1, the web-base scene is usable and the network is mobile; the
    // checks stop at the first one that fails.
    if (isUnicomUpgradeEnabled() && FreeDataController.getInstance().canUseScene(context, "web-base") && NetworkMonitor.getInstance().isMobile()) {
        return true
    }
    return false
}

fun getIntConfig(key: String, defaultValue: Int): Int {
    var config = defaultValue
    try {
        // A non-numeric value falls back to the default; other exceptions propagate.
        config = RemoteConfig.getInstance().getInt(key, config)
    } catch (e: NumberFormatException) {
        //ignore
    }
    return config
}
