package com.bilibili.bangumi.ui.detail.review

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BangumiRouter
import com.bilibili.bangumi.data.page.review.ReviewRepository
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel
import com.bilibili.lib.ui.BaseFragment
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The review tab of a season's information panel (InfoReviewPagerAdapter): the season's short
 * reviews, or its long ones once their tab is chosen, from ReviewRepository in a
 * ReviewListAdapter. A tab is loaded when the page first shows it, and again on refresh.
 */
class ReviewFragment : BaseFragment(), ReviewTabHolder.TabSelectListener,
        ReviewErrorHolder.ReloadListener, ReviewActions {

    private var viewModel: BangumiDetailViewModel? = null
    private val repository = ReviewRepository()
    private var adapter: ReviewListAdapter? = null
    private var subscription: Subscription? = null
    private var loaded = false
    private var visibleToUser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(BangumiDetailViewModel::class.java)
        adapter = ReviewListAdapter(this, this, this)
        (view as RecyclerView).adapter = adapter
        adapter?.setSeason(viewModel?.currentSeason)
        if (visibleToUser) refresh()
    }

    /** Shown or hidden by the panel's pager: the first showing loads the list. */
    fun setVisibleToUser(visible: Boolean) {
        visibleToUser = visible
        if (visible && !loaded && adapter != null) refresh()
    }

    /** Loads the chosen tab's reviews again from the first page. */
    fun refresh() {
        val adapter = adapter ?: return
        val seasonId = viewModel?.currentSeason?.seasonId
        loaded = true
        subscription?.unsubscribe()
        adapter.applyState(ReviewListAdapter.loadingState)
        subscription = if (adapter.getListMode() == 2) {
            repository.loadLongReviews(seasonId, 0).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ adapter.setLongReviews(it) }, { adapter.applyState(ReviewListAdapter.errorState) })
        } else {
            repository.loadShortReviews(seasonId, 0).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ adapter.setShortReviews(it) }, { adapter.applyState(ReviewListAdapter.errorState) })
        }
    }

    override fun onTabSelected(position: Int) {
        adapter?.setListMode(position)
        refresh()
    }

    override fun onRetry() {
        refresh()
    }

    override fun gotoLongPublish() {
        BangumiRouter.openShortReviewPublish(context, viewModel?.currentSeason?.mediaId, true, 0)
    }

    override fun gotoShortPublish(reviewId: Long, type: Int) {
        BangumiRouter.openShortReviewPublish(context, viewModel?.currentSeason?.mediaId, false, 0)
    }

    override fun gotoReviewList() {
        val mediaId = viewModel?.currentSeason?.mediaId?.toIntOrNull() ?: return
        BangumiRouter.openReviewFragment(context, mediaId, 0)
    }

    /** The holders like a review and open its author themselves: the tab keeps no state of it. */
    override fun updateLikeState(liked: Boolean, reviewId: Long) {
    }

    override fun onDestroyView() {
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
