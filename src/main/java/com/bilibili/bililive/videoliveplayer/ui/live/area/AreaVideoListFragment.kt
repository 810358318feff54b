/*
 * Shows one live sub-area as a two-column grid: a header row with banners and activity cards, a
 * placeholder row sized to a floating filter bar, then live cards or video items. The filter bar
 * stacks category tags, sort tags, and either sub-tags or hero tabs. Each choice writes
 * selectedId, sortType and sortTypeName, exposed through the view interfaces handed to the
 * presenters, and then calls refresh on the active presenter. That is AreaPagePresenter when
 * categoryType is 0 and CategoryTagPresenter otherwise. Results return through onPageLoaded or
 * onCategoryLoaded, where a first page replaces the list and later pages append. Scroll and layout
 * listeners keep the bar's top margin aligned with the header's bottom edge.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area


import android.widget.Toast
import com.bilibili.norraria.videoliveplayer.ui.live.area.AreaItemDecoration
import com.bilibili.norraria.videoliveplayer.ui.live.area.AreaPagePresenter
import com.bilibili.norraria.videoliveplayer.ui.live.area.BaseSwipeRefreshFragment
import com.bilibili.norraria.videoliveplayer.ui.live.area.CategoryTagPresenter
import com.bilibili.norraria.videoliveplayer.ui.live.area.EmptyPlaceholderBinder
import com.bilibili.norraria.videoliveplayer.ui.live.area.EmptyItemDelegate
import com.bilibili.norraria.videoliveplayer.ui.live.area.PlaceholderHeightBinder
import com.bilibili.norraria.videoliveplayer.ui.live.area.PlaceholderItemDelegate
import com.bilibili.norraria.videoliveplayer.ui.live.area.HeroSelectPopupWindow
import com.bilibili.norraria.videoliveplayer.ui.live.area.HeroTagStyler
import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveAreaVideoHeadViewHolder
import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveAreaVideoListActivity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import app.player.IdGenerator
import app.player.LiveFollowNotifier
import app.player.LiveLog
import app.player.ResourceIds6
import app.player.ThemeManager
import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryTag
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.norraria.videoliveplayer.net.beans.HeroTag
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bilibililive.ui.common.widget.LiveNightOverlayView
import com.bilibili.bililive.videoliveplayer.ui.live.helper.DiffHelper
import com.bilibili.norraria.videoliveplayer.ui.live.home.AutoPlayCardHelper
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback

import tv.danmaku.bili.widget.LoadingImageView

class AreaVideoListFragment : BaseSwipeRefreshFragment(), AreaCategoryView, AreaPageView, LogTagProvider {
    /**
     * A full-width row that carries the floating tab bar's measured height, taken when the first
     * page is built.
     */
    data class PlaceholderItem(var placeholderHeight: Int = 0)
    /**
     * isEmpty is true with the whole list height when a first page has no live items, and false
     * when the row only pads a short first page.
     */
    data class EmptyPlaceholderItem(val isEmpty: Boolean = false, val placeholderHeight: Int = 0)

    /**
     * Stays 0 when the fragment has no arguments; onCreate passes it and areaId to both
     * presenters.
     */
    private var parentAreaId: Long = 0
    private var areaId: Long = 0
    private var showAreaName = true
    /**
     * Cached from the latest all-category first page, so category loads can reuse the same header
     * content.
     */
    private var banners: List<NorraRiaAreaPage.Banner>? = null
    private var activityCards: List<NorraRiaAreaPage.ActivityCard>? = null
    /**
     * 0 selects the all-category mode (see isAllCategory); selectCategoryTab sets it from the
     * clicked tag.
     */
    override var categoryType = 0
    /**
     * Current filter id, overwritten by every selection path: sort tags, sub-tags, hero tabs and
     * the hero popup.
     */
    override var selectedId: Long = 0
    override var sortType: String? = null
    /**
     * The top-level sort config last selected, either the first one rendered or the last one
     * clicked; loadHeroTags and heroSelectListener do nothing while it is null.
     */
    var selectedSortConfig: NorraRiaAreaPage.SortConfig? = null

    var sortTypeName: String? = null
    private lateinit var presenter: AreaPagePresenter
    private lateinit var categoryPresenter: CategoryTagPresenter
    private lateinit var mGridLayoutManager: GridLayoutManager
    /**
     * Filled only once, by updateSortConfigs, and re-rendered when the user returns to category 0.
     */
    private var sortConfigs: List<NorraRiaAreaPage.SortConfig>? = null
    private var loadingView: LoadingImageView? = null
    /**
     * Hero popup; dismissed in onDestroy, when the fragment is hidden, and when a sort config or
     * category is chosen.
     */
    private var dialog: HeroSelectPopupWindow? = null
    /**
     * Computed once from the first hero item that gets a margin, then reused for every later item.
     */
    private var heroItemSpacing: Int? = null
    /**
     * Passed to the adapter's selected and highlighted card state on every visibility and
     * lifecycle change.
     */
    private var paused: Boolean = false
    /**
     * True from onDestroyView until the next onViewCreated; the hero list request's isCancel reads
     * it.
     */
    private var destroyed = false
    val isAllCategory: Boolean
        get() = categoryType == 0

    /**
     * Last measured height of the floating bar, used to skip repeated pushes to the adapter.
     */
    private var tabFloatHeight: Int = 0
    /**
     * Top of the view at adapter position 0. It turns negative as the header scrolls up and falls
     * to 0 when that view is not laid out.
     */
    private var scrollTop: Int = 0
    override val logTag: String
        get() = "LiveVideoListFragment"

    private val adapter = AreaHeaderAdapter()
    /**
     * Per sort group id, the heroes picked from the popup, newest first. renderHeroes shows them
     * before the server's list.
     */
    private val heroHistory = mutableMapOf<Long, ArrayList<NorraRiaAreaPage.Hero>>()
    /**
     * Per sort group id, the id of the hero currently chosen. It marks the matching tab and
     * preselects the popup.
     */
    private val heroSelections = mutableMapOf<Long, Long>()
    
    private val mApplication = BiliContext.getApplication()!!
    private val iconLoader = HeroTagStyler(mApplication)
    private val mScreenWidth by lazy { mApplication.resources.displayMetrics.widthPixels }
    /**
     * Horizontal padding on each side of the hero row, in pixels, used by calcHeroItemSpacing.
     */
    private val paddingPx = ScreenUtils.dpToPx(mApplication, 12f)
    
    private val mRecyclerView: RecyclerView by ViewBindings.bindFragmentView(this, ResourceIds6.id.recycler)
    private val mllTabFloat: LinearLayout by ViewBindings.bindFragmentView(this, ResourceIds6.id.ll_tab_float)
    private val mCategoryTagContainer: HorizontalScrollView by ViewBindings.bindFragmentView(this, ResourceIds6.id.hsv_category)
    private val mCategoryTagGroup: RadioGroup by ViewBindings.bindFragmentView(this, ResourceIds6.id.radio_group_category)
    private val mSortTagContainer: HorizontalScrollView by ViewBindings.bindFragmentView(this, ResourceIds6.id.hsv_sort2)
    private val mSortTabGroup: RadioGroup by ViewBindings.bindFragmentView(this, ResourceIds6.id.radio_group_sort)
    private val mSubTagContainer: HorizontalScrollView by ViewBindings.bindFragmentView(this, ResourceIds6.id.hsv_sub)
    private val mSubTagGroup: RadioGroup by ViewBindings.bindFragmentView(this, ResourceIds6.id.radio_sub_tag)
    private val mHeroTabGroup: TintLinearLayout by ViewBindings.bindFragmentView(this, ResourceIds6.id.ll_hero)
    private val mHeroShadow: View by ViewBindings.bindFragmentView(this, ResourceIds6.id.v_hero_shadow)
    private val exposureTracker = AutoPlayCardHelper()
    /**
     * Drops repeated live cards across pages by sessionId and is reset on each first page.
     */
    private val liveItemDiffer = DiffHelper<NorraRiaV2>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LiveFollowNotifier.getInstance().release()
    }

    /**
     * Reads the arguments, then builds both presenters with the same ids before the load-more
     * listener can run, since that listener calls them. Load more starts disabled with a preload
     * count of 8.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            parentAreaId = arguments!!.getLong("parentAreaId")
            areaId = arguments!!.getLong("areaId")
            showAreaName = arguments!!.getBoolean("showAreaName", true)
        }

        presenter = AreaPagePresenter(parentAreaId, areaId, this)
        categoryPresenter = CategoryTagPresenter(parentAreaId, areaId, this)
        adapter.setPreloadCount(8)
        adapter.setLoadMoreEnabled(false)
        // The presenter is chosen when the callback fires, so paging follows the category that is
        // active at that moment.
        adapter.setLoadMoreListener {
            if (isAllCategory) {
                presenter.loadNext()
            } else {
                categoryPresenter.loadNext()
            }
        }

        // The sort name handed to the card factory is read once, here, when the factory is
        // created.
        adapter.registerFactories(
            LiveAreaVideoCardViewHolder.Factory(
                ::reportEvent,
                selectedSortConfig?.name ?: "", showAreaName, childFragmentManager
            ),
            LiveAreaVideoHeadViewHolder.HeadViewHolderFactory(
                ::onActivityCardSubscribeClick,
                View.OnLayoutChangeListener { view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                    mllTabFloat.post { updateTabFloatTop() }
                }
            ),
            PlaceholderItemDelegate(PlaceholderHeightBinder, ResourceIds6.layout.bili_live_item_area_placeholder),
            EmptyItemDelegate(
                EmptyPlaceholderBinder,
                ResourceIds6.layout.bili_live_item_area_empty_placeholder
            ),
            VideoCardViewHolder.Factory(::reportVideoEvent)
        )
    }

    /**
     * Forwards an activity-card subscribe tap; the updated card comes back through
     * onActivityCardUpdated.
     */
    private fun onActivityCardSubscribeClick(index: Int, card: NorraRiaAreaPage.ActivityCard) {
        presenter.onSubscribeClick(index, card)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds6.layout.bili_app_live_layout_video_list, container, false).also {
            // Gives the base class the inflated root so it can find and drive the swipe-refresh
            // layout.
            findRefreshLayout(it as ViewGroup)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared so hero-list callbacks started with this new view are not treated as cancelled.
        destroyed = false
        setupRecyclerView(mRecyclerView)
        // Pushes the bar's height to the adapter only when it actually changes, which avoids
        // repeated calls on every layout pass.
        mllTabFloat.addOnLayoutChangeListener { view1: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            val newHeight = bottom - top
            if (this.tabFloatHeight != newHeight) {
                tabFloatHeight = newHeight
                adapter.setSelectedIndex(tabFloatHeight)
            }
        }
        // On every scroll, records the header's top and repositions the floating bar to follow it.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val child: View?
                if (recyclerView.layoutManager != null) {
                    // findViewByPosition returns null once position 0 is no longer laid out, and
                    // scrollTop then falls back to 0.
                    child = recyclerView.layoutManager!!.findViewByPosition(0)
                } else {
                    child = null
                }
                scrollTop = child?.top ?: 0
                updateTabFloatTop()
            }
        })
    }

    /**
     * Places the bar just under the visible part of the header. Example: header height 300 and
     * header scrolled 120px (scrollTop -120) give topMargin 180. When scrolled past 300, the
     * margin clamps to 0 and the bar sticks to the top.
     */
    private fun updateTabFloatTop() {
        val headerHeight = adapter.getCardHeight(mRecyclerView)
        val layoutParams = mllTabFloat.layoutParams as FrameLayout.LayoutParams
        var topMargin = headerHeight + scrollTop
        if (topMargin < 0) {
            topMargin = 0
        }
        // Setting layoutParams requests a new layout, so it is only reassigned when the margin
        // differs.
        if (layoutParams.topMargin != topMargin) {
            layoutParams.topMargin = topMargin
            mllTabFloat.layoutParams = layoutParams
        }
    }

    /**
     * Adds the loading view beside the list and installs a two-span grid. Live cards and video
     * items take one span each (two per row), and every other row (header, placeholders, empty and
     * error rows) takes both spans.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView) {
        addLoadingView(recyclerView.parent as ViewGroup)
        mGridLayoutManager = GridLayoutManager(recyclerView.context, 2).also {
            it.isAutoMeasureEnabled = true
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = adapter.getItem(position)
                    return if (item is NorraRiaV2 || item is NorraRiaAreaCategoryList.VideoListBean) 1 else 2
                }
            }
        }
        recyclerView.layoutManager = mGridLayoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(AreaItemDecoration(recyclerView.context))
        // Lets the exposure tracker watch this list; its pause, resume and destroy calls follow
        // the fragment lifecycle below.
        exposureTracker.attach(recyclerView)
    }

    /**
     * The spinner is only added when the list's parent is a FrameLayout. Otherwise loadingView
     * stays null and onError skips it. It is centered and starts hidden.
     */
    private fun addLoadingView(container: ViewGroup) {
        if (container is FrameLayout) {
            loadingView = LoadingImageView(container.context)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.CENTER
            loadingView!!.layoutParams = lp
            loadingView!!.visibility = View.GONE
            container.addView(loadingView)
        }
    }

    /**
     * Closes the popup and detaches both presenters before the base class tears the fragment down.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        presenter.detachView()
        categoryPresenter.detachView()
        super.onDestroy()
    }

    /**
     * Each time the page becomes visible it reports a page show. Only the first time, while the
     * adapter is still empty, does it start the refresh spinner, load the active presenter and
     * call getLoader on the category presenter. Hiding the page closes the popup.
     */
    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        exposureTracker.setUserVisible(isVisibleToUser)
        if (isVisibleToUser) {
            reportPageShow()
            if (adapter.itemCount == 0) {
                startRefreshing()
                if (isAllCategory) {
                    presenter.refresh()
                } else {
                    categoryPresenter.refresh()
                }
                categoryPresenter.getLoader()
            }
        } else {
            dialog?.dismiss()
        }
        // Runs on both show and hide, syncing card state with the current paused flag.
        adapter.setCardSelected(mRecyclerView, paused)
        adapter.setCardHighlighted(mRecyclerView, paused)
    }

    override fun onPause() {
        LiveLog.logInfo(logTag) { "onPause" }
        // Set before the adapter calls below so they receive the paused state.
        paused = true
        super.onPause()
        exposureTracker.onPause()
        exposureTracker.release()
        adapter.setCardSelected(mRecyclerView, paused)
        adapter.setCardHighlighted(mRecyclerView, paused)
    }

    override fun onResume() {
        LiveLog.logInfo(logTag) { "onResume" }
        // Cleared before the adapter calls below so cards return to their active state.
        paused = false
        super.onResume()
        exposureTracker.onResume()
        exposureTracker.resume()
        adapter.setCardSelected(mRecyclerView, paused)
        adapter.setCardHighlighted(mRecyclerView, paused)
    }

    /**
     * Pull-to-refresh reloads only the presenter for the current mode.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (isAllCategory) {
            presenter.refresh()
        } else {
            categoryPresenter.refresh()
        }
    }

    /**
     * Always hides the spinner and stops refreshing. The retry view appears only for a non-null
     * error while the presenter is on its first page and the list is empty, and its retry reloads
     * the active presenter.
     */
    override fun onError(e: Throwable?) {
        if (loadingView != null && loadingView!!.isShown) {
            loadingView!!.visibility = View.GONE
        }
        stopRefreshing()
        if (e != null) {
            if (presenter.isFirstPage && adapter.itemCount == 0) {
                adapter.showErrorView {
                    if (isAllCategory) {
                        presenter.refresh()
                    } else {
                        categoryPresenter.refresh()
                    }
                }
            }
        }
    }

    /**
     * On the first page it rebuilds the whole list: header, bar placeholder, live cards and
     * possibly a padding row. On later pages it appends only cards whose sessionId is not already
     * shown.
     */
    override fun onPageLoaded(data: NorraRiaAreaPage) {
        // The empty view is shown only when all three lists are present and empty. If any of them
        // is null, the page goes through the normal path below.
        if (data.list != null && data.list!!.isEmpty() && data.banner != null && data.banner!!.isEmpty() && data.activityCards != null && data.activityCards!!.isEmpty()) {
            if (presenter.isFirstPage) {
                adapter.showEmptyView()
                updateSortConfigs(data)
                return
            }
        }
        if (presenter.isFirstPage) {
            // Clears the de-duplication memory so a fresh first page can contain cards seen before
            // a refresh.
            liveItemDiffer.reset()
            adapter.clearItems()
            updateSortConfigs(data)
            val newData = mutableListOf<Any>()
            banners = data.banner
            activityCards = data.activityCards
            newData.add(LiveAreaVideoHeadViewHolder.LiveAreaVideoHeadItem(banners, activityCards, parentAreaId, areaId))
            newData.add(PlaceholderItem(mllTabFloat.measuredHeight))
            if (data.list != null && !data.list.isNullOrEmpty()) {
                newData.addAll(data.list!!)
                // Worked example: 3 cards give (3+1)/2 = 2 rows, so the pad is (5-2)*0.2 = 0.6 of
                // the list height, which is 600px for a height of 1000. 7 cards give 4 rows and a
                // pad of 0.2, or 200px.
                if (data.list!!.size < 8) {
                    val height = mRecyclerView.measuredHeight
                    // Fills the rest of the screen below the rows that are shown
                    val placeHeight =
                        ((5 - (data.list!!.size + 1) / 2) * height * 0.2).toInt()
                    newData.add(EmptyPlaceholderItem(isEmpty = false, placeholderHeight = placeHeight))
                }
            } else {
                // No live cards: one full-height empty placeholder follows the header and bar
                // placeholder.
                newData.add(EmptyPlaceholderItem(isEmpty = true, placeholderHeight = mRecyclerView.measuredHeight))
            }
            // hasNext lets the adapter decide whether load more stays available.
            adapter.setFirstPage(newData, presenter.hasNext)
        } else {
            // A null list still reaches appendPage as null, so the adapter gets the hasNext flag
            // without new items.
            val newData: List<NorraRiaV2>? = if (null == data.list)
                null
            else {
                val inserted = adapter.getItemsOfType<NorraRiaV2>(NorraRiaV2::class.java)
                // Compares the incoming list with the cards already in the adapter and keys each
                // one by sessionId.
                liveItemDiffer.filterNew(inserted, data.list, presenter.hasNext) { it.sessionId }
            }
            adapter.appendPage(newData, presenter.hasNext)
        }
    }

    /**
     * Rebinds the activity card at the given position in place, without rebuilding the list.
     */
    override fun onActivityCardUpdated(position: Int, card: NorraRiaAreaPage.ActivityCard) {
        adapter.bindActivityCard(mRecyclerView, position, card)
    }

    /**
     * Category-mode counterpart of onPageLoaded. Its first page reuses the banners and activity
     * cards cached from the all-category load, and later pages are appended without
     * de-duplication.
     */
    override fun onCategoryLoaded(categoryData: NorraRiaAreaCategoryList) {
        // An empty (non-null) first page shows only the empty view and returns.
        if (categoryData.videoList != null && categoryData.videoList.isEmpty()) {
            if (categoryPresenter.isFirstPage) {
                adapter.showEmptyView()
                return
            }
        }
        if (categoryPresenter.isFirstPage) {
            adapter.clearItems()
            val newData = mutableListOf<Any>()
            if (categoryData.videoList != null && categoryData.videoList.isNotEmpty()) {
                newData.add(LiveAreaVideoHeadViewHolder.LiveAreaVideoHeadItem(banners, activityCards, parentAreaId, areaId))
                newData.add(PlaceholderItem(mllTabFloat.measuredHeight))
                newData.addAll(categoryData.videoList)
            } else {
                // Reached when videoList is null; the empty view is shown, and the first page
                // below is then set with an empty list.
                adapter.showEmptyView()
            }
            adapter.setFirstPage(newData, categoryPresenter.hasNext)
        } else {
            adapter.appendPage(categoryData.videoList, categoryPresenter.hasNext)
        }
    }

    /**
     * A null tag list leaves the row untouched, and an empty one hides it. Otherwise a tag with
     * category 0 and the localized "live" label is inserted in front, and selectCategoryTab treats
     * that tag as the all-category tab. The insertion changes the bean's own list.
     */
    override fun onCategoryTagLoaded(tagData: NorraRiaAreaCategoryTag) {
        val tags = tagData.categoryTags ?: return
        if (tags.isEmpty()) {
            mCategoryTagContainer.visibility = View.GONE
            return
        }
        mCategoryTagContainer.visibility = View.VISIBLE
        val headData = NorraRiaAreaCategoryTag.CategoryTagsBean()
        headData.category = 0
        headData.name = getString(ResourceIds6.string.category_live)
        tags.add(0, headData)
        renderCategoryTags(tags)
    }

    /**
     * Renders the sort row only once per fragment. The first call stores the resolved list; on
     * later calls configs is that same stored list, so the comparison is false and nothing is
     * redrawn.
     */
    private fun updateSortConfigs(page: NorraRiaAreaPage) {
        val configs = sortConfigs ?: ensureSortConfigs(page.sortConfigs)
        if (sortConfigs != configs) {
            sortConfigs = configs
            renderSortTags(configs)
        }
    }

    /**
     * Uses the server's list when it has entries. For a null or empty list it builds a local
     * fallback: hot, online and new for parentAreaId 1, and hot and new for any other parent area.
     */
    private fun ensureSortConfigs(sortConfig: List<NorraRiaAreaPage.SortConfig>?): List<NorraRiaAreaPage.SortConfig> {
        var sortConfig = sortConfig
        if (sortConfig.isNullOrEmpty()) {
            sortConfig = if (parentAreaId == 1L) {
                mutableListOf(
                    NorraRiaAreaPage.SortConfig().apply {
                        name = LiveOrderV2.HOT.text
                        sortType = LiveOrderV2.HOT.value
                    },
                    NorraRiaAreaPage.SortConfig().apply {
                        name = LiveOrderV2.ONLINE.text
                        sortType = LiveOrderV2.ONLINE.value
                    },
                    NorraRiaAreaPage.SortConfig().apply {
                        name = LiveOrderV2.NEW.text
                        sortType = LiveOrderV2.NEW.value
                    }
                )
            } else {
                mutableListOf(
                    NorraRiaAreaPage.SortConfig().apply {
                        name = LiveOrderV2.HOT.text
                        sortType = LiveOrderV2.HOT.value
                    },
                    NorraRiaAreaPage.SortConfig().apply {
                        name = LiveOrderV2.NEW.text
                        sortType = LiveOrderV2.NEW.value
                    }
                )
            }
        }
        return sortConfig
    }

    /**
     * Rebuilds the category row. Each button gets a fresh id so the RadioGroup can track which one
     * is checked; the first button starts checked, and clicks go to selectCategoryTab.
     */
    private fun renderCategoryTags(groups: List<NorraRiaAreaCategoryTag.CategoryTagsBean>) {
        mCategoryTagGroup.removeAllViews()
        groups.forEachIndexed { index, categoryTagsBean ->
            val button = (mSortTabGroup.inflate2(ResourceIds6.layout.bili_live_layout_sort_item) as RadioButton).apply {
                if (index == 0) {
                    isChecked = true
                }
                id = IdGenerator.nextId()
                text = categoryTagsBean.name
            }
            button.apply {
                iconLoader.loadIcon(this, categoryTagsBean.icon)
                setOnClickListener(CategoryTagClickListener(categoryTagsBean, this@AreaVideoListFragment))
            }
            mCategoryTagGroup.addView(button)
        }
    }

    /**
     * Rebuilds the sort row and hides it when the list is empty. Rendering makes the first config
     * the current selection, writing every filter field and laying out its sub-tags or heroes. It
     * does not reload; callers refresh afterwards.
     */
    private fun renderSortTags(groups: List<NorraRiaAreaPage.SortConfig>) {
        mSortTagContainer.visibility = if (groups.isEmpty()) View.GONE else View.VISIBLE
        mSortTabGroup.removeAllViews()
        groups.forEachIndexed { index, sortConfig ->
            val button = (mSortTabGroup.inflate2(ResourceIds6.layout.bili_live_layout_sort_item2) as RadioButton).apply {
                id = IdGenerator.nextId()
                if (index == 0) {
                    selectedSortConfig = sortConfig
                    sortTypeName = sortConfig.name
                    selectedId = sortConfig.id
                    sortType = sortConfig.sortType
                    isChecked = true
                    updateSortLayout(sortConfig)
                }
                text = sortConfig.name
            }
            button.apply {
                iconLoader.loadIcon(this, sortConfig.icon)
                setOnClickListener(SortConfigClickListener(sortConfig, this@AreaVideoListFragment))
            }
            mSortTabGroup.addView(button)
        }
    }

    /**
     * Hides the hero and sub-tag rows first. Type 1 then shows sub-tags, type 2 shows hero tabs,
     * and any other type leaves both hidden. Rendering either row also overwrites the filter
     * fields.
     */
    private fun updateSortLayout(sortConfig: NorraRiaAreaPage.SortConfig) {
        iconLoader.hideHeroViews(mHeroTabGroup, mHeroShadow, mSubTagContainer, mSubTagGroup)
        when (sortConfig.type) {
            1 -> {
                sortConfig.sub?.let { renderSubTags(it, mSubTagGroup) }
            }

            2 -> {
                sortConfig.heroList?.let {
                    renderHeroes(sortConfig.id, it, mHeroTabGroup)
                }
            }
        }
    }

    /**
     * The first sub-tag becomes the selection and replaces the values renderSortTags just wrote.
     * The container is shown only when there is at least one sub-tag.
     */
    private fun renderSubTags(groups: List<NorraRiaAreaPage.SortConfig>, subTagGroup: RadioGroup) {
        subTagGroup.removeAllViews()
        groups.forEachIndexed { index, sortConfig ->
            val button = (subTagGroup.inflate2(ResourceIds6.layout.bili_live_layout_sub_tag_item) as RadioButton).apply {
                id = IdGenerator.nextId()
                if (index == 0) {
                    selectedId = sortConfig.id
                    sortType = sortConfig.sortType
                    sortTypeName = sortConfig.name
                    isChecked = true
                }
                text = sortConfig.name
            }
            button.apply {
                iconLoader.loadIcon(this, sortConfig.icon)
                setOnClickListener(SubTagClickListener(sortConfig, this@AreaVideoListFragment, subTagGroup))
            }
            subTagGroup.addView(button)
        }
        if (groups.isNotEmpty()) {
            mSubTagContainer.visibility = View.VISIBLE
        }
    }

    /**
     * History heroes come first in stored order, then server heroes not in history, added only
     * while there are fewer than four tabs. The id-0 entry opens the hero popup (see
     * onHeroItemClicked) and is added whatever the count. Example: history [7] and server
     * [3,7,9,2,0] give tabs 7,3,9,2,0.
     */
    private fun renderHeroes(
        groupId: Long,
        hero: List<NorraRiaAreaPage.Hero>,
        tabGroup: ViewGroup
    ) {
        tabGroup.removeAllViews()
        val historyHero = heroHistory[groupId]
        val heroes = ArrayList<NorraRiaAreaPage.Hero>()
        hero.forEach { bean ->
            var inHistory = false
            historyHero?.forEach {
                if (it.id == bean.id) {
                    inHistory = true
                    return@forEach
                }
            }
            if (!inHistory) {
                heroes.add(bean)
            }
        }
        // With four or fewer server heroes, the id-0 entry is dropped, so the row shows no popup
        // tab.
        if (hero.size <= 4) {
            heroes.removeHero(0)
        }
        historyHero?.forEachIndexed { index, heroBean ->
            addHeroItem(heroBean, groupId, index, tabGroup)
        }
        heroes.forEachIndexed { index, heroBean ->
            val allChildCount = tabGroup.childCount
            if (allChildCount < 4 && heroBean.id != 0L) {
                addHeroItem(heroBean, groupId, tabGroup.childCount, tabGroup)
            } else if (heroBean.id == 0L) {
                addHeroItem(heroBean, groupId, tabGroup.childCount, tabGroup)
            }
        }
        // The row is shown only if some server hero is left after filtering out history; the
        // shadow appears only in day mode.
        if (heroes.isNotEmpty()) {
            if (!ThemeManager.isNightMode()) {
                mHeroShadow.visibility = View.VISIBLE
            }
            mHeroTabGroup.visibility = View.VISIBLE
        }
    }

    /**
     * Inflates one hero tab and wires its click. A tab is marked selected when its id equals a
     * stored non-zero choice for the group, or when it is the first child. Each marked tab writes
     * the filter fields, so if both cases apply, the later tab's values are the ones kept.
     */
    private fun addHeroItem(hero: NorraRiaAreaPage.Hero, groupId: Long, childIndex: Int, tabGroup: ViewGroup) {
        val heroItem = tabGroup.inflate2(ResourceIds6.layout.bili_live_layout_hero_item)
        val heroName = heroItem.findViewById<TintTextView>(ResourceIds6.id.tv_hero_name)
        heroName.text = hero.name
        val selectedHeroId = heroSelections[groupId]
        if ((selectedHeroId == null || selectedHeroId != 0L) && selectedHeroId != null && selectedHeroId == hero.id || childIndex == 0) {
            selectedId = hero.id
            sortType = hero.sortType
            sortTypeName = hero.name
            iconLoader.updateHeroTabs(mHeroTabGroup)
            val layer = heroItem.findViewById<View>(ResourceIds6.id.iv_float_layer)
            val name = heroItem.findViewById<TintTextView>(ResourceIds6.id.tv_hero_name)
            iconLoader.setHeroSelected(layer, name)
        }
        // Only the first four tabs get a right margin, so with five tabs the fifth ends flush with
        // the padding.
        if (childIndex + 1 < 5) {
            setHeroItemMargin(heroItem)
        }
        heroItem.setOnClickListener { onHeroItemClicked(hero, groupId, heroItem) }
        tabGroup.addView(heroItem)
        // Starts the avatar image load after the tab is already in the row.
        ImageLoader.getInstance().loadImage(hero.pic, heroItem.findViewById<LiveNightOverlayView>(ResourceIds6.id.iv_hero))
    }

    /**
     * Applies the shared spacing as a right margin only. The spacing is worked out from this item
     * on first use.
     */
    private fun setHeroItemMargin(heroItem: View) {
        val layout = heroItem.layoutParams as LinearLayout.LayoutParams
        if (heroItemSpacing == null) {
            heroItemSpacing = calcHeroItemSpacing(heroItem)
        }
        layout.setMargins(
            0,
            0,
            heroItemSpacing ?: 0,
            0
        )
    }

    /**
     * Splits the width left over after padding and five tabs across the four gaps. Example: a
     * width of 1080, padding of 36 and tab width of 180 leave 1080-72-900 = 108, so each gap is
     * 27. A zero or negative leftover gives 0.
     */
    private fun calcHeroItemSpacing(heroItem: View): Int {
        val layout = heroItem.layoutParams as LinearLayout.LayoutParams
        val residue =
            mScreenWidth - paddingPx * 2 - layout.width * 5
        return if (residue > 0) {
            residue / 4
        } else {
            0
        }
    }

    /**
     * Scrolls up first. The id-0 tab fetches the full hero list for the popup. Any other tab
     * stores the choice for the group (without adding it to history), sets the filter, reloads,
     * re-marks the tabs and reports the click.
     */
    private fun onHeroItemClicked(hero: NorraRiaAreaPage.Hero, groupId: Long, heroItem: View) {
        scrollToTop()
        if (hero.id == 0L) {
            loadHeroTags(groupId)
            reportClickEvent("subarea_tagsort_subtag_morehero_click", hero.name)
        } else {
            heroSelections[groupId] = hero.id
            selectedId = hero.id
            sortType = hero.sortType
            sortTypeName = hero.name
            if (isAllCategory) {
                presenter.refresh()
            } else {
                categoryPresenter.refresh()
            }
            startRefreshing()
            iconLoader.updateHeroTabs(mHeroTabGroup)
            val layer = heroItem.findViewById<View>(ResourceIds6.id.iv_float_layer)
            val name = heroItem.findViewById<TintTextView>(ResourceIds6.id.tv_hero_name)
            iconLoader.setHeroSelected(layer, name)
            reportClickEvent("subarea_tagsort_subtag_hero_click", hero.name)
        }
    }

    /**
     * Sub-tag click path: stores the sub-tag as the filter, reloads the active presenter, then
     * scrolls up and shows the spinner.
     */
    fun selectSortTag(sortConfig: NorraRiaAreaPage.SortConfig) {
        reportClickEvent("subarea_tagsort_subtag_tag_click", sortConfig.name)
        selectedId = sortConfig.id
        sortType = sortConfig.sortType
        sortTypeName = sortConfig.name
        if (isAllCategory) {
            presenter.refresh()
        } else {
            categoryPresenter.refresh()
        }
        scrollToTop()
        startRefreshing()
    }

    /**
     * Top-level sort click. updateSortLayout first redraws the sub-tag or hero row, which writes
     * its own first entry into the filter. applySortSelection then settles the final values before
     * the reload, and the click report differs by mode.
     */
    fun selectSortConfig(sortConfig: NorraRiaAreaPage.SortConfig) {
        dialog?.dismiss()
        updateSortLayout(sortConfig)
        selectedSortConfig = sortConfig
        applySortSelection(sortConfig)
        if (isAllCategory) {
            presenter.refresh()
        } else {
            categoryPresenter.refresh()
        }
        scrollToTop()
        startRefreshing()
        if (isAllCategory) {
            reportSortClick(sortConfig)
        } else {
            reportAreaClick("subarea_vid_tag_click", sortConfig.name)
        }
    }

    /**
     * categoryType is set before the branches, so the inner isAllCategory checks always pick
     * AreaPagePresenter for category 0 and CategoryTagPresenter otherwise. Re-rendering the sort
     * row resets the selection to its first entry. No reload happens when the cached configs or
     * the tag's subTags are null.
     */
    fun selectCategoryTab(categoryTagsBean: NorraRiaAreaCategoryTag.CategoryTagsBean) {
        iconLoader.hideHeroViews(mHeroTabGroup, mHeroShadow, mSubTagContainer, mSubTagGroup)
        dialog?.dismiss()
        categoryType = categoryTagsBean.category
        if (categoryTagsBean.category == 0) {
            reportAreaClick("subarea_live_tab_click", categoryTagsBean.name)
            sortConfigs?.let {
                renderSortTags(it)
                if (isAllCategory) {
                    presenter.refresh()
                } else {
                    categoryPresenter.refresh()
                }
            }
        } else {
            reportAreaClick("subarea_vid_tab_click", categoryTagsBean.name)
            categoryTagsBean.subTags?.let {
                renderSortTags(it)
                if (isAllCategory) {
                    presenter.refresh()
                } else {
                    categoryPresenter.refresh()
                }
            }
        }
        scrollToTop()
    }

    /**
     * Collapses the host's app bar when it is LiveAreaVideoListActivity, then realigns the
     * floating bar after the next layout. After a further 100ms it scrolls so that adapter
     * position 1, the row right after the header on a first page, sits at the top.
     */
    private fun scrollToTop() {
        if (activity is LiveAreaVideoListActivity) {
            (activity as LiveAreaVideoListActivity).collapseAppBar()
        }
        mRecyclerView.post {
            val child: View?
            if (mRecyclerView.layoutManager != null) {
                child = mRecyclerView.layoutManager!!.findViewByPosition(0)
            } else {
                child = null
            }
            scrollTop = child?.top ?: 0
            updateTabFloatTop()
            mRecyclerView.postDelayed({
                mGridLayoutManager.scrollToPositionWithOffset(1, 0)
            }, 100L)
        }
    }

    /**
     * Type 1 with sub-tags selects the first sub-tag, type 2 with heroes selects the first hero,
     * and anything else selects the config itself. A null first entry returns without changing the
     * fields.
     */
    private fun applySortSelection(sortConfig: NorraRiaAreaPage.SortConfig) {
        when (sortConfig.type) {
            1 -> {
                if ((sortConfig.sub?.size ?: 0) > 0) {
                    val selectedConfig = sortConfig.sub?.get(0)
                    if (selectedConfig != null) {
                        selectedId = selectedConfig.id
                        sortType = selectedConfig.sortType
                        sortTypeName = selectedConfig.name
                    }
                    return
                }
            }
            2 -> {
                if ((sortConfig.heroList?.size ?: 0) > 0) {
                    val selectedConfig = sortConfig.heroList?.get(0)
                    if (selectedConfig != null) {
                        selectedId = selectedConfig.id
                        sortType = selectedConfig.sortType
                        sortTypeName = selectedConfig.name
                    }
                    return
                }
            }
        }
        selectedId = sortConfig.id
        sortType = sortConfig.sortType
        sortTypeName = sortConfig.name
    }

    /**
     * Requests heroes for the current top-level sort config. The popup is keyed by sortId, so it
     * can preselect that group's stored hero. Failures show the error message as a toast.
     */
    private fun loadHeroTags(sortId: Long) {
        val sortConfig = selectedSortConfig ?: return
        LiveApiClient.getInstance().getHeroList(sortConfig.id, object : ApiCallback<HeroTag>() {
            override fun onSuccess(heroTag: HeroTag?) {
                // The check passes for a null body or list too, but the let below only opens the
                // popup for a non-null list, and only while the fragment is attached and visible.
                if (!isDetached && isVisible && heroTag?.heroList?.isEmpty() != true) {
                    heroTag?.heroList?.let { showHeroTagDialog(sortId, it) }
                }
            }

            override fun onError(e: Throwable?) {
                ToastHelper.show(mApplication, e?.message, Toast.LENGTH_SHORT)
            }

            // Drops the callback once the view is destroyed or the activity check reports true.
            override fun isCancel(): Boolean = destroyed || activityDie()
        })
    }

    /**
     * Does nothing without an activity. Otherwise it inflates the hero grid and opens it anchored
     * at the sort row, with the group's stored hero preselected.
     */
    private fun showHeroTagDialog(sortId: Long, heroGroup: List<HeroTag.HeroGroup>) {
        val activity = activity ?: return
        val anchorView = mSortTabGroup
        val heroView = ViewGroup.inflate(activity, ResourceIds6.layout.bili_app_live_layout_hero_tag, null)
                as ViewGroup
        dialog = HeroSelectPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            show(heroView, heroSelections[sortId], heroGroup, heroSelectListener)
            showAtTagView(anchorView, activity)
        }
    }

    /**
     * Handles a popup pick. The hero goes into history and the hero row is redrawn. The filter
     * fields are written after that redraw, so the picked hero overrides whatever addHeroItem set.
     * The list then reloads and the choice is sent to saveMyHero.
     */
    private val heroSelectListener = object : HeroSelectPopupWindow.OnHeroSelectedListener {
        override fun onHeroSelected(hero: NorraRiaAreaPage.Hero) {
            val sortConfig = selectedSortConfig ?: return
            sortConfig.heroList?.let {
                val sortId = sortConfig.id
                val heroes = heroHistory[sortId]
                recordHeroSelection(heroes, hero, sortId)
                renderHeroes(sortId, it, mHeroTabGroup)
                selectedId = hero.id
                sortType = hero.sortType
                sortTypeName = hero.name
                if (isAllCategory) {
                    presenter.refresh()
                } else {
                    categoryPresenter.refresh()
                }
                startRefreshing()
                reportClickEvent("subarea_tagsort_subtag_hero_click", hero.name)
                LiveApiClient.getInstance().saveMyHero(sortId, hero.id)
            }
        }
    }

    // Keeps at most four recently picked heroes per sort group, newest first
    private fun recordHeroSelection(heroes: ArrayList<NorraRiaAreaPage.Hero>?, hero: NorraRiaAreaPage.Hero, sortId: Long) {
        if (heroes != null) {
            heroes.removeHero(hero.id)
            if (heroes.size >= 4) {
                heroes.removeAt(heroes.size - 1)
            }
            heroes.add(0, hero)
        } else {
            heroHistory[sortId] = arrayListOf(hero)
        }
        heroSelections[sortId] = hero.id
    }

    /**
     * Helpers usable without a fragment instance.
     */
    companion object {
        /**
         * Starts a live room from a card's room id and playback fields. JvmOverloads also gives
         * Java callers a form without the list id, which then defaults to -1.
         */
        @JvmStatic
        @JvmOverloads
        fun openLiveRoom(
            context: Context?, live: NorraRiaV2, openRefer: Int,
            norraRiaListId: Int = -1
        ) {
            LiveHomeFragment.startLiveRoom(
                context, live.mRoomId, openRefer, live.mBroadcasetType,
                live.mPlayUrl, null, null, live.mCurrentQuality, live.mAcceptQualityV2,
                live.mCurrentQN, live.mQualityDescription,
                null, null, norraRiaListId, live.sessionId
            )
        }

        /**
         * Stores the ids and flag under the keys onCreate reads back; note that areaId is the
         * first parameter.
         */
        fun newInstance(areaId: Long, parentAreaId: Long, showAreaName: Boolean): AreaVideoListFragment {
            val fragment = AreaVideoListFragment()
            val args = Bundle()
            args.putLong("parentAreaId", parentAreaId)
            args.putLong("areaId", areaId)
            args.putBoolean("showAreaName", showAreaName)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Removes only the first hero with the given id. The return leaves the function right after
     * the removal, so the loop never reads past the shortened list. With no match the list is
     * unchanged.
     */
    private fun ArrayList<NorraRiaAreaPage.Hero>.removeHero(heroId: Long) {
        (0 until size).forEach {
            if (get(it).id == heroId) {
                remove(get(it))
                return
            }
        }
    }

    override fun hasMore(): Boolean {
        return destroyed || activityDie()
    }

    /**
     * Marks the fragment destroyed so the pending hero-list callback cancels, and releases the
     * exposure tracker before the base class drops the view.
     */
    override fun onDestroyView() {
        LiveLog.logInfo(logTag) { "onDestroyView" }
        destroyed = true
        exposureTracker.destroy()
        super.onDestroyView()
    }

    /**
     * Reports a top-level sort click with the parent area, sub-area and sort name, then passes the
     * same task to reportWithName.
     */
    private fun reportSortClick(sortConfig: NorraRiaAreaPage.SortConfig) {
        val task: LiveClickEventTask = LiveClickEventTask.Builder()
            .setEventId("subarea_tagsort_click")
            .setParams(
                ReporterMap().addParams("area", parentAreaId)
                    .addParams("subarea", areaId)
                    .addParams("name", sortConfig.name),
                true
            ).build()
        task.report()
        reportWithName("area sort", task)
    }

    /**
     * Reports a sub-area page show keyed by areaId, then passes the same task to reportWithName.
     */
    override fun reportPageShow() {
        val task: LivePageVisitTask = LivePageVisitTask.PageVisitTaskBuilder()
            .eventId("live_subarea_show")
            .encodedParams(
                ReporterMap()
                    .addParams("subarea", areaId)
                    .toString()
            )
            .build()
        task.report()
        reportWithName("area show", task)
    }

    /**
     * Reports a click carrying the current top-level sort name plus the clicked sub-tag or hero
     * name.
     */
    private fun reportClickEvent(eventId: String, subName: String) {
        val task = LiveClickEventTask.Builder()
            .setEventId(eventId)
            .setParams(
                ReporterMap()
                    .addParams("subarea_id", areaId)
                    .addParams("name", selectedSortConfig?.name)
                    .addParams("sub_name", subName),
                true
            )
            .build()
        EventReporter.report(task)
    }

    /**
     * Reports a live card show or click with a 1-based position and the current filter name. It
     * also notifies the server with the card's click or show callback, matching the event.
     */
    fun reportEvent(item: NorraRiaV2, position: Int, click: Boolean) {
        val message = LiveHomeCardEvent.Message.getAreaReportMessage(
            "subarea_tag", position + 1, item, sortTypeName
        )
        val builder = buildCardEvent(message, click, null, null, item.sessionId)
        reportCardAction(builder, "area")
        LiveApiClient.getInstance().noticeCardCallback(if (click) item.clickCallback else item.showCallback)
    }

    /**
     * Reports a tab or tag click with the parent area, sub-area and clicked name.
     */
    private fun reportAreaClick(eventId: String, name: String) {
        val task = LiveClickEventTask.Builder()
            .setEventId(eventId)
            .setParams(
                ReporterMap()
                    .addParams("area_id", parentAreaId)
                    .addParams("subarea_id", areaId)
                    .addParams("name", name),
                true
            )
            .build()
        EventReporter.report(task)
    }

    /**
     * Chooses the click or show event for a video item and sends it with the item's aid and
     * position.
     */
    private fun reportVideoEvent(item: NorraRiaAreaCategoryList.VideoListBean, position: Int, click: Boolean) {
        val task: LiveHomeCardEvent = if (click) {
            LiveHomeCardEvent.subareaCardClick()
        } else {
            LiveHomeCardEvent.subareaCardShow()
        }
        attachVideoParams(task, item.aid, position).report()
    }

    /**
     * The list value is the index minus one (index 3 is sent as 2). All parameters are URI-encoded
     * into a single string.
     */
    private fun attachVideoParams(task: LiveHomeCardEvent, aid: Long, index: Int): LiveHomeCardEvent {
        val params = ReporterMap().addParams("area_id", parentAreaId)
            .addParams("subarea_id", areaId)
            .addParams("list", index - 1)
            .addParams("aid", aid)
            .addParams("name", sortTypeName)
        task.setEncodedParams(Uri.encode(params.toString()))
        return task
    }

    /**
     * Holds the fragment and forwards a category tag tap to selectCategoryTab.
     */
    private class CategoryTagClickListener(private val config: NorraRiaAreaCategoryTag.CategoryTagsBean,
                                           private val thiz: AreaVideoListFragment) : View.OnClickListener {

        override fun onClick(v: View?) {
            thiz.selectCategoryTab(config)
        }
    }

    /**
     * Holds the fragment and forwards a sort tag tap to selectSortConfig.
     */
    private class SortConfigClickListener(private val config: NorraRiaAreaPage.SortConfig,
                                          private val thiz: AreaVideoListFragment) : View.OnClickListener {

        override fun onClick(v: View?) {
            thiz.selectSortConfig(config)
        }
    }

    private class SubTagClickListener(private val config: NorraRiaAreaPage.SortConfig,
                                      private val thiz: AreaVideoListFragment,
                                      private val subTagGroup: RadioGroup) : View.OnClickListener {

        /**
         * Finds the tapped button among the group's children by id, checks it and applies its
         * config. A view that is not in the group does nothing.
         */
        override fun onClick(view: View) {
            for (index in 0 until subTagGroup.childCount) {
                val selectedView = subTagGroup.getChildAt(index)
                if (view.id == selectedView.id) {
                    (view as RadioButton).isChecked = true
                    thiz.selectSortTag(config)
                    break
                }
            }
        }
    }
}
