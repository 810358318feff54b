/*
 * Plugin behavior that may supply a cast adapter, or null.
 */
package app.player

import com.bilibili.lib.plugin.model.behavior.PluginBehavior
import com.bilibili.suiseiseki.BiliCastAdapter

interface LecastBehavior: PluginBehavior {
    fun getCastAdapter(): BiliCastAdapter?
}
