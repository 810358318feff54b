/*
 * Loads the contribution coin count for upMid on the IO scheduler, keeping only that number from
 * the response.
 */
package com.bilibili.bangumi.data.page.detail

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import rx.Observable

class UpContributionRepository {

    /**
     * Looked up when the repository is built, not lazily.
     */
    private val mBangumiUpApiService = ServiceLocator.getService(BangumiUpApiService::class.java)

    fun getContributionCoinCount(upMid: Long, accessKey: String?): Observable<Int> {
        return mBangumiUpApiService.loadContributionCoinCount(upMid, accessKey)
                .subscribeOnIo()
                .map {
                    it.result.contributionCount
                }
    }
}
