/*
 * Fetches related recommendations for a season, sending the current experiment value, the account
 * token and the ad extra, running the request on the IO scheduler and passing on only the
 * response's result.
 */
package com.bilibili.bangumi.data.page.detail

import app.player.BangumiHelper
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.support.BangumiPlatformApiService
import rx.Observable

class RelatedRecommendRepository {

    private val mPlatformService by lazy {
        ServiceLocator.getService(BangumiPlatformApiService::class.java)
    }

    fun fetchRelatedRecommend(seasonId: String, mode: Int, adExtra: String?): Observable<BangumiRelatedRecommend> {
        // variable may be null; the safe call then sends null as the experiment value.
        val abTestParams = AbTestManager.getExperiment("pgc_play_abtest").variable
        return mPlatformService.getRelatedRecommend(
                seasonId,
                abTestParams?.value, mode, BangumiHelper.getAccountToken(), adExtra)
                .subscribeOnIo()
                .map { it.result }
    }
}
