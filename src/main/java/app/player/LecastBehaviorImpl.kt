/*
 * Loads the cast adapter class by name through the plugin passed in and makes a new instance on
 * each call.
 */
package app.player

import com.bilibili.suiseiseki.BiliCastAdapter
import tv.danmaku.android.log.BLog

class LecastBehaviorImpl(private val plugin: PluginLoadTask2<LecastBehavior>): LecastBehavior {
    override fun getCastAdapter(): BiliCastAdapter? {
        try {
            val loadedClass = PluginClassUtil.loadPluginClass(plugin, "com.bilibili.suiseiseki.lecast.LecastAdapter")
            val instance = loadedClass.newInstance()
            // If the instance is not a BiliCastAdapter, the result is null. Any exception is
            // logged and also yields null.
            return instance as? BiliCastAdapter
        } catch (e: Exception) {
            BLog.e("PluginLecastAdapter", e.message)
        }
        return null
    }
}
