/*
 * Unwraps the global-config response and caches it in preferences as JSON, so getGlobalConfig can
 * serve it later without the network.
 */
package com.bilibili.lib.fasthybrid.packages.config

import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.packages.RuntimeLimitation
import com.bilibili.okretro.GeneralResponse
import rx.functions.Func1

/**
 * Map [GeneralResponse] to [RuntimeLimitation]
 */
internal object LimitationMapper : Func1<GeneralResponse<RuntimeLimitation>, RuntimeLimitation> {
    override fun call(response: GeneralResponse<RuntimeLimitation>): RuntimeLimitation {
        return response.toLimitation()
    }

    private fun GeneralResponse<RuntimeLimitation>.toLimitation(): RuntimeLimitation {
        val limitData = data
        // A missing data field turns into an error on the stream, and nothing is cached.
        limitData ?: throw IllegalStateException("NetworkConfigurationService data null")
        // commit is synchronous, so the cache is written before the value reaches subscribers; a
        // failed write is ignored.
        AppConfigManager.getSharedPreferences()
                .edit().putString(AppConfigManager.KEY_APPS_CONF, JSON.toJSONString(limitData))
                .commit()
        return limitData
    }
}
