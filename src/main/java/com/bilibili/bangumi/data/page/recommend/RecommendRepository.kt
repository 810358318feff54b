/*
 * Exposes the recommendation endpoints as Observables that subscribe on the IO scheduler and
 * unwrap the response envelope to its result payload. Both loaders share one lazily resolved
 * service.
 */
package com.bilibili.bangumi.data.page.recommend

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.entrance.RecommendDetail
import rx.Observable

object RecommendRepository {
    fun loadHotRecommendList(type: Int): Observable<RecommendDetail> {
        return getApiService()
            .getHotRecommendList(type)
            .subscribeOnIo()
            .map { it.result }
    }

    fun loadFollowStatus(seasonId: Long): Observable<Int> {
        return getApiService()
            .getFollowStatus(seasonId)
            .subscribeOnIo()
            .map { it.result }
    }

    /**
     * Default lazy is synchronized, so the locator is queried once on first use and the same
     * service is reused afterward.
     */
    private val apiServiceLazy = lazy { ServiceLocator.getService(RecommendApiService::class.java) }

    private fun getApiService(): RecommendApiService {
        return apiServiceLazy.value
    }
}
