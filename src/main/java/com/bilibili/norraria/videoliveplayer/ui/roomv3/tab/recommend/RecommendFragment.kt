/*
 * Shows a list of recommended live-room cards. It lays them out as one column when the screen mode
 * counts as landscape and as a two-column grid otherwise. Cards come from the tab view model as a
 * pair of an optional card list and an optional error, and its load helper decides whether each
 * list replaces or extends the shown items. Binding a card sends an exposure report, and tapping
 * it sends a click report. Both reports are sent at most once per adapter position, tracked in
 * companion maps that every instance shares. Tapping a card also opens its live room with the
 * network type cached by the observer.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.ItemPagerAdapter2
import app.player.NetworkUtils4
import app.player.NumberFormatter
import app.player.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.BaseRefreshFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportMoreRecommendCard
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveHomeVideoCard
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration
import tv.danmaku.bili.widget.RecyclerView
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout

class RecommendFragment : BaseRefreshFragment(), ItemPagerAdapter2.FragmentFactory {

    //viewmodel
    private lateinit var mViewModel: LiveRoomTabViewModel

    /**
     * Its card delegate is registered in setupLayout, so the same adapter renders either the
     * linear or the grid card layout.
     */
    private val adapter: LoadMoreAdapter = LoadMoreAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The report maps live in the companion object, so clearing them here lets each new view
        // report its exposures and clicks afresh.
        reportedExposures.clear()
        reportedClicks.clear()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        setupLayout(recyclerView, adapter)
        // The view model must be assigned before any card is bound, because recordExposure and
        // recordClick use it. A missing entry throws instead of failing later.
        mViewModel = rootViewModel.viewModelMap[LiveRoomTabViewModel::class.java] as? LiveRoomTabViewModel
                ?: throw IllegalStateException("${LiveRoomTabViewModel::class.java.name} was not injected !")
        // With load-more off, the listener set below stays idle unless paging is enabled again.
        adapter.setLoadMoreEnabled(false)
        val loadHelper = mViewModel.relativeRoomLoadHelper
        adapter.setLoadMoreListener { loadHelper.loadNext() }
        // Resets the value before observing so the value replayed on subscribe is null, which the
        // observer skips, instead of an older result.
        mViewModel.relativeRoomData.setValueSafely(null)
        mViewModel.relativeRoomData.observe(this, "LiveRoomRelativeRecommendFragmentV3", Observer<Pair<List<NorraRiaHomePage.Card>?, Throwable?>> { pair ->
            pair?.let {
                finishRefreshing()
                // Caches the current network type each time a result arrives, so startLiveRoom can
                // pass it into the room intent.
                selectedIndex = NetworkUtils4.getNetworkType(context)
                pair.first?.let { list ->
                    if (list.isEmpty() && loadHelper.isFirstPage) {
                        adapter.showEmptyView()
                        return@Observer
                    }
                    // A first page replaces the adapter's items and a later page is appended.
                    // isHasNext tells the adapter whether more pages follow.
                    if (loadHelper.isFirstPage) {
                        adapter.setFirstPage(list, loadHelper.isHasNext)
                    } else {
                        adapter.appendPage(list, loadHelper.isHasNext)
                    }
                }
                pair.second?.let {
                    // The error view appears only when the first page failed and no card is on
                    // screen, so an error on a later page leaves the loaded cards in place. Its
                    // retry callback reloads from the first page.
                    if (loadHelper.isFirstPage && !adapter.containsType(NorraRiaHomePage.Card::class.java)) {
                        adapter.showErrorView { loadHelper.refresh() }
                    }
                }
            }
        })

    }

    private fun setupLayout(recyclerView: RecyclerView, adapter: LoadMoreAdapter) {
        val isHorizontalMode = LiveEventReporter.isLandscape(rootViewModel.getScreenMode())
        if (isHorizontalMode) {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.setRecycleChildrenOnDetach(true)
            recyclerView.setLayoutManager(layoutManager)
            // 2 is View.OVER_SCROLL_NEVER, which turns off the over-scroll glow.
            recyclerView.setOverScrollMode(2)
            recyclerView.addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.item_spacing)))
            recyclerView.setAdapter(adapter)
            val cardDelegate = object : ItemDelegate<NorraRiaHomePage.Card>() {
                override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.Card> {
                    return object : ItemViewHolder<NorraRiaHomePage.Card>(parent.inflate2(R.layout.bili_live_list_item_landscape_relative_recommend)) {
                        override fun bindItem(item: NorraRiaHomePage.Card) {
                            // Runs on every bind, but recordExposure reports a position only once
                            // until the maps are cleared.
                            recordExposure(item.roomId, adapterPosition, item.areaId, item.pendentRightTop)
                            ImageLoader.getInstance().loadImage(item.cover, itemView.findViewById<View>(R.id.cover) as ScalableImageView?)
                            itemView.findViewById<TintTextView>(R.id.title).text = item.title
                            itemView.findViewById<TintTextView>(R.id.name).text = item.anchorName
                            itemView.findViewById<TextView>(R.id.online_num).text = NumberFormatter.formatWan(item.onlineNumber)
                            itemView.findViewById<TintTextView>(R.id.area_name).text = item.areaName
                            itemView.setOnClickListener {
                                // Opens the room first and then records the click, keyed by the
                                // holder's current adapter position.
                                startLiveRoom(itemView.context, item, 28001)
                                recordClick(item.roomId, adapterPosition, item.areaId, item.pendentRightTop)
                            }
                        }
                    }
                }
            }
            adapter.registerFactories(cardDelegate)
        } else {
            // Two columns, and the spacing decoration is told the same column count so gaps stay
            // even.
            val layoutManager = GridLayoutManager(context, 2)
            layoutManager.setRecycleChildrenOnDetach(true)
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setOverScrollMode(2)
            recyclerView.addItemDecoration(GridSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.item_spacing), 2))
            recyclerView.setAdapter(adapter)
            val cardDelegate = object : ItemDelegate<NorraRiaHomePage.Card>() {
                override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.Card> {
                    return object : ItemViewHolder<NorraRiaHomePage.Card>(LiveHomeVideoCard(parent.context)) {
                        override fun bindItem(item: NorraRiaHomePage.Card) {
                            val itemView = itemView
                            // Always true here, because createViewHolder builds the holder around
                            // a LiveHomeVideoCard. The check lets the card's own bind method be
                            // used.
                            if (itemView is LiveHomeVideoCard) {
                                recordExposure(item.roomId, adapterPosition, item.areaId, item.pendentRightTop)
                                itemView.bind(item)
                                itemView.setOnClickListener {
                                    startLiveRoom(itemView.context, item, 28001)
                                    recordClick(item.roomId, adapterPosition, item.areaId, item.pendentRightTop)
                                }
                            }
                        }
                    }
                }
            }
            adapter.registerFactories(cardDelegate)
            // Lets the adapter decide how many of the two grid columns each row spans.
            adapter.applySpanSizeLookup(layoutManager)
        }
    }

    /**
     * Each time the tab becomes visible, it shows the spinner and reloads from the first page.
     */
    override fun onVisibilityChanged(visibleToUser: Boolean) {
        super.onVisibilityChanged(visibleToUser)
        if (visibleToUser) {
            startRefreshing()
            mViewModel.relativeRoomLoadHelper.refresh()
        }
    }

    override fun createContentView(inflater: LayoutInflater, layout: SwipeRefreshLayout, bundle: Bundle?): View {
        return inflater.inflate(R.layout.bili_live_layout_recyclerview, layout, false)
    }

    /**
     * Pull-to-refresh also restarts from the first page, so the observer takes the setFirstPage
     * path.
     */
    override fun onRefresh() {
        super.onRefresh()
        mViewModel.relativeRoomLoadHelper.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this same instance on every call, not a new fragment.
     */
    override fun createFragment(): Fragment {
        return this
    }

    companion object {
        /**
         * Keyed by adapter position, holding the room id reported there. Being static, these maps
         * are shared by all instances and cleared only in onViewCreated.
         */
        private val reportedExposures: MutableMap<Int, Long> = linkedMapOf()
        private val reportedClicks: MutableMap<Int, Long> = linkedMapOf()
        /**
         * Stays -1 until the first result reaches the observer, and is then passed to
         * startLiveRoom as the network type.
         */
        var selectedIndex = -1
            private set

        /**
         * Does nothing unless the context is a FragmentActivity.
         */
        fun startLiveRoom(context: Context, card: NorraRiaHomePage.Card, requestCode: Int) {
            if (context is FragmentActivity) {
                context.startActivity(LiveRoomRoutes.createLiveRoomIntentFull(
                        context,
                        card.roomId,
                        card.playUrl,
                        requestCode,
                        card.broadcasetType,
                        0,
                        null,
                        null,
                        card.currentQuality,
                        card.acceptuality,
                        card.mCurrentQN,
                        card.mQualityDescription,
                        null,
                        card.playUrlH265,
                        selectedIndex,
                        true,
                        ""))
            }
        }
    }

    private fun recordExposure(roomId: Long, position: Int, areaId: Long, pendentRightTop: String) {
        // A position counts as reported only when its stored room id is positive. For example,
        // after room 12345 is reported at position 3, later binds at position 3 send nothing, even
        // if another room is now shown there. A room id of 0 would never be marked as reported.
        if ((reportedExposures[position] ?: 0L) <= 0) {
            mViewModel.reportMoreRecommendCard(false, roomId, position, areaId, pendentRightTop)
            reportedExposures[position] = roomId
        }
    }

    /**
     * Works like recordExposure but sends the report with the click flag true and keeps its own
     * map, so a click is reported once per position.
     */
    private fun recordClick(roomId: Long, position: Int, areaId: Long, pendentRightTop: String) {
        if ((reportedClicks[position] ?: 0L) <= 0) {
            mViewModel.reportMoreRecommendCard(true, roomId, position, areaId, pendentRightTop)
            reportedClicks[position] = roomId
        }
    }

}
