/*
 * Shows the viewer's history list in a live-room tab, or a login prompt while logged out.
 * onViewCreated sets up the list and its row delegates, takes LiveRoomTabViewModel from the root
 * view model's map, picks the prompt or the list from the current login value, then observes login
 * changes and history results. Loads start through historyLoadHelper: refresh on login, on
 * becoming visible while logged in, and on pull-to-refresh, and loadNext on load-more. Every
 * result arrives as a (list, error) pair in HistoryLoadObserver, which fills the adapter or shows
 * the empty or retry view.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend.RecommendPlaceholder
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend.RecommendPlaceholderAlt
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.player.ItemPagerAdapter2
import app.player.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.screenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.BaseRefreshFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.lib.image.ImageScrollListener
import kotlinx.android.synthetic.main.bili_app_fragment_live_room_history_v3.*
import kotlinx.android.synthetic.main.bili_live_layout_title_view.view.*
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout

/**
 * createFragment hands the pager this same instance, so the pager never builds a fresh one.
 */
class HistoryFragment : BaseRefreshFragment(), ItemPagerAdapter2.FragmentFactory {
    companion object
    /**
     * A field, so the same adapter is reattached to each new recycler that onViewCreated sets up.
     */
    private val adapter = HistoryAdapter()
    /**
     * Assigned in onViewCreated only after initRecycler has run; the listeners set there read it
     * only when they fire, which is after assignment.
     */
    private lateinit var viewModel: LiveRoomTabViewModel

