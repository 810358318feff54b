/*
 * Loads the jp bangumi page through BangumiHomeApiService, subscribes on the IO scheduler and
 * unwraps each response to its result.
 */
package com.bilibili.bangumi.data.page.main.bangumi

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.entrance.HomeRecommendPage
import rx.Observable

object BangumiHomeRepository {

    /**
     * Resolved from ServiceLocator on first access, then reused by every later fetch.
     */
    private val homeApiService: BangumiHomeApiService by lazy {
        ServiceLocator.getService(BangumiHomeApiService::class.java)
    }

    fun fetchHome(): Observable<HomeRecommendPage> {
        return homeApiService.getBangumiHome()
                .subscribeOnIo()
                .map {
                    it.result
                }
    }


}
