package tv.danmaku.bili.utils

import android.app.Application
import com.bilibili.bilienv.EnvModuleRegistry
import com.bilibili.lib.foundation.application as fapp
import tv.danmaku.bilk.R

object DebugEnvRegistrar {

    @JvmStatic
    fun registerDebugTools(app: Application) {
        val dblconfig = run {
            val item = fapp.getString(R.string.dblconfig_desc)
            EnvModuleRegistry.EnvLinkItem("bilibili://debugenv/settings/dblconfig", item)
        }
        val neuron = run {
            val item = fapp.getString(R.string.neuron_debug_tool)
            EnvModuleRegistry.EnvLinkItem("bilibili://debugger/setting/neuron", item)
        }
        val brpc = run {
            val item = fapp.getString(R.string.brpc_debug_tool)
            EnvModuleRegistry.EnvLinkItem("bilibili://debugger/setting/brpc", item)
        }
        // The array order, dblconfig then neuron then brpc, is the order in which the items are
        // handed to the registry.
        EnvModuleRegistry.register(app, arrayOf<EnvModuleRegistry.EnvItem>(dblconfig, neuron, brpc))
    }
}
