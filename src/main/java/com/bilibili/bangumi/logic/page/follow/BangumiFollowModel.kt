/*
 * Fetches a paged series list and toggles the follow state of a season, and publishes each result
 * through two LiveData fields on the main thread. Every request's Rx subscription goes into one
 * CompositeSubscription, which release() clears so that pending callbacks stop reaching the
 * LiveData. changeFollowStatus lets only one toggle run at a time through the requesting flag, and
 * handleStatus or handleError resets it. Status results are pairs of an int code and an optional
 * status object.
 */
package com.bilibili.bangumi.logic.page.follow

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.follow.FollowApiRepository
import com.bilibili.bangumi.data.page.follow.entity.BangumiSeries
import com.bilibili.bangumi.data.page.follow.entity.SeriesItem
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

internal class BangumiFollowModel : ViewModel() {
    private val subscriptions = CompositeSubscription()
    private val repository: FollowApiRepository

    private var requesting: Boolean = false

    val seriesLiveData = MutableLiveData<List<SeriesItem>>()
    val statusLiveData = MutableLiveData<Pair<Int, BangumiFollowStatus?>>()

    init {
        repository = FollowApiRepository
    }

    fun loadSeries(pn: Int) {
        repository.fetchSeries(pn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            handleSeries(it)
                        },
                        {
                            // On error, null is posted, so observers must read null as a failed
                            // load and not as an empty list.
                            seriesLiveData.setValue(null)
                        }
                )
                .addTo(subscriptions)
    }

    fun changeFollowStatus(isFollow: Boolean, seasonId: Long) {
        if (requesting) return
        requesting = true
        EntranceRepository.toggleFollow(isFollow, seasonId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Passes the inverse of the argument, so changeFollowStatus(true, 42)
                            // publishes isFollowed = false for season 42; a null response is
                            // replaced by a fresh BangumiFollowStatus, so the success code always
                            // carries a non-null object.
                            handleStatus(seasonId, !isFollow, it ?: BangumiFollowStatus())
                        },
                        {
                            handleError(it)
                        }
                )
                .addTo(subscriptions)
    }

    private fun handleSeries(series: BangumiSeries?) {
        // A null response or a null list also posts null, the same value as the error path.
        seriesLiveData.setValue(series?.list)
    }

    private fun handleStatus(seasonId: Long, isFollow: Boolean, status: BangumiFollowStatus) {
        requesting = false
        status.apply {
            this.seasonId = seasonId
            this.isFollowed = isFollow
        }
        // apply changes the status object in place before it is published.
        statusLiveData.setValue(8 to status)
    }

    private fun handleError(error: Throwable) {
        requesting = false
        // Both timeout exception types map to code 9 and every other error maps to 11, each with a
        // null status.
        when (error) {
            is TimeoutException,
            is SocketTimeoutException -> {
                statusLiveData.setValue(9 to null)
            }
            else -> {
                statusLiveData.setValue(11 to null)
            }
        }
    }

    fun release() {
        // clear unsubscribes the current requests but leaves the composite usable, so later loads
        // still work.
        subscriptions.clear()
    }
}
