/*
 * Holds the current season and its uploader info as LiveData for the detail page. toggleFollow
 * flips the flag on the season's own UpInfo object and republishes that object through upInfo, so
 * both LiveData then refer to the same instance.
 */
package com.bilibili.bangumi.logic.page.detail

import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.logic.common.viewmodel.SubViewModel
import com.bilibili.bangumi.logic.common.viewmodel.ValueLiveData
import rx.subscriptions.CompositeSubscription

class SeasonDetailViewModel : SubViewModel() {

    val season = ValueLiveData<BangumiUniformSeason?>(null)

    val upInfo = ValueLiveData<BangumiUniformSeason.UpInfo?>(null)

    private val subscriptions = CompositeSubscription()

    fun setSeason(season: BangumiUniformSeason?) {
        // A null season is ignored, so the last non-null season stays published.
        if (season != null) {
            this.season.value = season
        }
    }

    fun isLoggedIn() = AccountHelper.isLoggedIn()

    fun isCurrentSeason(seasonId: Long): Boolean {
        val mid = AccountHelper.getMid()
        // A zero on either side never counts as a match.
        return seasonId != 0L && mid != 0L && mid == seasonId
    }

    fun toggleFollow() {
        season.value?.upInfo?.let { upInfo ->
            upInfo.isFollow = !upInfo.isFollow
            this@SeasonDetailViewModel.upInfo.value = upInfo
        }
    }

    override fun clear() {
        super.clear()
        subscriptions.clear()
    }
}
