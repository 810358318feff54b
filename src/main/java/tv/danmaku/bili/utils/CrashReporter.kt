/*
 * Sets up the crash reporting library off the calling thread and exposes static pass-throughs to
 * it. init posts setupReporter through HandlerFactory, so the library is configured later.
 * reportError, getConfigInt and putConfigString call CrashManager directly, and nothing here
 * orders them after that setup.
 */
package tv.danmaku.bili.utils

import android.content.Context
import android.support.annotation.WorkerThread
import app.player.CrashCallback
import app.player.CrashConfig
import app.player.CrashReporter as CrashManager
import app.player.HandlerFactory
import app.player.InfoEyesUtils
import app.player.PerfTracer
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.foundation.getAppInfo

object CrashReporter {
    /**
     * On each crash report this only makes sure PerfTracer is initialized, with argument 1; the
     * crash details are not used.
     */
    private val reportCallback = object : CrashCallback {
        override fun onCrash(type: Int, msg: String?, stack: String?, extra: String?) {
            if (!PerfTracer.isInitialized()) {
                PerfTracer.initialize(1)
            }
        }

    }


    @JvmStatic
    fun init(context: Context) {
        HandlerFactory.post(2, object : Runnable {
            override fun run() {
                setupReporter(context)
            }

        })
    }

    @WorkerThread
    private fun setupReporter(context: Context) {
        val processName = BiliContext.getProcessNameJvm()
        // True only when the process name contains no colon, so a name ending in :web gives false.
        val isStandaloneJnigraphicsProcess = processName.indexOf(':') == -1
        val account = BiliAccount.getInstance(context)
        val mid = account.getMid()
        // The mid is read once here, so a later login or logout does not change this provider's
        // result; mid 0 yields an empty string and 123 yields "123".
        val userIdProvider: () -> String = {
            if (mid == 0L) {
                ""
            } else {
                mid.toString()
            }
        }
        val packageName = context.getPackageName()
        val versionName = getAppInfo().versionName2
        val channel = InfoEyesUtils.getPackageChannel(context)
        // Native reporting is on for the colon-free process and for processes ending in
        // :ijkservice or :web. A :web process therefore gets true here but false for the other two
        // flags.
        val reportNative =
            isStandaloneJnigraphicsProcess || processName.endsWith(":ijkservice") || processName.endsWith(
                ":web"
            )
        val config = CrashConfig(
            "YOUR_CRASH_APP_ID",
            packageName,
            versionName,
            channel,
            isStandaloneJnigraphicsProcess,
            reportNative,
            isStandaloneJnigraphicsProcess,
            userIdProvider,
            0,
            false,
            reportCallback
        )
        CrashManager.init(context, config)
        // The build serial is stored with a b prefix, so serial 42 becomes "b42".
        CrashManager.putUserData(context, "buildTime", "b" + getAppInfo().fawkesBuildSN2)
    }

    @JvmStatic
    fun reportError(throwable: Throwable) {
        CrashManager.reportException(throwable)
    }
    @JvmStatic
    fun getConfigInt(appContext: Context, i: Int): Int {
        return CrashManager.exchangeSceneTag(appContext, i)
    }
    @JvmStatic
    fun putConfigString(appContext: Context, id: String) {
        CrashManager.setUserId(appContext, id)
    }
}
