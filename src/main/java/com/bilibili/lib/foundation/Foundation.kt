/*
 * Holds the process-wide Application, SharedPreferences and Configuration2 in one instance,
 * created by the first init call. Later init calls are ignored, and getInstance or obtain throw
 * IllegalArgumentException "Need Init Foundation" before init. The constructor creates the app and
 * device info objects, whose lazy values read back through this instance.
 */
package com.bilibili.lib.foundation

import android.app.Application
import android.content.SharedPreferences
import com.bilibili.lib.foundation.log.Log2

class Foundation private constructor(
    val application: Application,
    val preferences: SharedPreferences,
    val config: Configuration2
) {
    open class Configuration2(private val version: Int = 0) {

        val internalVersion: Int
            get() {
                return version
            }

        /**
         * The default handler only logs; subclasses can override it to handle the exceptions
         * AppInfoImpl reports.
         */
        open fun onException(e: Exception) {
            Log2.forTag("Foundation.Configuration").error(e, "onException")
        }
    }

    val appInfo: AppInfo2 = AppInfoImpl(config.internalVersion)

    val deviceInfo: DeviceInfo2 = DeviceInfoImpl()

    companion object {
        private var instance: Foundation? = null

        @JvmStatic
        fun init(app: Application, sp: SharedPreferences, config: Configuration2) {
            if (instance == null) {
                instance = Foundation(app, sp, config)
            }
        }

        @JvmStatic
        fun getInstance(): Foundation {
            return requireNotNull(instance) { "Need Init Foundation" }
        }

        @JvmStatic
        fun obtain(): Foundation = getInstance()
    }
}
