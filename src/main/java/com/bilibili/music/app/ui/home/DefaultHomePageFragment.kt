/*
 * Shows the music home page as a refreshable list and implements the view side of
 * MusicHomeContract. A lazily built presenter loads the data and calls back into the show and hide
 * methods, which pass that data to a MusicHomeAdapter. onViewCreated wires up the views, attaches
 * the presenter and subscribes to four settings and network streams whose combined flag updates
 * the adapter header. Block actions are routed by block type to presenter loads. onDestroyView
 * detaches the presenter and drops that subscription, so it must follow onViewCreated.
 */
package com.bilibili.music.app.ui.home

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.NetworkMonitor
import app.player.HomeRepositoryImpl
import app.player.LoadMoreScrollListener
import common.R
import app.player.ThemeUtils
import com.bilibili.music.app.base.cache.DbCacheManager
import com.bilibili.music.app.base.download.RxAudioDownloadManager
import com.bilibili.music.app.base.rx.RxErrorAction
import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.base.statistic.DataStatistics
import com.bilibili.music.app.base.utils.MusicConfig
import app.player.ToastUtils
import com.bilibili.music.app.context.MusicEnvironment
import com.bilibili.music.app.domain.home.bean.HomePage
import com.bilibili.music.app.domain.menus.MenuListPage
import com.bilibili.music.app.domain.song.VideoBean
import com.bilibili.music.app.domain.updetail.SongDetail
import com.bilibili.music.app.ui.detail.LoadingDialog
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource
import rx.Observable
import rx.Subscription
import rx.functions.Func4

class DefaultHomePageFragment : PageRouter(), MusicHomeContract.HomeView {
    /**
     * Requires the parent fragment to be a HomeContainer; the cast fails on first use otherwise.
     */
    private val parent: HomeContainer by lazy { parentFragment as HomeContainer }
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private val adapter: MusicHomeAdapter by lazy { MusicHomeAdapter() }
    private lateinit var leeView: LoadingErrorEmptyView

