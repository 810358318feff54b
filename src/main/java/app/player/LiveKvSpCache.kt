/*
 * Keeps key-value configs in an in-memory map backed by a private SharedPreferences file, where
 * each entry is stored as a JSON string under its key. Call load first: it opens the file and
 * fills the map. put2 changes only memory, so changes reach disk only when save runs.
 */
package app.player

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON
import com.bilibili.norraria.videoliveplayer.net.beans.LiveKvConfigInfo.LiveKvConfig
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider

internal class LiveKvSpCache : KvStore, LogTagProvider {
    private val cache = HashMap<String, LiveKvConfig>()
    private var sharedPreferences: SharedPreferences? = null

    override val logTag
        get() = "LiveKvSpCache"

    fun load(context: Context) {
        sharedPreferences = context.getSharedPreferences("LiveKvSpCache", Context.MODE_PRIVATE)
        if (sharedPreferences == null) {
            LiveLog.logError(logTag) { "loadCache fail , sp is null" }
        }
        sharedPreferences?.all?.forEach {
            // A value that is not a string becomes null here. An entry that fails to parse is
            // replaced by an empty config that carries only its key, so one bad entry does not
            // stop the load.
            cache[it.key] = stringToConfig(it.key, it.value as? String?)
        }
    }

    override fun get(key: String): LiveKvConfig? = cache[key]

    override fun put2(key: String, config: LiveKvConfig): Boolean {
        cache[key] = config
        return true
    }

    fun save() {
        // If load never ran, the editor is null, so nothing is written and the method returns
        // after logging.
        sharedPreferences?.edit().let {
            if (it == null) {
                LiveLog.logError(logTag) { "saveCache fail , sp is null" }
                return
            } else {
                cache.forEach { item ->
                    val string = try {
                        JSON.toJSONString(item.value)
                    } catch (e: Exception) {
                        LiveLog.logError(logTag, e) { "resetCache error" }
                        ""
                    }
                    it.putString(item.key, string)
                }
                // apply writes in the background, so the file may not be updated yet when save
                // returns.
                it.apply()
            }
        }
    }

    private fun stringToConfig(key: String, string: String?): LiveKvConfig {
        return try {
            JSON.parseObject(string, LiveKvConfig::class.java)
        } catch (e: Exception) {
            LiveLog.logError(logTag, e) { "stringToConfig error" }
            LiveKvConfig().apply { this.key = key }
        }
    }
}
