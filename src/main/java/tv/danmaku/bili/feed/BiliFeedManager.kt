/*
 * Sets up the feed framework's two hooks on the shared FeedManager.instance and is reached as a
 * lazily created singleton. register installs a loader that sends the JSON "uri" through the
 * global Router to the intent-resolver action and starts the returned intent when some activity
 * can handle it. It also installs a dialog factory that builds each engine through
 * FeedManager.instance.createTemplate and exposes FeedUtilsModule to it. Each call to register
 * replaces both hooks with new objects.
 */
package tv.danmaku.bili.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.player.ActionHandler
import app.player.DialogFactory
import app.player.FeedEngine
import com.alibaba.fastjson.JSONObject
import com.bilibili.bilifeed.FeedManager
import com.bilibili.lib.router.Router

class BiliFeedManager {
    companion object {
        private val TAG = BiliFeedManager::class.java.simpleName

        /**
         * Kotlin's lazy is synchronized by default, so the first access from any thread creates
         * the single instance.
         */
        @JvmStatic
        val instance by lazy { BiliFeedManager() }
    }


    fun register() {
        registerHandlers()
    }

    private fun registerHandlers() {
        FeedManager.instance.loader = object : ActionHandler() {
            override fun onAction(context: Context?, json: JSONObject?) {
                val b = Bundle()
                b.putString("uri", json?.getString("uri"))
                // A null Router result ends the action with nothing started; a non-null result
                // that is not an Intent throws a ClassCastException at this cast.
                val intent = Router.getGlobal().withContext(context).withExtras(b).open(intentResolverPrefix) as Intent?
                intent?.let {
                    // The intent starts only if at least one activity resolves it. With a null
                    // context the chain yields null, so the check passes, but the safe call then
                    // skips startActivity.
                    if (context?.packageManager?.queryIntentActivities(it, 0)?.size != 0) {
                        context?.startActivity(intent)
                        return
                    }
                }
            }
        }
        FeedManager.instance.listener =
                object : DialogFactory {
                    override fun createDialog(
                            activity: Activity?,
                            tag: String?,
                            flag: Boolean,
                            callback: (() -> Unit)?,
                            customerName: String,
                            modPoolName: String,
                            modTemplatePackageName: String,
                            localTemplateRootDir: String,
                            localTemplateDir: String,
                            assertTemplateDir: String,
                            index: Int
                    ): FeedEngine? {
                        val engine = FeedManager.instance.createTemplate(activity, tag, flag, callback, customerName, modPoolName, modTemplatePackageName, localTemplateRootDir, localTemplateDir, assertTemplateDir, index)
                        // A null inner engine or object manager also leaves objects null.
                        val objects = engine?.engine?.nativeObjectManager
                        // Every engine built here gives its expressions FeedUtilsModule under
                        // "utils" before it is returned; a null engine skips this.
                        objects?.registerObject("utils", FeedUtilsModule)
                        return engine
                    }
                }
    }

    /**
     * Set when the instance is constructed, so it already holds its value when the loader reads
     * it.
     */
    val intentResolverPrefix = "action://main/intent-resolver/"
}
