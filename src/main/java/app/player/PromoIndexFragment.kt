/*
 * Shows the card feed of one operation tab, whose name and id come from the fragment arguments
 * read in onCreate. Loading starts lazily: setUserVisibleCompat calls loadFirstPage the first time
 * the fragment is visible with no cards, and onRefresh releases the cards and loads again.
 * requestData sends the tab id to PegasusRequests.loadOperationTab. Its callback tags the items
 * with the tab info, flattens RcmdMultiItem groups, reports exposure and adds the items in a task
 * posted to handler 2, then notifies the adapter through handler 0. The dataLoaded flag stops
 * repeated first loads and is cleared when the view or fragment is destroyed. Dragging stops list
 * playback, and reportExposure resumes playback and the danmaku overlay.
 */
package app.player

import android.graphics.Rect
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.model.PromoOperationTab
import com.bilibili.pegasus.api.modelv2.RcmdMultiItem
import com.bilibili.pegasus.card.base.CardFactory
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.base.FeedCardItem
import com.bilibili.pegasus.promo.PromoBaseFragment
import com.bilibili.pegasus.promo.PromoPage
import com.bilibili.pegasus.promo.index.PromoIndexAdapter

open class PromoIndexFragment : PromoBaseFragment(), CallbackRegistry.Listener, PageCallback, PromoPage {

    /**
     * Passed to FeedCardItem and written into each top-level item's createType when the items are
     * flattened.
     */
    override val cardType: Int = 2

    /**
     * Holds the Int "tab_id" argument as a string, so a missing key becomes "0". It stays null
     * when there are no arguments.
     */
    private var tabId: String? = null
    private var tabName: String? = null

    /**
     * Zeroes the left, top and right padding and keeps the current bottom padding, or 0 if there
     * is no RecyclerView.
     */
    override fun adjustBottomPadding() {
        this.recyclerView?.setPadding(0, 0, 0, this.recyclerView?.paddingBottom ?: 0)
    }
    override fun onHide() {
        hideTab()
    }
    override fun onShow() {
        // Calls the base implementation directly, so this class's override (playback toggle and
        // lazy first load) does not run here.
        super.setUserVisibleCompat(false)
    }
    override fun getCallback(): PageCallback? {
        return this
    }

    override fun onNavigate(params: Map<String, Any>?) {
    }
    override fun onLoadBegin() {
    }
    override fun onLoadEnd() {
    }
    override fun shouldLoadNext(): Boolean {
        return false
    }
    override fun isCustomLoadingEnabled(): Boolean {
        return false
    }
    @CallSuper
    override fun onRefresh() {
        super.onRefresh()
        // Cards are released before the new load so that old Releasable2 cards do not outlive the
        // replaced data.
        refreshCards()
        loadFirstPage()
    }

    override fun requestData() {
        val refreshFlags = NetworkFlags.getNetworkFlags()
        val defaultFlags = NetworkFlags.getDefaultFlags()
        PegasusRequests.loadOperationTab(this.activity, this.tabId, refreshFlags, defaultFlags, this.operationCallback)
    }

    override fun onEmptyHook() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be read before any request, because requestData sends tabId.
        if (this.arguments != null) {
            tabName = this.arguments?.getString("name", "")
            tabId = this.arguments?.getInt("tab_id", 0)?.toString()
        }
        // The card adapter has to exist first, since the promo adapter wraps getCardAdapter().
        setCardAdapter(FeedCardItem(CardFactory("main_aty"), cardType))
        setPromoAdapter(PromoIndexAdapter(getCardAdapter()))
        // Matched by unregister in onDestroy, which keeps onEvent callbacks to this fragment's
        // lifetime.
        CallbackRegistry.getInstance().register(this)

