/*
 * Side-effect step for loadSeason that hands each season, including the null sent when no id is
 * known, to BangumiSeasonTracker before the main-thread handling.
 */
package com.bilibili.bangumi.logic.page.detail

import com.bilibili.bangumi.data.page.detail.BangumiSeasonTracker
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import rx.functions.Action1

internal class SeasonTrackAction : Action1<BangumiUniformSeason?> {

    override fun call(t: BangumiUniformSeason?) {
        trackSeason(t)
    }

    fun trackSeason(season: BangumiUniformSeason?) {
        BangumiSeasonTracker.track(season)
    }

    companion object {

        val instance = SeasonTrackAction()
    }
}
