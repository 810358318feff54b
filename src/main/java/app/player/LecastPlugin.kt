/*
 * A resource-path plugin whose behavior is a LecastBehaviorImpl wrapping this plugin. Behavior
 * classes therefore load through this plugin, and the context argument goes unused.
 */
package app.player

import android.content.Context
import com.bilibili.lib.plugin.model.behavior.PluginBehavior

class LecastPlugin(material: PluginEnvironment) : ResourcePathPlugin<PluginBehavior>(material)  {
    override fun newBehavior(context: Context): PluginBehavior {
        return createBehavior(context)
    }

    @Suppress("UNCHECKED_CAST")
    fun createBehavior(context: Context?): LecastBehavior  = LecastBehaviorImpl(this as PluginLoadTask2<LecastBehavior>)
}
