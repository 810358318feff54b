/*
 * Reacts to mod resource events by keeping the loaded configuration and the resource registry up
 * to date. Ready, status and progress work is handed to HandlerFactory.post with the same
 * argument, so it runs as posted tasks rather than inside the callback itself. Failures are
 * forwarded straight to ResourceHooks within the callback.
 */
package com.bilibili.app.comm.hybrid

import app.player.HandlerFactory
import app.player.ModUpdateInfo
import com.bilibili.lib.mod.ModIndex
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourceClient
import com.bilibili.lib.mod.ResourceHooks

class ModEventListener : ModResourceClient.ModResourceListener {

    override fun onResourceReady(mod: ModResource) {
        HandlerFactory.post(2) {
            // Configuration is loaded before the mod is registered, so within this task the
            // registry receives the mod only after its config is in place.
            DefaultModResourceConfig.configs.loadModConfig(mod)
            ModResourceRegistry.addResource(mod)
        }
    }

    override fun onStatus(poolName: String, modName: String) {
        // Status events from any other pool are ignored; for this pool, entries for the named mod
        // are removed from the configuration list.
        if (poolName == "feOffline") {
            HandlerFactory.post(2) {
                val list = DefaultModResourceConfig.configs.configs
                ModConfigurations.removeModEntries(list, modName)
            }
        }
    }

    override fun onProgress(poolName: String, modName: String) {
        HandlerFactory.post(2) {
            DefaultModResourceConfig.reloadMod(poolName, modName)
        }
    }

    override fun onFail(task: ModUpdateInfo, index: ModIndex) {
        ResourceHooks.onQueryComplete(this, task, index)
    }
}