        dataLoaded = false
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources4.LayoutIds.bili_app_promo_operation_layout, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initViews(view)
    }
    private fun initViews(view: View) {
        this.recyclerView?.setBackgroundColor(ThemeUtils.getColorById(this.context, AppResources4.ColorIds.daynight_color_background_window))
        val topBar = view.findViewById<TintLinearLayout>(AppResources4.IdRes2.top_bar)
        topBar?.visibility = View.GONE
        this.recyclerView?.addOnScrollListener(PromoScrollListener())
        this.setupRecyclerView()
        this.addSpacingDecoration()
        this.recyclerView?.setHasFixedSize(true)
    }

    /**
     * Spaced view types get top spacing. Position 0 is widened by the spacing on both sides and
     * its top is set to 0, which overrides the view-type rule. For example, with a spacing of
     * 12px, position 0 gets left and right offsets of -12.
     */
    private fun addSpacingDecoration() {
        val spacing = resources.getDimensionPixelOffset(AppResources4.DimenIds.item_half_spacing)

        this.recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val holder = parent.getChildViewHolder(view)
                if (holder != null && holder.itemViewType == CardTypes2.CardTypeIds.spacedViewType()) {
                    outRect.top = spacing
                }
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                if (childAdapterPosition == 0) {
                    outRect.left = -spacing
                    outRect.right = -spacing
                    outRect.top = 0
                } else if (childAdapterPosition == 1) {
                    // Position 1 is pulled up by 74dp, for
                    // example -222px at density 3.0.
                    outRect.top = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74.0f, resources.displayMetrics).toInt()
                }
            }
        })
    }

    private val operationCallback = object : ApiCallback<PromoOperationTab>() {
        override fun isCancel(): Boolean {
            // The response is treated as cancelled once activityDie() is true, so late results do
            // not touch a dying screen.
            return this@PromoIndexFragment.activityDie()
        }

        override fun onDataSuccess(response: PromoOperationTab?) {
            // A null or empty item list skips the handler work and shows the empty status view.
            if (response != null && response.item != null && !response.item.isEmpty()) {
                HandlerFactory.post(2, Runnable {
                    // Tab info is set on the top-level items; sub-items pulled out of groups get
                    // it again in flattenRcmdItems.
                    for (item in response.item) {
                        item.setOperationTabInfo(tabId, tabName)
                    }
                    // The tab show is reported once per response. Card shows are reported after
                    // flattening, so each sub-item of a group is counted on its own.
                    getCardAdapter().getCardContext().getTracker().reportTabShow(tabId)
                    response.item = flattenRcmdItems(response.item)
                    for (item in response.item) {
                        getCardAdapter().getCardContext().getTracker().reportTabCardShow(item)
                    }
                    // State is reset before addItems, so the new items are not mixed with the old
                    // card state.
                    resetCardState()
                    addItems(response.item)
                    // Runs after addItems in the same handler-2 task, so the notify and
                    // markLoadFinished see the added items.
                    HandlerFactory.dispatch(0, Runnable {
                        getPromoAdapter().notifyDataSetChanged()
                        markLoadFinished()
                    })
                })
            } else {
                markLoadFinished()
                resetCardState()
                this@PromoIndexFragment.showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, AppResources4.StringIds.index_operation_empty_hint)
            }
        }

        override fun onError(t: Throwable) {
            markLoadFinished()
            // showError calls markLoadFinished too, so a failure always clears refreshing and the
            // loading indicators.
            showError(t)
        }
    }

    /**
     * Set to true when a load finishes or a lazy load starts, and it blocks further lazy loads.
     * Cleared in onCreate, onDestroyView and onDestroy.
     */
    private var dataLoaded = false

    private fun markLoadFinished() {
        setRefreshing(false)
        dataLoaded = true
        hideLoading()
        hideLoadingMore()
    }

    /**
     * A BiliApiException with no cards shows the error status view, and with cards only a toast.
     * Any other throwable always shows a toast.
     */
    private fun showError(e: Throwable) {
        this@PromoIndexFragment.markLoadFinished()
        if (e is BiliApiException) {
            if (this@PromoIndexFragment.getCardAdapter().count == 0) {
                this@PromoIndexFragment.showStatusView(AppResources4.DrawableIds.img_tips_error_load_error, AppResources4.StringIds.index_feed_error_hint)
            } else {
                ToastHelper.showToast(this@PromoIndexFragment.activity, AppResources4.StringIds.promo_index_load_error)
            }
        } else {
            ToastHelper.showToast(this@PromoIndexFragment.activity, AppResources4.StringIds.index_feed_error_hint)
        }
    }

    /**
     * Expands groups in place. For example, [A, Multi(B, C), D] becomes [A, B, C, D]. A group
     * whose items are null is dropped entirely, and createType is set only on the top-level items,
     * not on sub-items.
     */
    private fun flattenRcmdItems(list: List<BasicIndexItem>): List<BasicIndexItem> {
        val items = ArrayList<BasicIndexItem>()
        for (item in list) {
            item.createType = cardType
            if (item is RcmdMultiItem) {
                var subItems = item.items
                if (subItems != null) {
                    for (subItem in subItems) {
                        subItem.setOperationTabInfo(tabId, tabName)
                    }
                    items.addAll(subItems)
                }
            } else {
                items.add(item)
            }
        }
        return items
    }

    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        // With no activity, neither playback nor loading is touched.
        if (activity == null) {
            return
        }
        getPromoAdapter().setPlaybackEnabled(isVisibleToUser)
        // The flag is set before loadFirstPage, so a second visibility change during the load does
        // not start another one.
        if (getCardAdapter().count == 0 && isVisibleToUser && !dataLoaded) {
            dataLoaded = true
            loadFirstPage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dataLoaded = false
        CallbackRegistry.getInstance().unregister(this)
        ImageLoader.getInstance().release()
    }

    override fun onDestroyView() {
        // Only when detached does the list player get the child fragment manager's destroy, and
        // the pending child transactions run before the base class tears down the view.
        if (isDetached) {
            ListPlayerManager.getInstance().onFragmentManagerDestroy(childFragmentManager)
            childFragmentManager.executePendingTransactions()
        }
        dataLoaded = false
        super.onDestroyView()
    }

    override fun onEvent() {
        if (activity == null || recyclerView == null) {
            return
        }
        // Re-applies the themed window background when the registry fires, for example after a
        // day/night switch.
        this.recyclerView?.setBackgroundColor(ThemeUtils.getColorById(activity, AppResources4.ColorIds.daynight_color_background_window))
    }

    private class PromoScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so playback stops as soon as the user
            // starts dragging.
            if (newState == 1) {
                ListPlayerManager.getInstance().stop()
            }
        }
    }

    /**
     * Only cards implementing Releasable2 are released, and the card list itself is left
     * unchanged.
     */
    fun refreshCards() {
            for (basicCard in getCardAdapter().cards) {
                if (basicCard is Releasable2) {
                    basicCard.release()
                }
            }

    }

    companion object;

    override fun reportExposure(rvHor: ViewGroup?) {
        // 同一容器内正在播放时恢复播放
        if (ListPlayerManager.getInstance().isSameContainer(rvHor)) {
            if (ListPlayerManager.getInstance().isPlayingFor(this@PromoIndexFragment.getChildFragmentManager())) {
                ListPlayerManager.getInstance().resume()
            }
        }

        // The danmaku overlay is resumed only when it is attached to this same container and is
        // still running.
        if (DanmakuOverlayManager.isAttached(rvHor)) {
            if (DanmakuOverlayManager.isRunning()) {
                DanmakuOverlayManager.resume()
            }
        }

    }
}
