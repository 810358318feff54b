/*
 * A fragment that shows one tab of a home feed as a grid of mixed item types and serves as the
 * view side of a presenter contract. onViewCreated builds the grid, registers a delegate per item
 * class and starts the first load if the page is already visible; otherwise onUserVisibleChanged
 * starts it later, and loadDataOnce ensures only one initial load runs per view lifetime. The
 * presenter reports back through showPage, showItems, release and the follow callbacks, which
 * change the shared dataList and then notify the adapter. A combined Rx stream of a VIP preference
 * and two download flags sets tabsVisible, which getVisibilityFlags exposes and updateTabItems
 * pushes into TAB rows. onDestroyView detaches the presenter, resets the load flags and
 * unsubscribes.
 */
package com.bilibili.music.app.ui.home

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import app.player.R
import app.player.ThemeUtils
import app.player.GridSpacingDecoration
import app.player.HomeSpanSizeLookup
import app.player.HomeAdapter
import app.player.BannerDelegate
import app.player.TabsDelegate
import app.player.EditorSongDelegate
import app.player.HomeUpperAdapter
import app.player.HomeMenuDelegate
import app.player.HomeMenuAdapter
import app.player.HomeSectionAdapter
import app.player.HomeAlbumAdapter
import app.player.AlbumDelegate
import app.player.HomeSwapAdapter
import app.player.HomeVideoAdapter
import app.player.HomeVideoDelegate
import app.player.HomeSongAdapter
import app.player.AdDelegate

import com.bilibili.music.app.base.download.RxAudioDownloadManager
import com.bilibili.music.app.base.rx.RxErrorAction
import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.base.statistic.DataStatistics
import com.bilibili.music.app.base.statistic.HomeFeedManager
import com.bilibili.music.app.base.utils.MusicPreferences
import app.player.ToastUtils
import com.bilibili.music.app.context.MusicContext
import com.bilibili.music.app.domain.home.v2.AdBannerItem
import com.bilibili.music.app.domain.home.v2.AlbumMenuItem
import com.bilibili.music.app.domain.home.v2.BannersItem
import com.bilibili.music.app.domain.home.v2.HomePageV2
import com.bilibili.music.app.domain.home.v2.MenuItem2
import com.bilibili.music.app.domain.home.v2.PlaceholderItem
import com.bilibili.music.app.domain.home.v2.SectionItem
import com.bilibili.music.app.domain.home.v2.SharkItem
import com.bilibili.music.app.domain.home.v2.SongsItem
import com.bilibili.music.app.domain.home.v2.TabItem
import com.bilibili.music.app.domain.home.v2.UserItem
import com.bilibili.music.app.domain.home.v2.VideoItem2
import com.bilibili.music.app.domain.home.v2.ViewItem
import com.bilibili.music.app.ui.detail.LoadingDialog
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource

import rx.Observable
import rx.Subscription
import rx.functions.Func1
import rx.functions.Func3

class DynamicHomePageFragment : PageRouter(), HomeContract.HomeView {
    /**
     * The parent fragment must be a HomeContainer; the cast runs on first use and throws if the
     * parent is missing or of another type.
     */
    private val parent by lazy { parentFragment as HomeContainer }
    /**
     * Belongs to the fragment instance rather than the view, so it keeps its items when the view
     * is destroyed and recreated; onViewCreated and loadDataOnce check it for that case.
     */
    private val dataList by lazy { arrayListOf<ViewItem>() }

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var leeView: LoadingErrorEmptyView
    private lateinit var adapter: HomeAdapter
    private lateinit var presenter: HomePresenter

    private var loadingDialog: LoadingDialog? = null
    private var tabIndex = 0
    private var pageTag = ""
    private var subscription: Subscription? = null
    private var tabsVisible: Boolean = false
    /**
     * Set only while a view exists, so a visibility change that arrives before onViewCreated
     * records the tab but does not load.
     */
    private var viewReady: Boolean = false
    /**
     * Guards loadDataOnce; onDestroyView resets it so a recreated view can load or redraw again.
     */
    private var initialLoadStarted: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.music_fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById<View>(R.id.refresh_layout) as SwipeRefreshLayout
        recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        presenter = HomePresenter(this)

