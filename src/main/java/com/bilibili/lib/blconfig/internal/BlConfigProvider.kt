/*
 * Exposes AB and config values per Env, storing each in the Env under a fixed key so later calls
 * reuse the instance the factory built.
 */
package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.foundation.env.Env

internal class BlConfigProvider(
    private val factory: ConfigFactory
) : BLConfig() {
    fun getAbContract(env: Env): ConfigValue<Boolean> =
        env.getOrPut("blconfig.ab") { factory.createAbConfig(env) } as ConfigValue<Boolean>

    fun getConfigContract(env: Env): ConfigValue<String> =
        env.getOrPut("blconfig.config") { factory.createConfig(env) } as ConfigValue<String>

    /**
     * Public accessors return the same cached objects as the internal contracts, cast to the
     * public type.
     */
    override fun getEnabledConfig(env: Env): com.bilibili.lib.blconfig.ConfigValue<Boolean> =
        getAbContract(env) as com.bilibili.lib.blconfig.ConfigValue<Boolean>

    override fun getValueConfig(env: Env): com.bilibili.lib.blconfig.ConfigValue<String> =
        getConfigContract(env) as com.bilibili.lib.blconfig.ConfigValue<String>

    /**
     * Persisted as the uid setting; null removes it.
     */
    override fun setVersion(v: Long?) {
        BlConfigSettings.uid = v
    }

    override val headerPair: Pair<String, String> by lazy { "APP-KEY" to BlConfigSettings.environmentKey }
}
