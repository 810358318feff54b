package com.bilibili.pegasus.promo

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.player.AppResources4
import app.player.PageCallback
import app.player.PageFragment
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.base.FeedCardItem
import com.bilibili.pegasus.promo.index.PromoIndexAdapter

/**
 * The base of the feed tabs: BasePromoFragment's cards, adapter and items in a list that is pulled
 * to refresh, with a status view (an image over a text, tapped to retry) for the empty and failed
 * states. isLoadingMore says whether the request in flight asks for newer items (a pull, put on
 * top) or for the next page (put at the end); the subclass makes the request in onRetry, or, a
 * PromoPage, in its requestData.
 */
abstract class PromoBaseFragment : BasePromoFragment<FeedCardItem>(), SwipeRefreshLayout.OnRefreshListener, PageFragment {

    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    protected var autoPlayListener: RecyclerView.OnScrollListener? = null
    private var statusView: TextView? = null
    private var pullTip: BasicIndexItem? = null
    private var loginState = 0

    protected var isLoadingMore = false
    protected var isFeedLoading = false
        private set

    /** The request's flush kind: 1 when the user pulled the list, else 0. */
    protected var feedType = 0
        private set

    /** Whether the list may be pulled to refresh. */
    protected var isPullToRefresh: Boolean
        get() = swipeRefreshLayout?.isEnabled ?: false
        set(value) {
            swipeRefreshLayout?.isEnabled = value
        }

    /** A tab that is its own page callback gives itself. */
    override fun getPageCallback(): PageCallback? = (this as? PromoPage)?.getCallback() ?: this as? PageCallback

    fun getCardAdapter(): FeedCardItem = cardManager

    fun setCardAdapter(cards: FeedCardItem) {
        cardManager = cards
    }

    fun getPromoAdapter(): PromoIndexAdapter = adapter

    fun setPromoAdapter(promoAdapter: PromoIndexAdapter) {
        adapter = promoAdapter
    }

    /** A PromoPage's type, else 0. */
    override fun getFromType(): Int = (this as? PromoPage)?.cardType ?: 0

    override fun canLoadMore(): Boolean = (this as? PromoPage)?.shouldLoadNext() ?: false

    /** The first page: the loading state (unless the page shows its own), then the request. */
    fun loadFirstPage() {
        val page = this as? PromoPage
        isLoadingMore = true
        if (page?.isCustomLoadingEnabled() != true) {
            showLoadingState()
        }
        isFeedLoading = true
        page?.onLoadBegin()
        if (page != null) page.requestData() else onRetry()
    }

    /** The load ended. */
    protected fun hideLoading() {
        setRefreshing(false)
        (this as? PromoPage)?.onLoadEnd()
    }

    /** The items of a loaded page, put at the end as cards. */
    protected fun addItems(list: List<BasicIndexItem>) {
        items.addAll(list)
        addCards(list)
    }

    /** The tab was left: its inline players pause. */
    protected fun hideTab() {
        adapter.hidePromoFragments(childFragmentManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(AppResources4.IdRes2.swipe_layout)
        recyclerView = view.findViewById(AppResources4.IdRes2.recycler)
        swipeRefreshLayout?.setOnRefreshListener(this)
        val host = (swipeRefreshLayout?.parent ?: view) as? ViewGroup
        statusView = TextView(view.context).apply {
            gravity = Gravity.CENTER
            visibility = View.GONE
            setOnClickListener { onRetry() }
            host?.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        swipeRefreshLayout = null
        statusView = null
    }

    open fun isSingleColumn(): Boolean = true

    /** A double-column grid in which the full-span cards and, in one column, all cards take both. */
    protected fun setupRecyclerView() {
        val rv = recyclerView ?: return
        val layoutManager = GridLayoutManager(rv.context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (isSingleColumn() || position >= adapter.itemCount || cardManager.isVisibleCard(adapter.getItemViewType(position))) 2 else 1
            }
        }
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addOnScrollListener(ScrollListener())
        updateListPadding()
    }

    open fun updateListPadding() {
        val page = this as? PromoPage
        if (page != null) page.adjustBottomPadding() else recyclerView?.let { it.setPadding(it.paddingLeft, 0, it.paddingRight, it.paddingBottom) }
    }

    protected fun setLoginState(state: Int) {
        loginState = state
    }

    /** Lets the auto-play listener look at the visible cards after delayMs, as when a scroll stops. */
    protected fun schedulePlayback(delayMs: Long) {
        val rv = recyclerView ?: return
        rv.postDelayed({ autoPlayListener?.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE) }, delayMs)
    }

    protected fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout?.isRefreshing = refreshing
        if (!refreshing) {
            isFeedLoading = false
        }
    }

    protected fun showLoadingState() {
        hideStatusView()
        setRefreshing(true)
    }

    protected fun showStatusView(@DrawableRes image: Int, @StringRes text: Int) {
        showStatusView(image, getString(text))
    }

    protected fun showStatusView(@DrawableRes image: Int, text: String) {
        statusView?.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0)
            this.text = text
            visibility = View.VISIBLE
        }
        (this as? PromoPage)?.onEmptyHook()
    }

    protected fun hideStatusView() {
        statusView?.visibility = View.GONE
    }

    protected fun hideLoadingMore() {
        isFeedLoading = false
    }

    protected fun canRequestFeed(): Boolean = swipeRefreshLayout != null && !isFeedLoading

    /** Asks for the newest items, shown on top. */
    protected fun resetFeedState() {
        isLoadingMore = true
        isFeedLoading = true
        hideStatusView()
        swipeRefreshLayout?.isRefreshing = true
        onRetry()
        feedType = 0
    }

    /** Back to the top and a refresh. */
    protected fun refreshFeed() {
        recyclerView?.scrollToPosition(0)
        resetFeedState()
    }

    /** Clears the list before a request for an interest's items. */
    protected fun resetForInterest() {
        resetCardState()
        adapter.notifyDataSetChanged()
        isLoadingMore = true
        swipeRefreshLayout?.isRefreshing = true
    }

    protected fun resetCardState() {
        cardManager.clearCards()
    }

    /** After the list was cut at its cap: its end card. */
    protected fun onHeadTrimmed() {
        val end = BasicIndexItem()
        end.cardType = "no_more_feed"
        end.viewType = CardTypes2.noMoreFeed()
        items.add(end)
        cardManager.addCard(cardManager.createCard(end, this))
    }

    protected fun findPullTip(): BasicIndexItem? = pullTip

    protected fun bindPullTip(tip: BasicIndexItem) {
        pullTip = tip
    }

    /** Asks for the next page, put at the end. */
    protected fun loadMoreFeed() {
        isLoadingMore = false
        isFeedLoading = true
        onRetry()
    }

    override fun loadMore() {
        loadMoreFeed()
    }

    override fun hasNextPage(): Boolean = true

    /** Makes the request; the status view's tap and each load call it. A PromoPage loads its first page again. */
    open fun onRetry() {
        if (this is PromoPage) loadFirstPage()
    }

    open fun canRefresh(): Boolean = true

    override fun onScrollChanged(recyclerView: RecyclerView, state: Int) {
        super.onScrollChanged(recyclerView, state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            (this as? PromoPage)?.reportExposure(recyclerView)
        }
    }

    /** The user pulled the list: a subclass starts the refresh after this. */
    override fun onRefresh() {
        feedType = 1
        if (!canRefresh()) {
            setRefreshing(false)
        }
    }
}
