package com.bilibili.lib.blconfig.internal

import com.alibaba.fastjson.JSON
import com.bilibili.lib.foundation.env.Env
import okio.BufferedSource

internal interface ConfigFactory {
    fun createAbConfig(env: Env): ConfigValue<Boolean>

    fun createConfig(env: Env): ConfigValue<String>
}

/**
 * Builds the AB flags and the string config of an env over one [ConfigSources]: each reads its
 * own data prefs, and its worker fetches newer data when a response names a newer version.
 */
internal class DefaultConfigFactory : ConfigFactory {
    private fun sources(env: Env) = env.getOrPut("blconfig.sources") { ConfigSources(env) } as ConfigSources

    override fun createAbConfig(env: Env): ConfigValue<Boolean> {
        val store = DataVersionStore(DataType.AB, sources(env))
        return ConfigValue(AbFlagCache(store), ConfigWorker(AbCacheLoader(), store), store)
    }

    override fun createConfig(env: Env): ConfigValue<String> {
        val store = DataVersionStore(DataType.CONFIG, sources(env))
        return ConfigValue({ key, default -> store.dataSp.getString(key, null) ?: default },
            ConfigWorker(::saveConfig, store), store)
    }

    /**
     * The config payload is one JSON object of key to value; it replaces the stored values.
     */
    private fun saveConfig(source: BufferedSource, context: DataVersionStore) {
        val values = JSON.parseObject(source.readUtf8())
        context.dataSp.edit().clear().apply {
            for ((key, value) in values) putString(key, value?.toString())
        }.apply()
    }
}
