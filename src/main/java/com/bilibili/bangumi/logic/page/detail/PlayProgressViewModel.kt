/*
 * Keeps progress, a LiveData that starts at 0, in step with the coin count that
 * UpContributionRepository returns for the current season and the logged-in user name. setSeasonId
 * triggers refresh only when the id changes. refresh cancels any earlier request and sets 0 when
 * the user is logged out, when the season id is 0, or when the request fails.
 */
package com.bilibili.bangumi.logic.page.detail

import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.page.detail.UpContributionRepository
import com.bilibili.bangumi.logic.common.viewmodel.SubViewModel
import com.bilibili.bangumi.logic.common.viewmodel.ValueLiveData
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class PlayProgressViewModel : SubViewModel() {

    val progress = ValueLiveData(0)

    private var subscription: Subscription? = null

    private var seasonId: Long = 0

    private val repository = UpContributionRepository()

    private val subscriptions = CompositeSubscription()

    fun isEnabled() = AccountHelper.isLoggedIn()

    fun refresh() {
        // Cancelling the earlier request first means only the latest request can update progress.
        subscription?.unsubscribe()
        if (!isEnabled() || seasonId == 0L) {
            progress.value = 0
            return
        }

        subscription = repository.getContributionCoinCount(seasonId, AccountHelper.getUserName())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Ignore results of a request that has been cancelled
                if (subscription?.isUnsubscribed != true) {
                    progress.value = it
                }
            }, {
                progress.value = 0
            })
    }

    fun setSeasonId(seasonId: Long) {
        if (this.seasonId != seasonId) {
            this.seasonId = seasonId
            refresh()
        }
    }

    /**
     * Cancels the in-flight request so that no result reaches progress after clearing.
     */
    override fun clear() {
        super.clear()
        subscription?.unsubscribe()
        subscriptions.clear()
    }
}
