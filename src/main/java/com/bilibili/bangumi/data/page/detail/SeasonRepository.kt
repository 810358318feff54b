/*
 * Wraps the detail API to load a season's view data and its section order, each subscribed on the
 * IO scheduler with only the response's result passed on.
 */
package com.bilibili.bangumi.data.page.detail

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.entity.BangumiSectionOrder
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import rx.Observable

class SeasonRepository {

    private val mSeasonService by lazy { ServiceLocator.getService(BangumiDetailApiService::class.java) }

    /**
     * The emitted season may be null, as the Observable's type allows.
     */
    fun getViewSeason(referer: String, params: BangumiDetailApiService.UniformSeasonParamsMap): Observable<BangumiUniformSeason?> =
            mSeasonService.getViewSeason(referer, params).subscribeOnIo().map { it.result }

    fun getSectionOrder(seasonId: Long): Observable<BangumiSectionOrder> =
            mSeasonService.getSectionOrder(seasonId).subscribeOnIo().map { it.result }
}
