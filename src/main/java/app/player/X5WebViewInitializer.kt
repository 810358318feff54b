/*
 * Sets up the X5 web engine only when the "ff_x5_enable" config flag is on, and reads the stored
 * webkit core type from preferences, which is 0 when it is unset.
 */
package app.player

import android.app.Application
import android.content.Context
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.xpref.XprefManager
import com.tencent.smtt.sdk.QbSdk

object X5WebViewInitializer {

    /**
     * Read once, the first time the object is used, with true as the default, so later config
     * changes are not seen.
     */
    private val x5Enabled: Boolean = BLConfig.getEnabledConfig().get("ff_x5_enable", true)!!
    fun isX5Enabled() = x5Enabled

    fun initX5(app: Application) {
        if (isX5Enabled()) {
            val map = HashMap<String, Any>()
            map["use_private_classloader"] = true
            // The settings are passed before initX5Environment starts.
            com.tencent.smtt.sdk.QbSdk.initTbsSettings(map)
            val cb = X5InitCallback()
            QbSdk.initX5Environment(app, cb)
        }
    }

    fun getWebkitCoreType(context: Context): Int = XprefManager.getSharedPreferences(context).getInt("webkit_core_type", 0)
}
