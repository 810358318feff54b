package com.bilibili.bangumi.data.page.newpay

import app.player.ServiceLocator
import com.alibaba.fastjson.JSONObject
import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import com.bilibili.bangumi.data.common.api.BangumiApiResponse
import rx.Observable

/**
 * The season sponsoring's orders: creating one for an amount (in cents) and checking how it was
 * paid, through PgcPayApi on the IO scheduler.
 */
object ColumnRuntime {

    private val payApi by lazy { ServiceLocator.getService(PgcPayApi::class.java) }

    /** The created order, as the payment SDK takes it (its "orderId" among the rest). */
    fun createPayOrder(seasonId: String, seasonType: Int, money: Int): Observable<JSONObject> =
            payApi.createSponsorOrder(seasonId, seasonType, money).subscribeOnIo().map { it.result }

    /** The order's check: the response with its code, message and result. */
    fun queryPayOrder(orderId: String, seasonType: Int): Observable<BangumiApiResponse<SponsorCheckResult>> =
            payApi.checkOrder(orderId, seasonType).subscribeOnIo()
}
