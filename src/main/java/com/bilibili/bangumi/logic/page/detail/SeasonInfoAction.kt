/*
 * Side-effect step for refreshUserStatus that hands each season, null included, to
 * BangumiSeasonTracker through doOnNext, before results move to the main thread.
 */
package com.bilibili.bangumi.logic.page.detail

import com.bilibili.bangumi.data.page.detail.BangumiSeasonTracker
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import rx.functions.Action1

internal class SeasonInfoAction : Action1<BangumiUniformSeason?> {

    override fun call(t: BangumiUniformSeason?) {
        trackSeason(t)
    }

    fun trackSeason(season: BangumiUniformSeason?) {
        BangumiSeasonTracker.track(season)
    }

    companion object {
        val instance = SeasonInfoAction()
    }
}
