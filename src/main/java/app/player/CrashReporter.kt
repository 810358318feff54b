/*
 * Sets up the crash-report library once and guards every later call to it. init copies CrashConfig
 * into a user strategy and starts the library. Until the volatile flag is set, putUserData,
 * reportException, exchangeSceneTag and setUserId do nothing. Exceptions from the library in those
 * calls are swallowed.
 */
package app.player

import android.content.Context
import com.tencent.bugly.CrashModule
import com.tencent.bugly.crashreport.CrashReport

object CrashReporter {
    @Volatile
    private var initialized = false

    fun init(context: Context, config: CrashConfig) {
        // This is a fast path without locking. Concurrent first calls can both reach doInit, which
        // is synchronized and re-checks the library's own flag.
        if (initialized) return
        doInit(context.applicationContext, config)
    }

    @Synchronized
    private fun doInit(context: Context, config: CrashConfig) {
        if (!CrashModule.getInstance().hasInitialized()) {
            val strategy = CrashReport.UserStrategy(null)
            strategy.setAppChannel(config.channel)
            strategy.setAppPackageName(config.appPackage)
            strategy.setAppVersion(config.appVersion)
            strategy.setAppReportDelay(config.reportDelay)
            if (config.debug) {
                // Keeps the part before the first dash, so "2.1.0-beta" becomes "2.1.0-debug".
                strategy.setAppVersion(config.appVersion.split("-")[0] + "-debug")
                com.tencent.bugly.proguard.x.b = true
            }
            if (null != config.crashCallback) {
                strategy.setCrashHandleCallback(CrashCallbackAdapter(config))
            }
            strategy.setEnableANRCrashMonitor(config.enableAnrMonitor)
            strategy.setEnableNativeCrashMonitor(config.enableNativeMonitor)
            strategy.setUploadProcess(config.uploadProcess)
            CrashReport.initCrashReport(context, config.appId, config.debug, strategy)
            // Starts the module directly if initCrashReport left it uninitialized.
            if (!CrashModule.getInstance().hasInitialized()) CrashModule.getInstance().init(
                context, config.debug, strategy
            )
            CrashReport.setIsDevelopmentDevice(context, config.debug)
            if (null != config.userIdProvider) CrashReport.setUserId(context, config.userIdProvider.invoke())
        }
        // The flag is set even when the library was already initialized elsewhere, so the guarded
        // calls still open up.
        initialized = true
    }

    fun putUserData(context: Context, key: String, value: String) {
        if (!initialized) return
        try {
            CrashReport.putUserData(context.applicationContext, key, value)
        } catch (_: Exception) {
        }
    }

    fun reportException(throwable: Throwable) {
        if (!initialized) return
        try {
            CrashReport.postCatchedException(throwable)
        } catch (_: Exception) {
        }
    }

    fun exchangeSceneTag(context: Context, sceneTag: Int): Int {
        if (!initialized) return -1
        try {
            val id: Int = CrashReport.getUserSceneTagId(context.applicationContext)
            // Returns the previous tag. With 5 stored and 7 passed, 7 is set and 5 is returned; -1
            // means not initialized or a failure.
            if (id != sceneTag) CrashReport.setUserSceneTag(context.applicationContext, sceneTag)
            return id
        } catch (_: Exception) {
        }
        return -1
    }

    fun setUserId(context: Context, id: String) {
        if (!initialized) return
        try {
            CrashReport.setUserId(context.applicationContext, id)
        } catch (_: Exception) {
        }
    }
}
