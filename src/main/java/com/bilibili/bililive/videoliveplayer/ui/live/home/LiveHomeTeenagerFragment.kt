/*
 * Shows the teen-mode live home as a two-column grid of room cards, or a full-page notice when the
 * server sends a nonzero code. LiveHomeTeenagerPresenter loads pages and calls back onListLoaded,
 * onLiveRoomInfo or onError, and each callback sets which of the RecyclerView and the notice view
 * is visible. The adapter is built once in onCreate, outlives view recreation, and is attached to
 * each new RecyclerView in onViewCreated. Pages after the first are passed through DiffHelper,
 * keyed by room id, before they are appended.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.lib.ui.LegacyRecyclerFragment
import app.player.ResourceIds
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.live.alllive.GridSpacingItemDecoration
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LiveRoomCallback
import com.bilibili.bililive.videoliveplayer.ui.live.helper.DiffHelper
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.router.Router

class LiveHomeTeenagerFragment : LegacyRecyclerFragment(), app.player.PageCallback, app.player.PageFragment, app.player.TrackablePage, LiveRoomCallback {

    /**
     * Created in onCreate, so it keeps its items across onDestroyView and onViewCreated.
     */
    private lateinit var adapter: LoadMoreAdapter
    private lateinit var presenter: LiveHomeTeenagerPresenter
    override fun getPageCallback(): app.player.PageCallback {
        return self
    }
    /**
     * Set to false in onViewCreated and to true in onDestroyView.
     */
    private var destroyed: Boolean = false
    private val cardDiffer: DiffHelper<NorraRiaV2> = DiffHelper<NorraRiaV2>()

    private val viewFactory = CardViewFactory

    /**
     * Rows of type NorraRiaV2 get a LiveAreaVideoCard from viewFactory and are filled by
     * CardBinder.
     */
    private val cardItemFactory = TeenagerCardFactory(CardBinder, viewFactory)

    val self: LiveHomeTeenagerFragment get() {
        return this
    }

    /**
     * Inflated lazily by onLiveRoomInfo into the RecyclerView's parent, and dropped in
     * onDestroyView so a new view inflates its own copy.
     */
    private var teenagerView: View? = null

    /**
     * Repaints the list background when the theme changes. It is registered in onViewCreated and
     * unregistered in onDestroyView, so it is only active while a view exists.
     */
    private val themeListener = object : app.player.CallbackRegistry.Listener {
        override fun onEvent() {
            recyclerView?.setBackgroundColor(app.player.ThemeUtils.getThemeColor(context, ResourceIds.ColorIds.theme_color_bg_gray_1))
        }
    }

    override fun getPageName(): String {
        return "live.live.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = LoadMoreAdapter()
        presenter = LiveHomeTeenagerPresenter(self)
        // Load-more starts disabled. When the adapter does fire it, the listener asks the
        // presenter for the next page.
        adapter.setPreloadCount(8)
        adapter.setLoadMoreEnabled(false)
        adapter.setLoadMoreListener { presenter.loadNext() }
        adapter.registerFactories(cardItemFactory)
    }

    override fun onViewCreated(recyclerView: RecyclerView, savedInstanceState: Bundle?) {
        super.onViewCreated(recyclerView, savedInstanceState)
        destroyed = false
        // Two columns; applySpanSizeLookup lets the adapter set the span size of each row.
        val layoutManager = GridLayoutManager(recyclerView.context, 2)
        adapter.applySpanSizeLookup(layoutManager)
        layoutManager.setRecycleChildrenOnDetach(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(GridSpacingItemDecoration(recyclerView.context))
        app.player.CallbackRegistry.getInstance().register(themeListener)
        recyclerView.setBackgroundColor(app.player.ThemeUtils.getThemeColor(context, ResourceIds.ColorIds.theme_color_bg_gray_1))
    }

    override fun onDestroyView() {
        app.player.CallbackRegistry.getInstance().unregister(themeListener)
        destroyed = true
        teenagerView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Every time the page becomes visible, a full reload starts from the first page.
     */
    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        if (isVisibleToUser) {
            loadData()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.refresh()
    }

    override fun onListLoaded(list: List<NorraRiaV2>?) {
        recyclerView?.visibility = View.VISIBLE
        teenagerView?.visibility = View.GONE
        // A first page resets the differ and replaces all rows. Later pages are filtered against
        // the NorraRiaV2 items already in the adapter, compared by room id, and a null list is
        // appended as null.
        if (presenter.isFirstPage) {
            cardDiffer.reset()
            adapter.setFirstPage(list, presenter.hasNext)
        } else {
            adapter.appendPage(
                list?.let {
                    cardDiffer.filterNew(adapter.getItemsOfType(NorraRiaV2::class.java), it, presenter.hasNext, RoomIdSelector)
                },
                presenter.hasNext
            )
        }
    }

    override fun onLiveRoomInfo(msg: String, pic: String) {
        var teenagerView: View? = teenagerView
        if (teenagerView == null) {
            // The RecyclerView must exist here: the double-bang throws if the view is not created,
            // and its parent must be a ViewGroup.
            val container = (recyclerView!!.parent) as ViewGroup
            teenagerView = LayoutInflater.from(context).inflate(ResourceIds.Layouts.bili_app_fragment_live_home_teenager_no_item, container, false)
            this.teenagerView = teenagerView
            container.addView(teenagerView)
            // The exit button routes to the action that closes teenagers mode.
            teenagerView?.findViewById<View>(ResourceIds.Ids.exit_teenagers_mode)?.setOnClickListener {
                Router.getGlobal().withContext(context).getInstance("action://main/teenagersmode/close")
            }
        }
        // Runs on the first call and on every later call, so the image and text always show the
        // latest message.
        teenagerView?.let {
            it.visibility = View.VISIBLE
            ImageLoader.getInstance().loadImage(pic, it.findViewById<ImageView>(ResourceIds.Ids.image))
            val holder = it
            holder.findViewById<TextView>(ResourceIds.Ids.text).text = msg
        }
        recyclerView?.visibility = View.GONE
    }

    /**
     * A failure shows the list again and stops the refresh indicator. The error view appears only
     * when the first page failed and the adapter is empty, so a failed refresh over existing cards
     * leaves them visible.
     */
    override fun onError(e: Throwable?) {
        recyclerView?.visibility = View.VISIBLE
        teenagerView?.visibility = View.GONE

        setRefreshCompleted()
        if (e != null && presenter.isFirstPage) {
            if (adapter.getDataCount() == 0) {
                adapter.showErrorView { presenter.refresh() }
            }
        }
    }

    override fun hasMore(): Boolean {
        return destroyed || activityDie()
    }

    override fun onNavigate(map: Map<String, Any?>?) {
    }

    override fun onShow() {
    }

    /**
     * Each call reloads from the first page, scrolls the list to the top and reports
     * live_index_icon_click.
     */
    override fun onHide() {
        loadData()
        app.player.BaseRefreshFragment.scrollToTop(recyclerView)
        EventReporter.report(LiveClickEventTask.Builder().setEventId("live_index_icon_click").build())
    }

    /**
     * Starts the refresh indicator before the request; onError is where it is stopped.
     */
    private fun loadData() {
        setRefreshStart()
        presenter.refresh()
    }

    override fun isTrackable(): Boolean {
        return app.player.PageTrackUtils.isTrackable(this)
    }

}
