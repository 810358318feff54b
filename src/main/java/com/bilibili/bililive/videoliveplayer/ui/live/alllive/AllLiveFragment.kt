/*
 * Shows all live rooms as a two-column grid in the order stored under KEY_ORDER, with
 * AllLivePresenter loading pages and CardDelegate building and binding each card. Loading starts
 * on first visibility with an empty adapter, on pull-to-refresh, or from the adapter's load-more
 * listener, and the presenter answers through onListLoaded or onError. A first page replaces the
 * adapter contents, while later pages pass through diffHelper before being appended.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.alllive


import com.bilibili.norraria.videoliveplayer.ui.live.alllive.GridSpacingItemDecoration
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.ResourceIds
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveOrderV2
import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.ListDataCallback
import com.bilibili.bililive.videoliveplayer.ui.live.helper.DiffHelper
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveAreaVideoCard
import com.bilibili.lib.ui.LegacyRecyclerFragment

class AllLiveFragment : LegacyRecyclerFragment(), ListDataCallback<NorraRiaV2> {
    private lateinit var presenter: AllLivePresenter
    private lateinit var adapter: LoadMoreAdapter
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Reset on every first page, so later pages are compared only with the list begun by the
     * latest refresh.
     */
    private val diffHelper = DiffHelper<NorraRiaV2>()
    private val cardFactory: (ViewGroup) -> View = {
        LiveAreaVideoCard(it.context)
    }

    /**
     * Binds one card, reports its show event once per item, and wires area and card clicks;
     * reportEvent serves both paths, with isClicked choosing which of the item's callbacks goes to
     * noticeCardCallback.
     */
    private val cardDelegate: CardDelegate = CardDelegate({ holder, item ->
        val reportEvent = { isClicked: Boolean ->
            val position = holder.adapterPosition + 1
            val isHot = presenter.order == LiveOrderV2.HOT
            val msg = LiveHomeCardEvent.Message.getAllLiveReportMessage(item, position, isHot)
            val event = buildCardEvent(msg, isClicked, moduleId = item.sessionId)

            reportCardAction(event, "all tab")
            LiveApiClient.getInstance().noticeCardCallback(if (isClicked) item.clickCallback else item.showCallback)
        }

        val card = holder.itemView as LiveAreaVideoCard
        card.bind(item)
        // The flag lives on the data item rather than the holder, so a card scrolled out and back
        // is rebound without a second show report.
        if (!item.mHasReported) {
            item.mHasReported = true
            reportEvent(false)
        }
        card.setAreaClick {
            LiveRoomRoutes.openAreaVideoList(card.context, it.mParentAreaId, it.mParentAreaName, it.mAreaId)
        }
        card.setCardClick {
            // The source depends only on the order: HOT gives 25001 and any other order 25002.
            val source = if (presenter.order == LiveOrderV2.HOT) {
                25001
            } else {
                25002
            }
            AreaVideoListFragment.openLiveRoom(card.context, item, source, AllLivePresenter.lastAreaId)
            reportEvent(true)
        }

    }, cardFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // HOT is used only when there are no arguments at all, and newInstance always stores
        // KEY_ORDER.
        var order: LiveOrderV2 = LiveOrderV2.HOT
        val bundle  = arguments
        if(bundle != null) {
            order = bundle.getSerializable("KEY_ORDER") as LiveOrderV2
        }
        adapter = LoadMoreAdapter()
        // Card binding and the load-more listener both read this lateinit field, so neither may
        // run before onCreate.
        presenter = AllLivePresenter(order, this)
        adapter.apply {
            setPreloadCount(8)
            setLoadMoreEnabled(false)
            setLoadMoreListener {
                presenter.loadNext()
            }
            registerFactories(cardDelegate)
        }
    }

    override fun onViewCreated(recyclerView: RecyclerView, savedInstanceState: Bundle?) {
        super.onViewCreated(recyclerView, savedInstanceState)
        (recyclerView.parent as? View)?.setBackgroundResource(ResourceIds.color.theme_color_bg_white)
        recyclerView.let {
            val layoutManager = GridLayoutManager(it.context, 2)
            adapter.applySpanSizeLookup(layoutManager)

            // Hands the grid's child views back to the recycled pool when the RecyclerView is
            // detached from its window.
            layoutManager.setRecycleChildrenOnDetach(true)
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.addItemDecoration(GridSpacingItemDecoration(it.context))
        }
    }

    /**
     * Loading is lazy: the first request happens only when the page becomes visible with an empty
     * adapter, and later visibility changes do not reload.
     */
    override fun setUserVisibleCompat(visible: Boolean) {
        super.setUserVisibleCompat(visible)
        if (visible) {
            if (adapter.itemCount == 0) {
                showRefresh()
                presenter.refresh()
            }
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.refresh()
    }

    /**
     * The loading view and refresh indicator are cleared even for a null throwable; the retry view
     * appears only when the first page fails with nothing listed, so a failed later page keeps the
     * current items.
     */
    override fun onError(throwable: Throwable?) {
        mLoadingView?.takeIf { it.isShown }?.run {
            mLoadingView?.visibility = View.GONE
        }
        hideRefreshDelayed()
        throwable ?: return

        if (presenter.isFirstPage) {
            if (adapter.itemCount == 0) {
                adapter.showErrorView { presenter.refresh() }
            }
        }
    }

    override fun onListLoaded(list: List<NorraRiaV2>?) {
        when {
            presenter.isFirstPage -> {
                diffHelper.reset()
                adapter.setFirstPage(list, presenter.hasNext)
            }
            else -> adapter.appendPage(
                list?.let { diffHelper.filterNew(adapter.getItemsOfType(NorraRiaV2::class.java), it, presenter.hasNext) { live -> live.mRoomId }},
                presenter.hasNext
            )
        }
    }

    /**
     * Returns true once the fragment is detached or activityDie() reports true.
     */
    override fun hasMore(): Boolean = isDetached || activityDie()

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        @JvmStatic
        fun newInstance(order: LiveOrderV2): AllLiveFragment  {
            val f = AllLiveFragment()
            val bundle = Bundle()
            bundle.putSerializable("KEY_ORDER", order)
            f.arguments = bundle
            return f
        }
    }
}
