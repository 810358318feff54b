package app.player

import com.bilibili.norraria.videoliveplayer.net.beans.LiveKvConfigInfo.LiveKvConfig

/** The live kv configs by key (LiveKvSpCache holds them). */
interface KvStore {
    fun get(key: String): LiveKvConfig?

    fun put2(key: String, config: LiveKvConfig): Boolean
}
