/*
 * Reads brpc debug switches from preferences. Every switch is false unless DebugConfig is enabled
 * and the tool flag is on; after that, brpc defaults to on and downgrade defaults to off.
 */
package com.bilibili.lib.brpc.api.test

import app.player.DebugConfig
import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore

internal object Dev  {

    /**
     * Throws when Dev is first touched if the application context has not been set yet.
     */
    private val helper = PreferenceStore(BiliContext.application!!)

    val isToolEnable: Boolean
        get() = DebugConfig.isEnabled && helper.getBoolean3("brpc_debug_tool_enabble", false)

    val isBrpcEnable: Boolean
        get() = isToolEnable && helper.getBoolean3("brpc_debug_enable", true)

    val isBrpcDowngrade: Boolean
        get() = isToolEnable && helper.getBoolean3("brpc_debug_downgrade", false)
}
