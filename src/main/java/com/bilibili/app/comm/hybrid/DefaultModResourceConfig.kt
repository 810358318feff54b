/*
 * Loads the URL match rules from the "feOffline" mod pool on a background thread and subscribes to
 * updates for that pool. prefetch starts loadEntriesTask, whose background step points the shared
 * configs at the pool and reloads them; EntryResultMapper then turns the outcome into a list.
 * Updates are registered whether or not rules were found. modsLoaded is set only for a non-empty
 * result, so a later prefetch can try again.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.util.Log
import app.player.HandlerFactory
import bolts.Task
import com.bilibili.lib.mod.ModResourceClient

internal object DefaultModResourceConfig {

    @Volatile
    @JvmField
    var modsLoaded = false
    @Volatile
    @JvmField
    var updateRegistered = false
    @Volatile
    private var loading = false
    @JvmField
    val configs = ModConfigurations()

    @JvmField
    val updateListener = ModEventListener()

    @Synchronized
    fun prefetch(context: Context) {
        // Returns early while a load is in flight. A load that found nothing leaves modsLoaded
        // false, so the next call retries.
        if (modsLoaded || loading) return
        loading = true

        loadEntriesTask(context).onSuccess {
            // register after reloading
            if (it.result.isEmpty()) {
                registerModUpdates(context)
            } else {
                registerModUpdates(context)
                modsLoaded = true
            }
        }.continueWith {
            // continueWith also runs after a faulted onSuccess, so the in-flight flag is cleared
            // whatever the outcome.
            loading = false
        }
    }

    @Synchronized
    fun registerModUpdates(context: Context) {
        Log.d("WebViewInterceptor", "mod update start")
        // The listener is subscribed only once across calls, but removeResources below runs on
        // every call.
        if (!updateRegistered) {
            ModResourceClient.getInstance().subscribeByKey("feOffline", updateListener)
            updateRegistered = true
        }
        ModResourceClient.getInstance().removeResources(context.applicationContext, "feOffline")
    }

    internal fun loadEntriesTask(context: Context): Task<List<UrlMatchRule>> {
        return Task.callInBackground {
            // If the mod is not ready, configs is left as it was, and the mapper returns whatever
            // it already holds.
            if (ModResourceClient.getInstance().isModReady(context)) {
                configs.run {
                    val client = ModResourceClient.getInstance()
                    setPool(client.getResourcePool(context, "feOffline"))
                    reloadAll()
                }
            }
        }.continueWith(EntryResultMapper)
    }

    fun reloadMod(poolName: String, modName: String) {
        HandlerFactory.post(2) {
            // Posts for other pool names do nothing.
            if (poolName == "feOffline") {
                ModConfigurations.ConfigParser.removeModEntries(configs.configs, modName)
            }
        }
    }

}
