/*
 * Provides a boolean "enabled" config and a string "value" config for each environment, with
 * shortcut properties that resolve them against the current env from EnvManager. A lazily built
 * OkHttp interceptor tags each request with the env label and headerPair. It then feeds the
 * response headers named by each config's key back into that env's configs. The companion keeps
 * one shared instance, created by init from BlConfigProvider after the supplied providers are
 * stored in BlConfigSettings. init must run before requireInstance or any shortcut accessor,
 * because these throw while the instance is null.
 */
package com.bilibili.lib.blconfig

import com.bilibili.lib.blconfig.internal.BlConfigProvider
import com.bilibili.lib.blconfig.internal.BlConfigSettings
import com.bilibili.lib.blconfig.internal.DefaultConfigFactory
import com.bilibili.lib.foundation.env.Env
import com.bilibili.lib.foundation.env.EnvManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.File

abstract class BLConfig {
    /**
     * Enabled config of the current [Env].
     */
    val enabledConfig: ConfigValue<Boolean>
        get() = getEnabledConfig(EnvManager.current)

    /**
     * Like enabledConfig, this reads EnvManager.current on every access, so it follows env
     * switches instead of caching the first result.
     */
    val valueConfig: ConfigValue<String>
        get() = getValueConfig(EnvManager.current)

    abstract fun setVersion(version: Long?)

    abstract fun getEnabledConfig(env: Env): ConfigValue<Boolean>

    abstract fun getValueConfig(env: Env): ConfigValue<String>

    abstract val headerPair: Pair<String, String>

    /**
     * Adds the env and [headerPair] to each request and passes the matching
     * response headers on to the configs of that env.
     */
    val interceptor: Interceptor by lazy {
        object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val pair = headerPair
                // The env is read once, so the header that is sent and the configs that are
                // updated belong to the same env even if the current env changes while the call
                // runs.
                val env = EnvManager.current
                val response = chain.proceed(chain.request().newBuilder()
                        .addHeader("env", env.label)
                        .addHeader(pair.first, pair.second)
                        .build()
                )
                // The header looked up is the config's own key; when the response lacks it,
                // setValue receives null.
                getValueConfig(env).let { it.setValue(response.header(it.key)) }
                getEnabledConfig(env).let { it.setValue(response.header(it.key)) }

                return response
            }
        }
    }

    companion object {
        private var instance: BLConfig? = null

        /**
         * Sets up the shared instance; later calls do nothing.
         */
        @Synchronized
        @JvmOverloads
        @JvmStatic
        fun init(fileMigrator: ((File, File, File) -> Unit)? = null,
                 deviceId: () -> String,
                 networkStringProvider: () -> String,
                 okHttpProvider: () -> OkHttpClient) {

            // Only the first call stores settings, so providers passed to any later call are
            // ignored.
            if (instance == null) {
                BlConfigSettings.keyProvider = deviceId
                BlConfigSettings.fileMigrator = fileMigrator
                BlConfigSettings.setSpNameProvider(networkStringProvider)
                BlConfigSettings.setClientFactory(okHttpProvider)

                instance = BlConfigProvider(DefaultConfigFactory())
            }
        }

        @JvmStatic
        fun requireInstance() = instance!!

        @JvmStatic
        fun requireEnabledConfig() = requireInstance().enabledConfig

        @JvmStatic
        fun requireValueConfig() = requireInstance().valueConfig

        /**
         * Returns the same as requireEnabledConfig and throws the same way before init.
         */
        fun getEnabledConfig() = requireEnabledConfig()

        fun getValueConfig() = requireValueConfig()
    }
}
