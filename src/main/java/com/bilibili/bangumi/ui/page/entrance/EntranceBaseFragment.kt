/*
 * Base fragment for entrance list pages: it builds a six-span grid RecyclerView, takes the adapter
 * from the subclass, adds a decoration for divider lines and gaps, and calls the subclass's
 * loadMore when scrolling reaches the end. The adapter exists only after onViewCreated, so
 * onRefresh must not run before it. A BehaviorSubject carries the user-visible flag from
 * setUserVisibleCompat until onDestroy completes it. onDestroyView detaches the adapter, clears
 * subscriptions and unbinds exposure tracking before the view goes away.
 */
package com.bilibili.bangumi.ui.page.entrance

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.BangumiHelper
import app.player.CallbackRegistry
import app.player.LoadMoreScrollListener
import app.player.ResourceIds2
import app.player.ThemeUtils
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorListFragment
import com.bilibili.bangumi.ui.page.entrance.holder.CardListViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.CommonBannerHolder
import com.bilibili.bangumi.ui.page.entrance.holder.CommonCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.HomeActionsHolder
import com.bilibili.bangumi.ui.page.entrance.holder.ModuleViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.MyFavorHolder
import com.bilibili.bangumi.ui.page.entrance.holder.RollCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.SingleCardViewHolder
import com.bilibili.bangumi.ui.page.entrance.holder.TimelineHolder
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.ExposureTarget
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

abstract class EntranceBaseFragment : BaseMonitorListFragment(), CallbackRegistry.Listener, ExposureHelper.Callback, ExposureTarget {

    /**
     * Starts at false, and any new subscriber at once gets the latest flag.
     */
    private val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.create(false)

    override fun getVisibilitySubject(): BehaviorSubject<Boolean> = visibilitySubject

