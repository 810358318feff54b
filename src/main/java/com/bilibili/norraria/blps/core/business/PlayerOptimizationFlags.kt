/*
 * Decides two player feature switches. Each is on when the forced flag returns true, when the app
 * key is the test key, or when its A/B experiment variable equals "1".
 */
package com.bilibili.norraria.blps.core.business

import com.bilibili.api.BiliConfig
import com.bilibili.app.lib.abtest.AbTestManager

object PlayerOptimizationFlags {
    // -------------- 业务上的开关 --------------- //
    fun isLiveDelayEnabled() = isForceDisabled() || isTestBuild() || isLiveDelayTestOn()

    fun isBufferOptimized() = isForceDisabled() || isTestBuild() || isOptimumBufferOn()

    // -------------- ab ----------------------- //
    private fun isLiveDelayTestOn() = AbTestManager.getExperiment("live_delay_test").variable?.value == "1"

    /**
     * A missing variable or value gives null, which compares unequal, so the switch is off.
     */
    private fun isOptimumBufferOn() = AbTestManager.getExperiment("optimum_live_buffer_android").variable?.value == "1"

    // -------------- 控制强制开启的条件 --------------- //
    //强制开启 & 全量通过的条件（建议只控制一个地方）
    private fun isForceDisabled() = false

    /**
     * With the constant on the left, a null app key gives false.
     */
    private fun isTestBuild() = "test" == BiliConfig.getAppKey()
}
