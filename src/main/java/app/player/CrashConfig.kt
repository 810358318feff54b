package app.player

/**
 * Holds the settings read once by CrashReporter.init. Calls after the first init ignore a new
 * config.
 */
class CrashConfig(
    val appId: String,
    val appPackage: String,
    /**
     * 自定义版本信息 Custom App Version
     */
    val appVersion: String,
    /**
     * app渠道标识 App Channel
     */
    val channel: String,
    /**
     * 是否开启ANR监控 Enable ANR Monitor
     */
    val enableAnrMonitor: Boolean,
    /**
     * 是否开启native监控 Enable Native Monitor
     */
    val enableNativeMonitor: Boolean,
    /**
     * 上报进程开关 Upload Process
     */
    val uploadProcess: Boolean,
    val userIdProvider: (() -> String?)? = null,
    val reportDelay: Long = 5000,
    val debug: Boolean = false,
    /**
     * 崩溃处理回调 Crash Handle Callback
     */
    val crashCallback: CrashCallback? = null,
)
