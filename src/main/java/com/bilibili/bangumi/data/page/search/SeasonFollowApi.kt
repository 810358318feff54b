/*
 * Sends a follow or unfollow request for a season and emits the resulting follow status. The call
 * is subscribed through subscribeOnIo, and each response passes through FollowStatusExtractor, so
 * failed responses arrive as errors.
 */
package com.bilibili.bangumi.data.page.search

import app.player.BangumiHelper
import com.bilibili.bangumi.common.rxutils.subscribeOnIo
import app.player.ServiceLocator
import com.bilibili.bangumi.data.page.detail.BangumiUniformApiServiceV2
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import rx.Observable

object SeasonFollowApi {

    private val uniformApiServiceV2: BangumiUniformApiServiceV2 by lazy {
        ServiceLocator.getService(BangumiUniformApiServiceV2::class.java)
    }

    fun toggleFollow(isFollow: Boolean, seasonId: String): Observable<BangumiFollowStatus> {
        // isFollow is the current state, so true sends unfavorite and false sends favorite.
        val biliCall = if (isFollow) {
            uniformApiServiceV2.unfavorite(BangumiHelper.getAccountToken(), seasonId, null)
        } else {
            uniformApiServiceV2.favorite(BangumiHelper.getAccountToken(), seasonId, null)
        }
        return biliCall.subscribeOnIo().map(FollowStatusExtractor)
    }
}
