/*
 * Runnable that applies a parsed title bar entity through the owner's applyTitleBar, logging any
 * exception under the owner's log tag instead of letting it escape run.
 */
package com.norraria.norraria.liveweb.callhandler

import tv.danmaku.android.log.BLog

/**
 * 应用 titlebar 配置的task
 */
internal class TitleBarTask(
        private val titleBarEntity: TitleBarEntity,
        private val owner: TitleBarHandler
) : Runnable {

    override fun run() {
        try {
            owner.applyTitleBar(titleBarEntity)
        } catch (e: Exception) {
            BLog.e(owner.getLogTag(), "handleTitleBar", e)
        }
    }
}
