/*
 * Shows the anchor's uploaded videos as a paged two-column grid inside a live-room tab and reports
 * their show and click events. onViewCreated builds the grid and its item delegate, fetches the
 * shared LiveRoomTabViewModel from rootViewModel, wires load-more to upVideoLoadHelper.loadNext,
 * and observes upVideoData. UpVideoObserver turns each (list, error) pair into a first page, an
 * appended page, an empty view or an error view, and it reads isFirstPage and isHasNext from the
 * same load helper. When the tab becomes visible with no video items loaded, onVisibilityChanged
 * starts a refresh. Show events are reported once per grid position through a map held in the
 * companion object.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.anchor

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ItemPagerAdapter2.FragmentFactory
import app.player.LiveRoomRoutes
import app.player.NumberFormatter
import app.player.ResourceIds6.Dimen
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout
import app.player.TimeFormat2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpVideoItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportAnchorVideoEvent
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import kotlinx.android.synthetic.main.bili_live_layout_recyclerview.*
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration
import tv.danmaku.bili.widget.RecyclerView

class LiveRoomUpVideoFragment : LiveRoomFragment(), FragmentFactory {

    private lateinit var mViewModel: LiveRoomTabViewModel
    private val adapter = LoadMoreAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(Layout.bili_live_layout_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The companion map outlives any single view, so it is emptied here and every new view
        // reports its shows again.
        reportedAids.clear()
        // This runs before mViewModel is assigned, which works because the bind and click lambdas
        // read mViewModel only later, when items are bound or clicked.
        computeVisibility()
        // The view model comes from rootViewModel's map, and the fragment cannot work without it,
        // so a missing entry throws instead of failing later.
        mViewModel = rootViewModel.viewModelMap.get(LiveRoomTabViewModel::class.java) as? LiveRoomTabViewModel
            ?: throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")
        view.findViewById<RecyclerView>(Id.recycler).adapter = adapter
        adapter.setLoadMoreListener {
            mViewModel.upVideoLoadHelper.loadNext()
        }
        // Clearing the value first means the observer gets null, which handleResult skips, instead
        // of a list left over from an earlier view.
        mViewModel.upVideoData.setValue(null)
        mViewModel.upVideoData.observe(this, "LiveRoomUpVideoFragmentV3", UpVideoObserver())
    }

    private fun computeVisibility() {
        // The span count of 2 matches the column count given to GridSpacingItemDecoration below.
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.setRecycleChildrenOnDetach(true)
        adapter.applySpanSizeLookup(layoutManager)
        recycler.layoutManager = layoutManager
        recycler.addItemDecoration(
            GridSpacingItemDecoration(
                resources.getDimensionPixelSize(Dimen.item_spacing),
                2
            )
        )
        // Load-more starts off; setFirstPage and appendPage later receive isHasNext for each page.
        adapter.setLoadMoreEnabled(false)
        val delegate = UpVideoDelegate(
            { holder: ItemViewHolder<NorraRiaUpVideoItem>, item: NorraRiaUpVideoItem ->
                val itemView = holder.itemView
                ImageLoader.getInstance()
                    .loadImage(item.pic, itemView.findViewById<ScalableImageView>(Id.cover))
                itemView.findViewById<TintTextView>(Id.title).text = item.title
                // When stat is missing both counters are blanked, so a recycled holder does not
                // keep the previous item's numbers.
                if (item.stat != null) {
                    itemView.findViewById<TintTextView>(Id.views)
                        .setText(NumberFormatter.formatWan(item.stat.viewCount, "0"))
                    itemView.findViewById<TintTextView>(Id.danmakus)
                        .setText(NumberFormatter.formatWan(item.stat.danmaku, "0"))
                } else {
                    itemView.findViewById<TintTextView>(Id.views).setText("")
                    itemView.findViewById<TintTextView>(Id.danmakus).setText("")
                }
                // A non-positive duration hides the label with INVISIBLE, which keeps its layout
                // space. The multiplication by 1000L is done in Long, so a large duration cannot
                // overflow Int.
                if (item.duration > 0) {
                    itemView.findViewById<TintTextView>(Id.duration)
                        .setVisibility(View.VISIBLE)
                    itemView.findViewById<TintTextView>(Id.duration)
                        .setText(TimeFormat2.formatTime(item.duration * 1000L))
                } else {
                    itemView.findViewById<TintTextView>(Id.duration)
                        .setVisibility(View.INVISIBLE)
                }
                // This runs on every bind, and reportVideoShow drops repeats.
                reportVideoShow(holder.adapterPosition, item)
                itemView.setOnClickListener { v ->
                    LiveRoomRoutes.openVideo(holder.itemView.context, item.aid)
                    // adapterPosition is read when the click happens, so it reflects the holder's
                    // position at that moment rather than at bind time.
                    mViewModel.reportAnchorVideoEvent(true,holder.adapterPosition, item.aid)
                }
            },
            Layout.live_item_grid_up_video
        )
        adapter.registerFactories(delegate)
    }

    private fun reportVideoShow(pos: Int,item: NorraRiaUpVideoItem) {
        // A missing or non-positive entry means the position has not been reported yet. For
        // example, the first bind at position 3 reports and stores the aid, and later binds at
        // position 3 are skipped whatever item they hold.
        val reportAid = reportedAids[pos]
        val value = reportAid?: 0
        if (value <= 0) {
            mViewModel.reportAnchorVideoEvent(false, pos, item.aid)
            reportedAids[pos] = item.aid
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // A null or zero video count shows the empty view without loading anything. A refresh
            // starts only when no video items are in the adapter, so returning to an already
            // filled tab does nothing.
            if ((mViewModel.upVideoCount.value?:0) <= 0) {
                adapter.showEmptyView()
            } else if (!adapter.containsType(NorraRiaUpVideoItem::class.java)) {
                adapter.showLoadingView()
                mViewModel.upVideoLoadHelper.refresh()
            }
        }
    }

    /**
     * A generic delegate that inflates the given layout and forwards each bind to function along
     * with the holder.
     */
    class UpVideoDelegate(
        val function: (holder: ItemViewHolder<NorraRiaUpVideoItem>, item: NorraRiaUpVideoItem) -> Unit,
        val layout: Int
    ) : ItemDelegate<NorraRiaUpVideoItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaUpVideoItem> {
            return object : ItemViewHolder<NorraRiaUpVideoItem>(parent.inflate2(layout)) {
                override fun bindItem(item: NorraRiaUpVideoItem) {
                    function(this, item)
                }
            }
        }
    }

    /**
     * The pager factory gets this same fragment instance.
     */
    override fun createFragment(): Fragment {
        return this
    }

    private inner class UpVideoObserver : Observer<Pair<List<NorraRiaUpVideoItem>?, Throwable?>> {
        override fun onChanged(t: Pair<List<NorraRiaUpVideoItem>?, Throwable?>?) {
            handleResult(t)
        }

        /**
         * A null pair is ignored. An empty list on the first page shows the empty view and returns
         * early, which skips the error check. Otherwise the first page replaces the content and
         * later pages are appended.
         */
        fun handleResult(result: Pair<List<NorraRiaUpVideoItem>?, Throwable?>?) {
            if (result != null) {
                val list: List<NorraRiaUpVideoItem>? = result.first
                if (list != null) {
                    if (list.isEmpty() && mViewModel.upVideoLoadHelper.isFirstPage) {
                        adapter.showEmptyView()
                        return
                    } else {
                            if (mViewModel.upVideoLoadHelper.isFirstPage) {
                                adapter.setFirstPage(
                                    list,
                                    mViewModel.upVideoLoadHelper.isHasNext
                                )
                            } else {
                                adapter.appendPage(
                                    list,
                                    mViewModel.upVideoLoadHelper.isHasNext
                                )
                            }
                    }
                }
            }
            // An error turns into the error view only when the first page failed and no video
            // items are shown, so a failed later page leaves the existing content in place. Retry
            // calls refresh.
            if (result != null && result.second != null) {
                if (mViewModel.upVideoLoadHelper.isFirstPage &&
                    adapter.getItemsOfType(NorraRiaUpVideoItem::class.java)
                        .isEmpty()
                ) {
                    adapter.showErrorView {
                        mViewModel.upVideoLoadHelper.refresh()
                    }
                }
            }
        }
    }

    /**
     * Because the map lives in the companion object, it is shared by every instance of this
     * fragment.
     */
    companion object {
        // positions whose video has already been reported as shown
        private val reportedAids = mutableMapOf<Int,Long>()
    }
}
