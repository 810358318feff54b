/*
 * Loads contribution pages of 20 from a repository and passes each one to the view. Between calls
 * it keeps the next page number and the current filter fields. refresh cancels the running page
 * request and restarts at page 1. setFilter changes category or ordering and then refreshes.
 * loadMore asks for the next page with the same filters. Every subscription goes into one
 * composite that detach clears, so results stop reaching the view after detach.
 */
package com.bilibili.music.app.ui.contribute

import app.player.ContributionRepository
import com.bilibili.music.app.base.rx.RxSchedulers
import rx.Subscription
import rx.subscriptions.CompositeSubscription

internal class ContributePresenter(val view: ContributeContract.ContributeView)
    : ContributeContract.Presenter {

    private val repository = ContributionRepository()
    private val subscriptions = CompositeSubscription()

    /**
     * Set on subscribe and cleared on terminate or unsubscribe. loadPage returns early while it is
     * true, so a loadMore during a running request is dropped rather than queued.
     */
    private var loading = false
    private var pageSubscription: Subscription? = null

    /**
     * The next page to request. It goes up only when a page arrives, so a failed request leaves it
     * unchanged and the next loadMore asks for the same page again.
     */
    private var page = 1
    private var category = -1
    private var order = 0
    private var playCountOrder = -1
    private var dateOrder = -1

    override fun refresh() {
        // Unsubscribing first clears loading through doOnUnsubscribe, so a loadMore still in
        // flight cannot block the refresh load.
        pageSubscription?.unsubscribe()
        page = 1
        loadPage(true)
    }

    override fun isLoading(): Boolean = loading

    override fun loadMore() {
        loadPage(false)
    }

    override fun setFilter(type: Int, value: Int) {
        // 类型 0 为分类，类型 1 为排序
        when (type) {
            0 -> when (value) {
                0 -> category = -1
                1 -> category = 1
                2 -> category = 2
                3 -> category = 3
            }

            1 -> when (value) {
                // Value 0 resets order and clears both date and play-count ordering. Values 1 and
                // 2 each set one ordering and clear the other, leaving order as it is. Unknown
                // values change nothing but still trigger the refresh below.
                0 -> {
                    order = 0
                    dateOrder = -1
                    playCountOrder = -1
                }

                1 -> {
                    dateOrder = 1
                    playCountOrder = -1
                }

                2 -> {
                    playCountOrder = 1
                    dateOrder = -1
                }
            }
        }
        refresh()
    }

    private fun loadPage(isRefresh: Boolean) {
        if (loading) return
        val subscription = repository.queryContributions(
            page, 20,
            category, order,
            dateOrder, playCountOrder
        )
            .doOnSubscribe { loading = true }
            .doOnTerminate { loading = false }
            .doOnUnsubscribe { loading = false }
            .observeOn(RxSchedulers.mainThreadScheduler())
            .subscribe({
                page++
                view.showPage(it, isRefresh)
            }, { view.showError() })
        pageSubscription = subscription
        subscriptions.add(subscription)
    }

    override fun deleteContribution(id: Long) {
        val subscription = repository.deleteContribution(id)
            .observeOn(RxSchedulers.mainThreadScheduler())
            .subscribe({
                view.showDeleteSuccess()
            }, {
                view.showDeleteError()
            })
        subscriptions.add(subscription)
    }

    override fun attach() {
    }

    override fun detach() {
        // clear unsubscribes everything but leaves the composite usable, so requests made after a
        // later attach can still be tracked.
        subscriptions.clear()
    }
}