    override fun createContentView(
        inflater: LayoutInflater,
        layout: SwipeRefreshLayout,
        bundle: Bundle?
    ): View {
        // The refresh layout is passed only for layout params; attachToRoot is false, so the view
        // is returned unattached.
        return inflater.inflate(ResourceIds2.layout.bili_app_fragment_live_room_history_v3, layout, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
        // The map is keyed by class; a missing or wrongly typed entry fails fast with
        // IllegalStateException instead of a later cast error.
        val model = rootViewModel.viewModelMap[LiveRoomTabViewModel::class.java]
        if (model !is LiveRoomTabViewModel) {
            throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")
        }
        viewModel = model
        // Picks the first state from the current login value; later changes come through the
        // observer below.
        if (viewModel.roomData.isLogin.value) {
            showRecyclerView()
        } else {
            showLoginPrompt()
        }
        // Only a change to true acts: it shows the list and loads from the first page. A change to
        // false does not bring the login prompt back here.
        viewModel.roomData.isLogin.observe(this, "LiveRoomHistoryFragmentV3", Observer<Boolean> {
            if (it == true) {
                showRecyclerView()
                startRefreshing()
                viewModel.historyLoadHelper.refresh()
            }
        })
        // HistoryLoadObserver returns early on null, so clearing first means a pair left over from
        // an earlier view is not drawn when observing starts.
        viewModel.historyData.setValue(null)
        viewModel.historyData.observe(this, "LiveRoomHistoryFragmentV3", HistoryLoadObserver())
    }

    private fun initRecycler() {
        val layoutManager = LinearLayoutManager(context)
        // Attached rows go back to the recycled pool when the recycler detaches from the window.
        layoutManager.setRecycleChildrenOnDetach(true)
        recycler.layoutManager = layoutManager
        recycler.overScrollMode = View.OVER_SCROLL_NEVER
        recycler.adapter = adapter
        recycler.addOnScrollListener(ImageScrollListener())
        // Opens the login route; a successful login then reaches the isLogin observer above.
        login_btn.setOnClickListener { LiveRoomRoutes.openLogin(context, 2336) }
        adapter.setLoadMoreEnabled(false)
        // loadNext results come back through the same historyData observer as refreshes.
        adapter.setLoadMoreListener { viewModel.historyLoadHelper.loadNext() }
        // The three headers share one title layout and differ only in their text. The landscape
        // flag for item rows is read once, here, when the list is set up.
        adapter.registerFactories(
            HistoryTodayDelegate(
                bindAction = { view, _ ->
                    view.itemView.title.setText(ResourceIds2.string.live_history_today)
                },
                layoutId = ResourceIds2.layout.bili_live_layout_title_view
            ), HistoryYesterdayDelegate(
                bindAction = { view, _ ->
                    view.itemView.title.setText(ResourceIds2.string.live_history_yesterday)
                },
                layoutId = ResourceIds2.layout.bili_live_layout_title_view
            ), HistoryEarlierDelegate(
                bindAction = { view, _ ->
                    view.itemView.title.setText(ResourceIds2.string.live_history_earlier)
                },
                layoutId = ResourceIds2.layout.bili_live_layout_title_view
            ),
            HistoryItemViewHolder.HistoryItemViewHolderFactory(
                LiveEventReporter.isLandscape(rootViewModel.screenMode)
            )
        )
    }

    /**
     * Handles every load result, first page or next page.
     */
    private inner class HistoryLoadObserver : Observer<Pair<List<NorraRiaHistoryItem>?, Throwable?>> {
        override fun onChanged(pair: kotlin.Pair<List<NorraRiaHistoryItem>?, Throwable?>?) {
            if (pair == null) return
            finishRefreshing()
            val loadHelper = viewModel.historyLoadHelper
            val historyList = pair.first
            if (historyList != null) {
                // A first page with an empty list shows the empty view and returns, so any error
                // in that pair is ignored. An empty list on a later page goes on to submitHistory.
                if (historyList.isEmpty() && loadHelper.isFirstPage) {
                    adapter.showEmptyView()
                    return
                }
                // The adapter is told whether this is the first page and whether more pages
                // follow.
                adapter.submitHistory(historyList, loadHelper.isFirstPage, loadHelper.isHasNext)
            }
            val err = pair.second
            // An error shows the retry view only on the first page and only when no
            // NorraRiaHistoryItem is already in the adapter. A failed load-more, or a failed
            // refresh over rows already shown, leaves the current rows in place. Retry calls
            // refresh, so it starts again from the first page.
            if (err != null && loadHelper.isFirstPage && !adapter.containsType(NorraRiaHistoryItem::class.java)) {
                adapter.showErrorView { loadHelper.refresh() }
            }
        }
    }

    /**
     * Each time the tab becomes visible while logged in, the list reloads from the first page.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            if (viewModel.roomData.isLogin.value) {
                startRefreshing()
                viewModel.historyLoadHelper.refresh()
            }
        }
    }

    private fun showLoginPrompt() {
        // Pull-to-refresh is turned off while logged out; refreshLayout may be null, hence the
        // safe call.
        refreshLayout?.isEnabled = false
        recycler.visibility = View.GONE
        desc_layout.visibility = View.VISIBLE
    }

    private fun showRecyclerView() {
        refreshLayout?.isEnabled = true
        desc_layout.visibility = View.GONE
        recycler.visibility = View.VISIBLE
    }

    /**
     * Pull-to-refresh also restarts from the first page.
     */
    override fun onRefresh() {
        super.onRefresh()
        viewModel.historyLoadHelper.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createFragment(): Fragment = this

    /**
     * Inflates layoutId for one row type and hands each bind to bindAction; the actions given in
     * initRecycler ignore the data and only set the title text.
     */
    private class HistoryTodayDelegate(
        private val bindAction: (view: ItemViewHolder<RecommendPlaceholder>, data: RecommendPlaceholder) -> Unit,
        private val layoutId: Int
    ) : ItemDelegate<RecommendPlaceholder>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<RecommendPlaceholder> {
            return object : ItemViewHolder<RecommendPlaceholder>(parent.inflate2(layoutId)) {
                override fun bindItem(data: RecommendPlaceholder) {
                    bindAction(this, data)
                }
            }
        }
    }

    /**
     * Same shape as HistoryTodayDelegate, bound to RecommendPlaceholderAlt rows.
     */
    private class HistoryYesterdayDelegate(
        private val bindAction: (view: ItemViewHolder<RecommendPlaceholderAlt>, data: RecommendPlaceholderAlt) -> Unit,
        private val layoutId: Int
    ) : ItemDelegate<RecommendPlaceholderAlt>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<RecommendPlaceholderAlt> {
            return object : ItemViewHolder<RecommendPlaceholderAlt>(parent.inflate2(layoutId)) {
                override fun bindItem(data: RecommendPlaceholderAlt) {
                    bindAction(this, data)
                }
            }
        }
    }

    /**
     * Same shape again, bound to HistoryEarlierHeader rows.
     */
    private class HistoryEarlierDelegate(
        private val bindAction: (view: ItemViewHolder<HistoryEarlierHeader>, data: HistoryEarlierHeader) -> Unit,
        private val layoutId: Int
    ) : ItemDelegate<HistoryEarlierHeader>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<HistoryEarlierHeader> {
            return object : ItemViewHolder<HistoryEarlierHeader>(parent.inflate2(layoutId)) {
                override fun bindItem(data: HistoryEarlierHeader) {
                    bindAction(this, data)
                }
            }
        }
    }
}
