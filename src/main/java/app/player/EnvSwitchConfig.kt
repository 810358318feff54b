/*
 * Builds the registry entry for the environment toggle, pairing a route string and a localized
 * description with a new EnvSwitchCallback.
 */
package app.player

import com.bilibili.base.BiliContext
import com.bilibili.bilienv.R
import com.bilibili.bilienv.EnvSwitchHandler
import com.bilibili.bilienv.EnvModuleRegistry.EnvSwitchItem

object EnvSwitchConfig {

    fun createEnvSwitchItem(): EnvSwitchItem {
        val application = BiliContext.application()
        // Throws if the application context is not yet available.
        val string = application!!.getString(R.string.env_switch_desc)
        val bEnvSwitchCallback = EnvSwitchCallback()
        return EnvSwitchItem("bilibili://debugger/settings/common_env",
                string, (bEnvSwitchCallback as EnvSwitchHandler))
    }
}