    /**
     * Set only in onViewCreated, so reading it earlier (as onRefresh does) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: HomeEntranceAdapter

    /**
     * Cleared in onDestroyView; clear() unsubscribes the current members but leaves the composite
     * usable for the next view.
     */
    val subscriptions = CompositeSubscription()
    /**
     * The paint is built when the decoration first draws, and the theme color is read from the
     * context at that moment and then kept.
     */
    private val reusePaintLazy = lazy {
        Paint().apply {
            this.color = ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.daynight_color_divider_line_for_white)
        }
    }

    protected val reusePaint by reusePaintLazy

    protected abstract fun createAdapter(): HomeEntranceAdapter

    protected abstract fun loadMore()

    override fun onRefresh() {
        super.onRefresh()
        adapter.cancelExchange()
    }

    override fun onViewCreated(rv: RecyclerView?, savedInstanceState: Bundle?) {
        super.onViewCreated(rv, savedInstanceState)
        // Created first, because the exposure binding and the recycler setup below both use it.
        adapter = createAdapter()
        ExposureHelper.bind(this, rv!!, this)
        rv?.setBackgroundColor(ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.daynight_color_view_background2))
        rv?.apply {
            // Six spans lets three-column cards take 2 spans each and two-column cards take 3
            // each.
            val layoutManager = GridLayoutManager(context, 6)
            this.layoutManager = layoutManager
            // The lookup reads the adapter through the RecyclerView, so the adapter must be
            // attached (below) before the first layout pass.
            layoutManager.spanSizeLookup = EntranceSpanSizeLookup(this)
            val spacing = resources.getDimensionPixelSize(ResourceIds2.Dimen.item_medium_spacing)
            val dividerHeight = BangumiHelper.dpToPx(context, 0.5f)
            addItemDecoration(
                    EntranceItemDecoration(this, layoutManager, dividerHeight, spacing, this@EntranceBaseFragment))
            this@EntranceBaseFragment.adapter.setActive(true)
            this.adapter = this@EntranceBaseFragment.adapter
            addOnScrollListener(object: LoadMoreScrollListener() {
                override fun onLoadMore() {
                    this@EntranceBaseFragment.loadMore()
                }
            })
        }
    }

    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        getVisibilitySubject().onNext(isVisibleToUser)
    }

    override fun onDestroyView() {
        // Detaching the adapter before super lets the RecyclerView release its holders while the
        // view still exists.
        getRecyclerView()?.adapter = null
        subscriptions.clear()
        ExposureHelper.unbind(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // After completion, subscribers get onCompleted and later onNext calls are ignored.
        getVisibilitySubject().onCompleted()
        super.onDestroy()
    }

    /**
     * Draws thin divider lines under the children in onDraw and gives each item its gaps in
     * getItemOffsets; both use the owner's shared paint and the same spacing.
     */
    class EntranceItemDecoration(private val recyclerView: RecyclerView,
                                 private val layoutManager: GridLayoutManager,
                                 private val dividerHeight: Int,
                                 private val spacing: Int,
                                 private val owner: EntranceBaseFragment) : RecyclerView.ItemDecoration() {
        private val tempRect: Rect = Rect()
        /**
         * Holds a module type from getModuleTypeAt, not a view type like noSpacingTypes.
         */
        private val excludedTypes = arrayOf(HomeEntranceAdapter.getBannerStyle())
        private val noSpacingTypes = intArrayOf(HomeActionsHolder.layoutId, CommonBannerHolder.layoutId, RollCardViewHolder.LAYOUT_ID)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            c.save()
            // Only attached children are visited, so the first visible child never looks at an
            // off-screen item before it.
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val childViewType = layoutManager.getItemViewType(child)
                if (childViewType == MyFavorHolder.layoutRes) {
                    // A line one dividerHeight tall, just above the child's top edge and as wide
                    // as the child.
                    tempRect.set(child.left, child.top - dividerHeight, child.right, child.top)
                    c.drawRect(tempRect, owner.reusePaint)

                } else if (childViewType == ModuleViewHolder.layoutRes) {
                    // Needs an attached child before it; a module at the top of the visible area
                    // gets no line.
                    if (i - 1 >= 0) {
                        val preChild = parent.getChildAt(i - 1)
                        val adapter = recyclerView.adapter as HomeEntranceAdapter
                        val pos = parent.getChildViewHolder(preChild).adapterPosition
                        val moduleType = adapter.getModuleTypeAt(pos)
                        // The line is drawn if the module before is the tip style, or if it has a
                        // title style and is not a banner; it reaches spacing past both edges.
                        if (moduleType == HomeEntranceAdapter.getTipStyle()
                            || (!HomeEntranceAdapter.getNoTitleStyles().contains(moduleType) &&
                                        !excludedTypes.contains(moduleType))
                        ) {
                            tempRect.set(child.left - spacing, child.top - dividerHeight,
                                         child.right + spacing, child.top)
                            c.drawRect(tempRect, owner.reusePaint)
                        }
                    }
                } else if (childViewType == TimelineHolder.layoutId) {
                    tempRect.set(child.left, child.top - dividerHeight, child.right, child.top)
                    c.drawRect(tempRect, owner.reusePaint)
                } else if (childViewType == SingleCardViewHolder.LAYOUT_ID) {
                    val pos = parent.getChildAdapterPosition(child)
                    val adapter = recyclerView.adapter
                    val childType2 = adapter?.getItemViewType(pos + 1)
                    // For spacing 16, offset2 is 24, so the line starts 12 px below the card, in
                    // the middle of the 24 px bottom gap set in getItemOffsets.
                    val offset2 = spacing + spacing / 2
                    // Drawn only between two single cards in a row, never after the last one.
                    if (childType2 != null && childType2 == SingleCardViewHolder.LAYOUT_ID) {
                        tempRect.set(child.left, child.bottom + offset2 / 2, child.right,
                                child.bottom + offset2 / 2 + dividerHeight)
                        c.drawRect(tempRect, owner.reusePaint)
                    }
                }
            }
            c.restore()
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val lp = view.layoutParams as GridLayoutManager.LayoutParams
            val pos = lp.viewLayoutPosition
            // The outRect was zeroed by super, so an item with no position gets no gap.
            if (pos == RecyclerView.NO_POSITION) return
            val spanSizeLookup = layoutManager.spanSizeLookup
            val adapter = recyclerView.adapter!!
            // The type of the next item decides whether a full-width card keeps its bottom gap.
            val childType = adapter.getItemViewType(pos + 1)
            val viewType = layoutManager.getItemViewType(view)
            if (viewType == CommonCardViewHolder.getTypeThreeColumn()) {
                // With six spans the span index is 0, 2 or 4, so offset is the column 0, 1 or 2.
                val spans = spanSizeLookup.getSpanIndex(pos, 6)
                var childIndex = pos + 3
                // pos + 3 minus the column points, from every card in the row, at the item just
                // after the row; for cards at 10, 11 and 12 it gives 13 each time, as long as the
                // row is full.
                val spanIndex = childIndex - spans / 2
                val cType0 = adapter.getItemViewType(spanIndex)
                val offset = spans / 2
                // The bottom gap is dropped when the row is followed by a header, banner or roll
                // card type.
                outRect.set(CommonCardViewHolder.computeItemOffset(offset, recyclerView.context, 3), 0, 0,
                        if (noSpacingTypes.contains(cType0)) 0 else spacing)
            } else if (viewType == CommonCardViewHolder.getTypeTwoColumn() || viewType == CommonCardViewHolder.getTypeTwoColumnAlt()) {
                val spans = spanSizeLookup.getSpanIndex(pos, 6)
                // Span index 0 or 3 gives column 0 or 1; cards at p and p + 1 both check item p +
                // 2, the one after the row.
                val spanIndex0 = pos + 2 - (spans / 3)
                val cType0 = adapter.getItemViewType(spanIndex0)
                val offset = spans / 3
                outRect.set(CommonCardViewHolder.computeItemOffset(offset, recyclerView.context, 2), 0, 0,
                        if (noSpacingTypes.contains(cType0)) 0 else spacing)
            } else if (noSpacingTypes.contains(viewType)) {
                outRect.set(0, 0, 0, 0)
            } else {
                when (viewType) {
                    CommonCardViewHolder.getTypeFullWidth() -> outRect.set(spacing, 0, spacing,
                            if (noSpacingTypes.contains(childType)) 0 else spacing)
                    MyFavorHolder.layoutRes -> outRect.set(0, 0, 0, spacing)
                    CardListViewHolder.LAYOUT_RES -> outRect.set(0, 0, 0, spacing)
                    SingleCardViewHolder.LAYOUT_ID -> {
                        val offset2 = spacing + spacing / 2
                        // The 1.5 × spacing bottom gap is the room the divider in onDraw is
                        // centered in.
                        outRect.set(spacing, 0, 0, offset2)
                    }
                }
            }
        }
    }

    /**
     * The default getSpanIndex in the decoration adds up these sizes over earlier positions, so
     * the column math there relies on these values.
     */
    class EntranceSpanSizeLookup(private val recyclerView: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
        // The grid has 6 spans: three-column cards take 2, two-column cards take 3, the rest the full row
        override fun getSpanSize(position: Int): Int {
            val adapter = recyclerView.adapter!!
            return when (adapter.getItemViewType(position)) {
                CommonCardViewHolder.getTypeThreeColumn() -> 2
                CommonCardViewHolder.getTypeTwoColumn(), CommonCardViewHolder.getTypeTwoColumnAlt() -> 3
                else -> 6
            }
        }
    }

    override fun cancelAdReports() {
        // Passes the cancel request on to AdReporter.
        AdReporter.cancelReports()
    }

    /**
     * Does nothing when called.
     */
    override fun onEvent() {
    }

}
