/*
 * Reads updater settings from ConfigManager3, converting hour counts to milliseconds and falling
 * back to defaults.
 */
package app.player

fun isForceRestart(): Boolean = ConfigManager3.delegate.getBoolean("updater_force_restart") ?: false

fun getUpdateIntervalMillis(): Long {
    val hours = ConfigManager3.getInt("update_interval_hours", 4)
    // Zero is kept, so 0 hours gives a 0 ms interval. Only negative values fall back to 4 hours,
    // which is 14,400,000 ms.
    return if (hours >= 0) hours * 3600 * 1000L else 4 * 3600 * 1000L
}

fun isAutoSwitchEnabled(): Boolean = ConfigManager3.getInt("update_auto_switch", 1) == 1

fun getAllow4gDialogMillis(): Long {
    val hours = ConfigManager3.getInt("update_allow_4g_dialog", 24)
    // Unlike the interval, 0 also falls back here, to 24 hours.
    return if (hours > 0) hours * 3600 * 1000L else 24 * 3600 * 1000L
}
