package com.bilibili.norraria.videoliveplayer.ui.live.attention

import android.content.Context
import android.content.Intent
import android.os.Bundle
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import app.player.AttentionCardViewHolder
import app.player.AttentionCloseViewHolder
import app.player.AttentionNoRoomHolder
import app.player.AttentionTipHolder
import app.player.BigAttentionCardHolder
import app.player.FilterEmptyViewHolder
import app.player.FilterViewHolder
import app.player.LiveRoomRoutes
import app.player.R
import app.player.ToastHelper
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity
import com.bilibili.lib.ui.SwipeRefreshFragment
import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionClose
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig

/**
 * The live "my attention" page (LiveAttentionAction and the live link action open it): the
 * followed rooms that are live, in the form the answer names (attention_test_type), then the
 * offline ones page by page, as MyAttentionPresenter loads them; the sort and filter bar when the
 * server gives its rules. A pull reloads the live rooms, which reload the offline pages.
 */
class LiveMyAttentionFragment : SwipeRefreshFragment(), AttentionView, BigAttentionCardHolder.AttentionCardCallback {

    private val presenter = MyAttentionPresenter(this)
    private val adapter = AttentionItemBuilder()
    private var sortFilterView: LiveAttentionSortFilterView? = null
    private var configBound = false

    override fun createContentView(inflater: LayoutInflater, container: SwipeRefreshLayout, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bili_live_fragment_my_attention, container, false)
        sortFilterView = view.findViewById(R.id.sort_filter)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        adapter.registerFactories(
                AttentionCardViewHolder.AttentionCardFactory(childFragmentManager),
                BigAttentionCardHolder.BigCardFactory(this),
                AttentionCloseViewHolder.AttentionCloseFactory(),
                AttentionTipHolder.TipHolderFactory(),
                AttentionNoRoomHolder.NoRoomHolderFactory(),
                FilterViewHolder.FilterFactory { cancelFilter() },
                FilterEmptyViewHolder.FilterEmptyFactory { cancelFilter() })
        adapter.setLoadMoreListener { presenter.loadNext() }
        recyclerView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sort and filter rules come first; without them the page loads with the defaults.
        presenter.getLoader()
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.loadAttentionRooms()
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    private fun cancelFilter() {
        sortFilterView?.resetFilterSelection()
        presenter.filterConfig = null
        presenter.loadAttentionRooms()
    }

    override fun refresh() {
        presenter.loadAttentionRooms()
    }

    override fun hasMore(): Boolean {
        // Read by the presenter's callbacks as "the page is gone": answers then are dropped.
        val activity = activity
        return activity == null || activity.isFinishing || isDetached
    }

    override fun onError(t: Throwable?) {
        if (t == null) {
            return
        }
        hideRefreshDelayed()
        if (adapter.getDataCount() == 0) {
            adapter.showErrorView { presenter.loadAttentionRooms() }
        } else {
            ToastHelper.showShort(context, t.message)
        }
    }

    override fun setLoading(loading: Boolean) {
        if (loading) showRefresh() else hideRefreshDelayed()
    }

    override fun showCount(count: Int) {
        activity?.title = getString(R.string.live_my_attention_count, count)
    }

    override fun showAttention(attention: NorraRiaAttention, loadMore: Boolean) {
        adapter.buildAttentionItems(attention, presenter.filterConfig)
    }

    override fun showClose(close: NorraRiaAttentionClose) {
        adapter.buildCloseItems(close, presenter.isFirstPage, presenter.hasNext)
    }

    override fun showConfig(config: NorraRiaAttentionConfig) {
        val bar = sortFilterView ?: return
        if (!configBound) {
            configBound = true
            bar.sortChangedListener = { _, sort ->
                presenter.sortConfig = sort
                presenter.loadAttentionRooms()
            }
            bar.filterChangedListener = { _, filter ->
                presenter.filterConfig = filter
                presenter.loadAttentionRooms()
            }
            // Binding picks the first sort rule, which loads the rooms.
            bar.bindConfig(config)
        }
        bar.visibility = View.VISIBLE
    }

    override fun showRefreshing(showing: Boolean) {
        // The bar stays while there is something to sort or a filter to take back.
        if (configBound) {
            sortFilterView?.visibility = if (showing) View.VISIBLE else View.GONE
        }
    }

    override fun onCardShown(item: AttentionItemBase, attention: LiveAttention, pos: Int) {
        item.mode = pos + 1
    }

    override fun onCardClick(item: AttentionItemBase, attention: LiveAttention, pos: Int, fakeCall: Boolean) {
        LiveHomeFragment.startLiveRoom(context, attention.roomId, 21001, attention.broadcasetType, attention.playUrl,
                currentQuality = attention.currentQuality, acceptQuality = attention.acceptuality,
                playUrlH265 = attention.playUrlH265)
    }

    override fun onAreaClick(attention: LiveAttention) {
        LiveRoomRoutes.openAreaVideoList(context, attention.parentAreaId, attention.areaName, attention.areaId)
    }

    override fun onUserClick(attention: LiveAttention) {
        LiveRoomRoutes.openAuthorSpace(context, attention.uid, attention.name)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return StubSingleFragmentWithToolbarActivity.createIntent(context, LiveMyAttentionFragment::class.java, null)
        }
    }
}
