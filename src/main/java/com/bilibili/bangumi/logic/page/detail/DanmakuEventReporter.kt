/*
 * Sends click events to EventReporter2 for the danmaku text area, clear button, send button and
 * danmaku switch, each under a fixed event id.
 */
package com.bilibili.bangumi.logic.page.detail

import app.player.EventReporter2
import app.player.ParamsBuilder

object DanmakuEventReporter {

    fun reportTextAreaClick() {
        EventReporter2.report(false, "pgc.pgc-video-detail.dm-textarea.0.click")
    }

    fun reportClearClick() {
        EventReporter2.report(false, "pgc.pgc-video-detail.dm-clear.0.click")
    }

    fun reportSendClick() {
        EventReporter2.report(false, "pgc.pgc-video-detail.dm-send.0.click")
    }

    fun reportDanmakuSwitch(open: Boolean) {
        // The switch state is sent as a parameter: "1" when open is true, "0" when it is false.
        val params = ParamsBuilder.newBuilder()
            .put("switch", if (open) "1" else "0")
            .getParams()
        EventReporter2.report(false, "pgc.pgc-video-detail.danmaku-switch.0.click", params)
    }
}
