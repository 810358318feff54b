package com.bilibili.bangumi.data.common.monitor

import tv.danmaku.android.log.BLog

/**
 * Logs the season pay flow: where a payment was entered (1 sponsoring, 2 the pay dialog), the pay
 * dialog's clicks, the pay type checked, each pay step, and each pay stage's result with its
 * season, order and message.
 */
object PayMonitor {

    private const val TAG = "PgcPayMonitor"

    /** The monitor itself, as the pay controllers reach it. */
    @JvmField
    val reporter: PayMonitor = this

    @JvmStatic
    fun reportPayEntrance(entrance: Int) {
        BLog.i(TAG, "pay entered from $entrance")
    }

    @JvmStatic
    fun reportDialogClick(event: String, seasonId: Long, buttonType: String?) {
        BLog.i(TAG, "$event: season $seasonId, button $buttonType")
    }

    @JvmStatic
    fun reportCheckFrom(event: String, seasonId: Long, type: Int) {
        BLog.i(TAG, "$event: season $seasonId, type $type")
    }

    @JvmStatic
    fun report(step: Int) {
        BLog.i(TAG, "pay step $step")
    }

    @JvmStatic
    fun report(stage: String, isSuccess: Boolean, seasonId: String?, orderId: String?, message: String?) {
        BLog.i(TAG, "$stage ${if (isSuccess) "succeeded" else "failed"}: season $seasonId, order $orderId, $message")
    }
}