    /**
     * Built on first access, normally presenter.attach in onViewCreated, with a repository backed
     * by the shared database cache.
     */
    private val presenter: MusicHomePresenter by lazy {
        MusicHomePresenter(
                HomeRepositoryImpl(DbCacheManager.getInstance(MusicEnvironment.instance().dataStore.database)), this@DefaultHomePageFragment)
    }
    /**
     * Created on the first showLoadingDialog and reused after that.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the combined settings subscription so that onDestroyView can cancel it.
     */
    private var subscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_fragment_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        leeView = view.findViewById(R.id.lee)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Pull-to-refresh asks the presenter to refresh; the spinner stops through hideRefreshing
        // or through a showHomePage whose result is not from the cache.
        refreshLayout.setOnRefreshListener {
            presenter.refresh()
        }
        refreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(context, R.color.theme_color_secondary))

        recyclerView.addOnScrollListener(LoadMoreScrollListener(true, null))

        // When the parent reports zero items, the loading/error/empty view is hidden before the
        // presenter starts.
        if (parent.itemCount == 0) {
            leeView.hideAnimated()
        }
        presenter.attach()
        val singlePrefs = MusicConfig.getInstance()
        // Only setting updates keyed vip_center pass, reduced to their boolean value; paidFlow
        // below does the same for paid_songs.
        val vipSingleFlow = singlePrefs.observeVipSettings()
                .filter { it.first == "vip_center" }
                .map { it.second }
        val paidPrefs = MusicConfig.getInstance()
        val paidFlow = paidPrefs.observeVipSettings()
                .filter { it.first == "paid_songs" }
                .map { it.second }
        // combineLatest waits until all four streams have emitted once, then recomputes on every
        // later emission. The flag is true if any value is true, so wifi-only alone being true
        // gives true, and all four false gives false.
        subscription = Observable.combineLatest(
                vipSingleFlow, paidFlow,
                RxAudioDownloadManager.getInstance(context)
                        .observeWifiOnly(), RxAudioDownloadManager.getInstance(context)
                .observeNetworkAvailable(),
                Func4 { single, paid, wifi, available -> single || paid || wifi || available })
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe({ notify -> adapter.updateHeaderChecked(this@DefaultHomePageFragment, notify) }, RxErrorAction.create())
    }

    override fun showRefreshing() {
        refreshLayout.isRefreshing = true
    }

    override fun showHomePage(page: HomePage?, fromCache: Boolean) {
        leeView.hideAnimated()
        // A result with fromCache true leaves the refresh indicator as it is; only a result not
        // from the cache stops it.
        if (!fromCache) {
            refreshLayout.isRefreshing = false
        }
        adapter.setHomePage(page, this)
    }

    override fun showLoadError(toast: Boolean) {
        // When toast is true, a short toast names the missing network if the device is offline;
        // otherwise the error state is shown with a retry that refreshes.
        if (toast) {
            ToastUtils.showShort(context, if (!NetworkMonitor.getInstance().isOnlineNetwork) R.string.music_home_error_no_net else R.string.music_error)
        } else {
            leeView.showError(null) { presenter.refresh() }
        }
    }

    override fun showSongs(songDetails: List<SongDetail>?) {
        adapter.setSongDetails(songDetails)
    }

    override fun playAllSongs(medias: List<MediaSource>?) {
        DataStatistics.getInstance().reportEvent("home_songs_reco_play_all")
        MusicEnvironment.instance().rxPlayer.setPlaylist(medias)
        // The playlist is replaced before the detail route is opened.
        openUrl("bilibili://music/detail/-1")
    }

    override fun showSection(id: Int) {
        // Collapses the section; showSectionMore expands the same section by passing true.
        adapter.setSectionExpanded(id, false)
    }

    override fun showMenus(menus: List<MenuListPage.Menu>?) {
        adapter.setRecommMenus(menus)
    }

    override fun showFavoriteMenus(menus: List<MenuListPage.Menu>?) {
        adapter.setPgcMenus(menus)
    }

    override fun showPlaylists(playlists: List<MenuListPage.Menu>?) {
        adapter.setMissevanMenus(playlists)
    }

    override fun showSongsAt(songDetails: List<SongDetail>?, position: Int) {
        adapter.setCategorySongs(songDetails, position)
    }

    override fun showVideos(videos: List<VideoBean>?) {
        adapter.setRecommVideos(videos)
    }

    override fun showSectionMore(id: Int) {
        adapter.setSectionExpanded(id, true)
    }

    override fun hideRefreshing() {
        refreshLayout.isRefreshing = false
    }


    override fun showLoadingDialog() {
        // The elvis keeps a single dialog instance; the first call needs an attached fragment
        // because of context!!.
        loadingDialog = loadingDialog ?: LoadingDialog(
                context!!).apply {
            setMessage(getString(R.string.music_struggling_loading))
            setCanceledOnTouchOutside(false)
        }
        loadingDialog?.show()
    }

    override fun hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun openPlayer() {
        MusicEnvironment.instance().serviceManager.accountService.login(context, null, -1)
    }

    override fun showFollowResult(success: Boolean, limited: Boolean, followed: Boolean) {
        // limited takes priority over success, and followed picks the message pair. For example,
        // success with followed true shows music_unfollowed, and failure with followed false shows
        // music_follow_fail.
        if (limited) {
            ToastUtils.showShort(context, R.string.music_followed_limited)
        } else if (success) {
            ToastUtils.showShort(context, if (followed) R.string.music_unfollowed else R.string.music_follow_success)
        } else {
            ToastUtils.showShort(context, if (followed) R.string.music_unfollow_fail else R.string.music_follow_fail)

        }
    }

    override fun setFollowed(userId: Long, followed: Boolean) {
        adapter.updateUserFollowState(userId, followed)
    }

    override fun confirmUnfollow(runnable: Runnable?) {
        // Requires an attached context; the click lambda runs the runnable only when it is
        // non-null, then always dismisses the dialog.
        AlertDialog.Builder(context!!)
                .a(R.string.music_unfollow)
                .b(R.string.music_unfollow_confirm)
                .a(R.string.music_yes) { dialog, _ ->
                    if (runnable != null) {
                        runnable.run()
                    }
                    dialog.dismiss()
                }
                .b(R.string.music_no, null)
                .b()
                .show()
    }

    override fun handleAction(block: Int, offset: Int) {
        // bits 8..11 of the block id select the block type
        when (block and 0xF00) {
            256 -> presenter.loadSongs(block)
            512 -> presenter.loadMenus(block)
            768 -> presenter.loadVideos(block)
            1280 -> presenter.loadHotMenus(block)
            1536 -> presenter.loadRecommendMenus(block)
            else ->
                presenter.loadSongsPage(block, offset)
        }
    }

    override fun reloadPage() {
        // 256 is the block type that handleAction routes to loadSongs.
        presenter.playAll(256)
    }

    override fun providePresenter(): MusicHomeContract.Presenter {
        return presenter
    }

    override fun attachPresenter(p: MusicHomeContract.Presenter?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
        // Unsubscribes only a live subscription, after the presenter has been detached.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    companion object
}
