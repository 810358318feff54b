/*
 * Exposes the follow calls of one lazily obtained BangumiFollowApiService as Rx observables. Each
 * call passes its arguments through by name, applies subscribeOnIo, then maps the reply. The page
 * and action calls hand back the whole response, while fetchMovableList and fetchSeries unwrap it
 * to its result field. No state is kept beyond the cached service, so the calls may be made in any
 * order.
 */
package com.bilibili.bangumi.data.page.follow

import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import com.bilibili.bangumi.data.common.api.BangumiApiPageResponse
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.follow.entity.BangumiMineFollowV2
import com.bilibili.bangumi.data.page.follow.entity.BangumiSeries
import com.bilibili.bangumi.data.page.follow.entity.FollowMovableList
import com.bilibili.okretro.BaseResponse

import rx.Observable

object FollowApiRepository {

    /**
     * The ServiceLocator lookup runs on the first access of collectionApiService, not when the
     * object is initialised, and its result is reused by every later call.
     */
    private val serviceLazy = lazy { ServiceLocator.getService(BangumiFollowApiService::class.java) }
    private val collectionApiService: BangumiFollowApiService by serviceLazy

    // The service calls leave their first parameter at its default, so the rest are passed by name.
    fun fetchFollowPage(
        type: Int,
        page: Int,
        status: Int
    ): Observable<BangumiApiPageResponse<BangumiMineFollowV2>> {
        return collectionApiService.getFollowPage(type = type, page = page, status = status)
            .subscribeOnIo()
            .map { it }
    }

    fun fetchWantPage(
        type: Int,
        page: Int,
        status: Int
    ): Observable<BangumiApiPageResponse<BangumiMineFollowV2>> {
        return collectionApiService.getWantPage(type = type, page = page, status = status)
            .subscribeOnIo()
            .map { it }
    }

    fun unfollow(id: Int): Observable<BaseResponse> {
        return collectionApiService.closeFollow(id = id)
            .subscribeOnIo()
            .map { it }
    }

    fun unfollowSeries(id: Int): Observable<BaseResponse> {
        return collectionApiService.closeSeriesFollow(id = id)
            .subscribeOnIo()
            .map { it }
    }

    /**
     * Only the result field of each response reaches the subscriber, so callers get the movable
     * list without the surrounding response wrapper.
     */
    fun fetchMovableList(id: Int, page: Int): Observable<FollowMovableList> {
        return collectionApiService.getMovableList(id = id, page = page)
            .subscribeOnIo()
            .map { it.result }
    }

    fun hideFollow(id: Int): Observable<BaseResponse> {

        return collectionApiService.closeHiddenFollow(id = id)
            .subscribeOnIo()
            .map { it }
    }

    fun fetchSeries(id: Int): Observable<BangumiSeries> {
        return collectionApiService.getSeries(id = id)
            .subscribeOnIo()
            .map { it.result }
    }

}