        adapter = HomeAdapter()
        // The lookup supplies both the grid's total span count and each position's span width, and
        // the spacing decoration reads the same lookup.
        val lookup = HomeSpanSizeLookup(adapter)
        val spanCount = lookup.spanCount
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = lookup
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingDecoration(context, lookup))

        leeView = view.findViewById<View>(R.id.lee) as LoadingErrorEmptyView
        // Pull-to-refresh asks the parent for the current tab id and always passes false as the
        // second argument, whereas loadDataOnce passes true only for tab 0.
        refreshLayout.setOnRefreshListener { presenter.loadData(parent.getCurrentTabId(), false) }
        refreshLayout.setColorSchemeColors(ThemeUtils.resolveColor(context, R.color.theme_color_secondary))
        // Set before the visibility check below, so a later onUserVisibleChanged can also trigger
        // the load.
        viewReady = true

        leeView.addStateListener(LoadingErrorListener(leeView))
        adapter.register(BannersItem::class.java, BannerDelegate(this))
        adapter.register(TabItem::class.java, TabsDelegate(this))
        adapter.register(SongsItem::class.java, EditorSongDelegate(this))
        adapter.register(UserItem::class.java, HomeUpperAdapter(this))
        adapter.register(MenuItem2.CompactMenuItem::class.java, HomeMenuDelegate(this))
        adapter.register(MenuItem2.LargeMenuItem::class.java, HomeMenuAdapter(this))
        adapter.register(SectionItem::class.java, HomeSectionAdapter(this))
        adapter.register(AlbumMenuItem.CompactAlbumMenuItem::class.java, HomeAlbumAdapter(this))
        adapter.register(AlbumMenuItem.LargeAlbumMenuItem::class.java, AlbumDelegate(this))
        adapter.register(SharkItem::class.java, HomeSwapAdapter(this))
        adapter.register(VideoItem2.LargeVideoItem::class.java, HomeVideoAdapter(this))
        adapter.register(VideoItem2.CompactVideoItem::class.java, HomeVideoDelegate(this))
        adapter.register(PlaceholderItem::class.java, HomeSongAdapter(this))
        adapter.register(AdBannerItem::class.java, AdDelegate(this))
        recyclerView.adapter = adapter
        // showPage and showItems later change dataList and only call notify methods, never
        // setItems again. When the list was kept from an earlier view, the loading view is hidden
        // at once.
        adapter.setItems(dataList)
        if (dataList.isNotEmpty()) {
            leeView.hideAnimated()
        }
        // If the page is already visible when its view is created, tab id and title are read here;
        // otherwise onUserVisibleChanged reads them when the page becomes visible.
        if (userVisibleHint) {
            tabIndex = parent.getCurrentTabId()
            pageTag = parent.getCurrentTitle()
            loadDataOnce()
        }

        // combineLatest emits only after each of the three sources has emitted once. The
        // preference stream passes only pairs keyed "vip_center" and reduces each to its Boolean,
        // and the combined flag goes to updateTabItems on the main thread.
        subscription = Observable.combineLatest(
            MusicPreferences.getInstance().observeVipSettings()
                        .filter(VipCenterFilter)
                        .map(SecondValueSelector),
            RxAudioDownloadManager.getInstance(context).observeWifiOnly(),
            RxAudioDownloadManager.getInstance(context).observeNetworkAvailable(),
            FlagCombiner)
            .observeOn(RxSchedulers.mainThreadScheduler())
            .subscribe({ notify -> updateTabItems(notify) }, RxErrorAction.create())
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        super.onUserVisibleChanged(visible)
        if (visible) {
            tabIndex = parent.getCurrentTabId()
            pageTag = parent.getCurrentTitle()
            HomeFeedManager.setPageName(pageTag)
        }
        if (visible && viewReady) {
            loadDataOnce()
        }
    }

    /**
     * Runs once per view lifetime. With an empty list it shows the loading state and requests
     * data, passing true as the second argument only when tabIndex is 0; with a retained list it
     * only redraws.
     */
    private fun loadDataOnce() {
        if (!initialLoadStarted) {
            initialLoadStarted = true
            if (dataList.size == 0) {
                leeView.showLoading("")
                presenter.loadData(tabIndex, tabIndex == 0)
            } else {
                adapter.notifyAllChanged()
            }
        }
    }

    /**
     * The flag is stored before any row is notified, so a rebind that calls getVisibilityFlags
     * sees the new value. Only rows whose type is TAB are refreshed.
     */
    private fun updateTabItems(tabsVisible: Boolean) {
        this.tabsVisible = tabsVisible
        for (i in dataList.indices) {
            if (dataList[i].type == HomePageV2.Type.TAB) {
                adapter.notifyItemChanged(i)
            }
        }
    }

    override fun showHeader(module: SectionItem) {
        presenter.loadSection(module.id)
    }

    override fun refresh() {
        if (loadingDialog == null) {
            // The dialog is built once and reused by later calls; context!! throws if the fragment
            // is no longer attached.
            loadingDialog = LoadingDialog(context!!).apply {
                setMessage(getString(R.string.music_struggling_loading))
                setCanceledOnTouchOutside(false)
            }
        }
        loadingDialog?.apply { show() }
    }

    override fun hideLoading() {
        loadingDialog?.apply { dismiss() }
    }

    override fun showMediaSources(sourceList: List<MediaSource>) {
        DataStatistics.getInstance().reportEvent("home_songs_reco_play_all")
        MusicContext.ensureTracker().rxPlayer.playList(sourceList, -1)
        openUrl("bilibili://music/detail/-1")
    }

    /**
     * Three flags in a fixed order; only the first changes, following the combined VIP and
     * download stream.
     */
    override fun getVisibilityFlags(): BooleanArray {
        return booleanArrayOf(tabsVisible, false, false)
    }
    /**
     * Replaces the whole list rather than merging. HomeFeedManager is enabled only when update is
     * false, and exposed modules are cleared on every call.
     */
    override fun showPage(update: Boolean, it: List<ViewItem>) {
        leeView.hideAnimated()
        HomeFeedManager.setEnabled(!update)
        HomeFeedManager.clearExposedModules()
        refreshLayout.setRefreshing(false)
        dataList.clear()
        dataList.addAll(it)
        adapter.notifyAllChanged()
    }

    override fun showBanner(swapModule: SharkItem) {
        // indexOf compares by equals and returns -1 when the module is not in the list.
        adapter.notifyItemChanged(dataList.indexOf(swapModule))
        presenter.loadShark(swapModule)
    }

    override fun removeItem(module: SharkItem) {
        val index = dataList.indexOf(module)
        // The item stays in the list; only its shark flag is cleared and its row redrawn.
        module.shark = false
        adapter.notifyItemChanged(index)
    }

    /**
     * Each item whose id matches swapModule and whose type matches the head of newModules is
     * replaced by that head, which is then removed from newModules, so the caller's list is
     * consumed. Example: list [A, S1, S2, B] where S1 and S2 match and newModules holds [N1, N2];
     * positions 1 and 2 become N1 and N2, with begin 1 and count 2.
     */
    override fun showItems(newModules: ArrayList<ViewItem>, swapModule: SharkItem) {
        val remove = arrayListOf<ViewItem>()
        var begin = -1
        var count = 0
        for (i in dataList.indices) {
            val item = dataList[i]
            if (item.id == swapModule.id && newModules.size > 0 &&  item.type == newModules[0].type) {
                if (begin == -1) {
                    begin = i
                }
                if (newModules.size > 0) {
                    dataList[i] = newModules.removeAt(0)
                    count++
                } else {
                    remove.add(item)
                }
            }
        }
        // The range starts at the first replaced position and covers count rows. With no match,
        // begin stays -1 and count stays 0.
        adapter.notifyItemRangeChanged(begin, count)
        if (remove.size > 0) {
            for (removed in remove) {
                val pos = dataList.indexOf(removed)
                if (dataList.remove(removed)) {
                    adapter.notifyItemRemoved(pos)
                }
            }
        }
    }

    /**
     * A logged-out user is sent to login first. If value is true, the user is already followed and
     * unfollowing requires confirmation; if false, the follow request is sent at once.
     */
    override fun updateItem(module: UserItem, id: Long, value: Boolean) {
        if (!MusicContext.ensureTracker().createRouter().accountService.isLogin()) {
            MusicContext.ensureTracker().createRouter().accountService.startLogin(context, null, -1)
        } else if (value) {
            AlertDialog.Builder(context!!)
                .setTitle(R.string.music_unfollow)
                .setMessage(R.string.music_unfollow_confirm)
                .setPositiveButton(R.string.music_yes) { dialog, _ ->
                    presenter.followUser(module, id, false)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.music_no, null)
                .create()
                       .show()
        } else {
            presenter.followUser(module, id, true)
        }
    }

    override fun updateItemState(module: UserItem, success: Boolean, limit: Boolean, value: Boolean) {
        // The limit case is checked first, so it wins even when success is also true. Only on
        // success is the followed state stored and the row redrawn with a payload.
        if(limit) {
            ToastUtils.showShort(context, R.string.music_followed_limited)
        } else if(success) {
            ToastUtils.showShort(context, if(value) R.string.music_follow_success else R.string.music_unfollowed)
            module.user.followed = value
            adapter.notifyItemChangedWithPayload(dataList.indexOf(module), module.user.followed)
        } else {
            ToastUtils.showShort(context, if(value) R.string.music_follow_fail else R.string.music_unfollow_fail)
        }
    }

    override fun setPresenter(presenter: HomeContract.Presenter?) {
    }

    /**
     * Error path: existing items stay on screen; with no items, an error view appears whose retry
     * reloads the current tab. Example: tab 0 with items shows the no-network toast, and tab 0
     * with no items shows the general error toast.
     */
    override fun release() {
        refreshLayout.setRefreshing(false)
        if (dataList.size != 0) {
            leeView.hideAnimated()
        } else {
            leeView.showError(null, Runnable {
                presenter.loadData(tabIndex, false)
            })
        }
        // Any tab other than 0 always shows the timeout message, whether or not items exist.
        if(tabIndex == 0) {
            ToastUtils.showShort(context, if (dataList.size != 0) R.string.music_home_error_no_net else R.string.music_error)
        } else {
            ToastUtils.showShort(context, R.string.music_error_timeout)
        }
    }

    /**
     * Records the loading view's state in its tag: "page_error" on error, "page_rendered" on
     * empty, hide or custom. onLoading leaves the tag unchanged.
     */
    private class LoadingErrorListener constructor(private val view: LoadingErrorEmptyView) : LoadingErrorEmptyView.StateListener {

        override fun onLoading() {

        }

        override fun onError() {
            view.tag = "page_error"
        }

        override fun onEmpty() {
            view.tag = "page_rendered"
        }

        override fun onHide() {
            view.tag = "page_rendered"
        }

        override fun onCustom() {
            view.tag = "page_rendered"
        }
    }

    /**
     * dataList is kept, so when a new view is created it can show those items again without a new
     * request.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
        viewReady = false
        initialLoadStarted = false
        if(subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * Drops every preference change except the one keyed "vip_center", so other settings never
     * reach the combined stream.
     */
    private object VipCenterFilter : Func1<Pair<String, Boolean>, Boolean> {
        override fun call(pair: Pair<String, Boolean>): Boolean {
            return "vip_center" == pair.first
        }
    }

    /**
     * Reduces each remaining pair to its Boolean, which becomes the first argument of
     * FlagCombiner.
     */
    private object SecondValueSelector : Func1<Pair<String, Boolean>, Boolean> {
        override fun call(pair: Pair<String, Boolean>): Boolean {
            return pair.second
        }
    }

    // False only when the VIP setting is on and both download flags are off.
    private object FlagCombiner : Func3<Boolean, Boolean, Boolean, Boolean> {
        override fun call(vipSettings: Boolean, wifiOnly: Boolean, networkAvailable: Boolean): Boolean {
            // When the VIP setting is off, the download flags are ignored: (false, false, false)
            // yields true.
            return if (vipSettings) wifiOnly || networkAvailable else true
        }
    }
}
