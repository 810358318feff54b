/*
 * Shows the user's favorite seasons as a horizontal card row inside the entrance list, and hides
 * the row when the page has no card list. create builds the holder, its horizontal list and the
 * inner adapter. bindData then copies the cards into the adapter, starts the favor-state listener,
 * binds MyFavorViewModel and registers the row with ExposureHelper. The holder and
 * FavorCardAdapter keep references to the same FavorCard objects, so an exposure flag set through
 * either is seen by both. Rx subscriptions gather in the adapter's CompositeSubscription, which
 * bindData returns and onDetachedFromRecyclerView clears.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.graphics.Rect
import android.support.annotation.CheckResult
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.common.rxutils.subscribeLogged
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.entrance.FavorCard
import com.bilibili.bangumi.data.page.entrance.HomeMinePage
import com.bilibili.bangumi.ui.page.entrance.BangumiHomeFlowFragment
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import app.player.BangumiHelper
import app.player.EntranceHeaderBinding
import app.player.HomeFlowConfig
import shared.R
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration

class MyFavorHolder private constructor(private val binding: EntranceHeaderBinding, private val navigator: HomeEntranceAdapter, private val sourceTag: String?, private val homeFlowType: Int) : RecyclerView.ViewHolder(binding.root), IExposureReporter {

    companion object {
        @JvmField
        val layoutRes = R.layout.bangumi_item_home_myfavor

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, sourceTag: String?): MyFavorHolder {
            val binding = DataBindingUtil.inflate<EntranceHeaderBinding>(LayoutInflater.from(parent.context), layoutRes, parent, false)
            binding.mRecyclerView.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            binding.mRecyclerView.addItemDecoration(SpacingItemDecoration(parent, BangumiHelper.dpToPx(parent.context, 10f)))
            // A null tag, or any tag other than the cinema tab, gives the BANGUMI flow type; the
            // type then picks event ids and the more-button target.
            val type = if (sourceTag == HomeFlowConfig.cinemaTab) BangumiHomeFlowFragment.HomeFlowType.CINEMA.type else BangumiHomeFlowFragment.HomeFlowType.BANGUMI.type
            return MyFavorHolder(binding, adapter, sourceTag, type).apply {
                // innerAdapter is lateinit, and it is set here before the holder is returned, so
                // bindData never reads it uninitialized.
                innerAdapter = FavorCardAdapter(adapter, sourceTag, type).apply {
                    setHasStableIds(true)
                }
                binding.mRecyclerView.adapter = innerAdapter
            }
        }
    }


    private lateinit var innerAdapter: FavorCardAdapter
    /**
     * Holds the same list passed into innerAdapter.cardList, so a layout position indexes both
     * alike; stays null until a bind that has cards.
     */
    private var cards: List<FavorCard>? = null
    fun markExposureReported(layoutPosition: Int, type: IExposureReporter.ReporterCheckerType) {
        cards?.getOrNull(layoutPosition)?.isExposureReported = true
    }

    override fun reportExposure(layoutPosition: Int, type: IExposureReporter.ReporterCheckerType, extra: View?) {
        cards?.getOrNull(layoutPosition)?.also {
            FavorReporter.reportCardShow(sourceTag, it, layoutPosition, homeFlowType)
        }
        markExposureReported(layoutPosition, type)
    }

    /**
     * Returns false when cards is null or the position has no card, and true only for a card not
     * yet flagged.
     */
    override fun shouldReportExposure(layoutPosition: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
        return cards?.getOrNull(layoutPosition)?.let {
            !it.isExposureReported
        } ?: false
    }

    /**
     * The caller must keep the returned CompositeSubscription, since it is what ends the follow
     * listener and the per-card bindings.
     */
    @CheckResult
    fun bindData(page: HomeMinePage?): Subscription? {
        page?.cards?.also {
            if (binding.mRecyclerView.adapter == null) {
                binding.mRecyclerView.adapter = innerAdapter
            }
            itemView.visibility = View.VISIBLE
            // This listener lives in subscriptions until the next bind replaces it or
            // onDetachedFromRecyclerView clears them.
            innerAdapter.subscribeFollowStatus()
            // The list is cleared and refilled in place because cardList is a val read by
            // onBindViewHolder and the favor listener.
            innerAdapter.cardList.clear()
            innerAdapter.cardList.addAll(it)
            innerAdapter.setFavorCount(page.favorCount)
            cards = it
            innerAdapter.notifyDataSetChanged()
        } ?: run {
            itemView.visibility = View.GONE
        }
        // Runs even when page is null and the row is hidden, so the view model sees a zero favor
        // count.
        binding.holder = MyFavorViewModel(page, navigator, homeFlowType, sourceTag)
        binding.executePendingBindings()
        ExposureHelper.bindExposure(sourceTag
                ?: "", binding.mRecyclerView, binding.mRecyclerView, this)
        // Returns the same CompositeSubscription on every bind; it keeps growing with each
        // onBindViewHolder until cleared.
        return innerAdapter.subscriptions
    }

    private class FavorCardAdapter(private val parentAdapter: HomeEntranceAdapter, private val sourceTag: String?, private val homeFlowType: Int) : RecyclerView.Adapter<CommonCardViewHolder>(), IExposureReporter {
        val cardList = ArrayList<FavorCard>()
        val subscriptions = CompositeSubscription()
        private var followSubscription: Subscription? = null
        /**
         * Favorites count from the last bind; at zero or below, cards are bound as followable.
         */
        private var favorCount = 0

        fun setFavorCount(count: Int) {
            favorCount = count
        }

        fun markExposureReported(layoutPosition: Int, type: IExposureReporter.ReporterCheckerType) {
            cardList.getOrNull(layoutPosition)?.isExposureReported = true
        }

        override fun reportExposure(layoutPosition: Int, type: IExposureReporter.ReporterCheckerType, extra: View?) {
            cardList.getOrNull(layoutPosition)?.also {
                FavorReporter.reportCardShow(sourceTag, it, layoutPosition, homeFlowType)
            }
            markExposureReported(layoutPosition, type)
        }

        override fun shouldReportExposure(layoutPosition: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
            return cardList.getOrNull(layoutPosition)?.let {
                !it.isExposureReported
            } ?: false
        }

        // Keeps the favor state of the first card with the changed season in sync
        fun subscribeFollowStatus() {
            // CompositeSubscription.remove also unsubscribes, so only the newest favor listener
            // stays active.
            followSubscription?.let { subscriptions.remove(it) }
            EntranceRepository.observeFavorActions()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeLogged({
                        // Each event pairs a season id with a follow state, and only the first
                        // match is updated. If season 42 sits at indices 1 and 3, index 1 gets the
                        // new favor flag and a redraw, while index 3 keeps its old one.
                        for ((index, card) in cardList.withIndex()) {
                            if (card != null && card.seasonId == it.first) {
                                card.status.favor = it.second.isFollowed
                                notifyItemChanged(index)
                                break
                            }
                        }
                    })
                    .also { followSubscription = it }
                    .addTo(subscriptions)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            //反注册
            subscriptions.clear()
        }

        /**
         * Ids equal positions, so an id stays with a slot rather than with a card when the list
         * changes.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonCardViewHolder {
            return CommonCardViewHolder.create(parent, parentAdapter)
        }

        override fun getItemCount(): Int = cardList.size
        override fun onBindViewHolder(holder: CommonCardViewHolder, position: Int) {
            // Each bind's Subscription joins subscriptions and is released only by clear in
            // onDetachedFromRecyclerView.
            holder.bind(CommonCardViewHolder.getCardLayoutId(), cardList.getOrNull(position), null, navigator = parentAdapter, followable = favorCount <= 0, pageKey = sourceTag)
                    .addTo(subscriptions)
        }
    }

    private class SpacingItemDecoration(private val group: ViewGroup, i: Int) : GridSpacingItemDecoration(i) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Offsets come only from this override, not from the spacing given to the base class:
            // a 10dp right gap per item and nothing on other sides.
            outRect.set(0, 0, BangumiHelper.dpToPx(parent.context, 10f), 0)
        }
    }
}
