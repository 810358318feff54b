/*
 * Drives a collapsible playlist panel on the play page. It asks ListPresenter for pages of media,
 * shows them in a two-column grid and pushes each loaded page through playlistSubject to the bound
 * MultiTypePlayer, so the grid and the player queue grow together. Playlist metadata arrives in
 * onInfoLoaded and is kept in basicInfoSubject, which feeds the header texts, the bottom bar and
 * the like, favorite and share actions sent to ActionPresenter. Player events flow back the other
 * way: they update currentMedia, highlight and expand adapter rows, ask for the next page near the
 * queue's end and report play statistics. The panel is built from the launch bundle, then given
 * views by attachViews and a player by bindPlayer, and finally torn down by release.
 */
package com.bilibili.multitypeplayer.ui.playpage.playlist

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import app.player.FavoriteDialogFragment
import app.player.LoadMoreScrollListener3 as LoadMoreScrollListener
import app.player.MusicRouter
import app.player.NetworkMonitor
import app.player.PlaylistBottomBar
import app.R
import app.player.ToastHelper

import com.bilibili.api.BiliApiException
import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintProgressDialog
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist.Info
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra as Page
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeThumbUp
import com.bilibili.multitypeplayer.player.BooleanExtras
import com.bilibili.multitypeplayer.player.MultiTypePlayer
import com.bilibili.multitypeplayer.ui.playpage.MultiTypePlayerActivity
import com.bilibili.multitypeplayer.ui.playpage.PlaypageContract
import com.bilibili.multitypeplayer.utils.AudioFlags
import com.bilibili.multitypeplayer.utils.MediaObserverManager
import com.bilibili.multitypeplayer.utils.MultitypeViewHelper
import com.bilibili.multitypeplayer.utils.PlayPageSession
import com.bilibili.multitypeplayer.utils.PlaylistReporter
import com.bilibili.multitypeplayer.utils.ShareHelper
import com.bilibili.multitypeplayer.utils.UgcStatsUpdater
import com.bilibili.music.app.base.LifecyclePresenter
import com.bilibili.music.app.base.rx.RxErrorAction
import app.player.DensityUtils
import app.player.ToastUtils
import com.bilibili.music.app.ui.menus.MenuDetailSheet
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView
import tv.danmaku.bili.ui.video.helper.CountFormatter

import java.util.ArrayList

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

class PlaylistPanel : View.OnClickListener, LoadMoreScrollListener.LoadMoreCallback, LoadMoreScrollListener.PreloadCallback, PlaypageContract.ActionView, PlaypageContract.PlaylistView, PlaylistAdapter.CurrentMediaProvider, PlaylistItemListener, MediaObserverManager.MediaObserver, ShareHelper.ShareCallback {

    /**
     * Duration in milliseconds shared by the slide-down animation in showPanel and the slide-up
     * animation in hidePanel.
     */
    private val animDuration = 200
    private val activity: MultiTypePlayerActivity
    /**
     * Read from the "playsetId" bundle key, or 0 when the key is missing. It is passed to
     * ListPresenter, to PlayPageSession (truncated to Int) and to reportMedia.
     */
    private val playsetId: Long
    /**
     * Holds the five subscriptions made in bindPlayer until release clears them.
     */
    private val subscriptions: CompositeSubscription

    private val listPresenter: ListPresenter
    /**
     * A BehaviorSubject replays its latest LoadState, so a player bound after the first page
     * loaded still receives that page. observePlaylist also exposes this subject to outside
     * callers.
     */
    private val playlistSubject = BehaviorSubject.create<LoadState>()
    /**
     * The current value of this subject is the only source for getBasicInfo. It stays null until
     * onInfoLoaded runs.
     */
    private val basicInfoSubject = BehaviorSubject.create<Info>()
    /**
     * Created on first use. attachViews calls attach on it, so it exists before any like, favorite
     * or report action.
     */
    private val actionPresenter: ActionPresenter by lazy { ActionPresenter(this) }

    /**
     * Media id and page id to start playback at, taken from the bundle. applyPlaylistToPlayer uses
     * both once and then resets both to 0.
     */
    private var initialAvid: Long = 0
    private var initialCid: Long = 0
    private var container: ViewGroup? = null
    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: LoadingErrorEmptyView? = null
    private var loadingDialog: TintProgressDialog? = null
    private var foldArrow: ImageView? = null
    private var foldClickLayer: View? = null
    private var infoView: TextView? = null
    private var titleView: TextView? = null
    private var authorView: TextView? = null
    private var playingIndexView: TextView? = null
    /**
     * onScrolled sets this to true when the user picks an item. The stat subscription reads it and
     * clears it after every change of current media, so only the change the user caused is
     * reported as chosen.
     */
    private var userSelected: Boolean = false
    private var player: MultiTypePlayer? = null
    /**
     * Holds the value returned by clone() on the player's current media. MediaUpdateSubscriber
     * sets it, and onSortChanged sets it to null so the next update counts as a fresh one.
     */
    private var currentMedia: MultitypeMedia? = null
    private var adapter: PlaylistAdapter? = null
    /**
     * Stored by showPanel, but only posted when showPanel is called while the container is already
     * shown.
     */
    private var pendingCallback: Runnable? = null
    /**
     * The most recent page-insert task from onItemLayout. It is kept so a newer layout callback
     * can cancel the older one before posting its own, and so release can remove it.
     */
    private var scrollTask: Runnable? = null
    private var highlightTask: Runnable? = null
    private var progressTracker: PlayPageSession? = null
    private var shareHelper: ShareHelper? = null
    private var bottomBar: PlaylistBottomBar? = null
    /**
     * True only when the panel was opened with a nonzero avid. scrollToInitialMedia clears it the
     * first time it scrolls, so the auto-scroll happens once.
     */
    private var scrollToCurrent: Boolean = false
    /**
     * descending is the sort order currently applied. requestedDescending is set by
     * onLoadingChanged before the presenter re-sorts. onSortChanged acts only when the two differ.
     */
    private var descending: Boolean = false
    private var requestedDescending: Boolean = false
    /**
     * Grows with each removal. sendRemovedIdsResult sends the whole list every time, not only the
     * newest id.
     */
    private val removedIds = ArrayList<Long>()

    /**
     * When isRefresh is true, the player's whole queue is replaced. Otherwise isAppendEnd chooses
     * between inserting at the end of the queue (true) and at index 0 (false).
     */
    class LoadState(val isRefresh: Boolean, val isAppendEnd: Boolean, val datas: List<MultitypeMedia>)

    /**
     * Registers with MediaObserverManager right away, so release must be called to unregister.
     * Missing bundle keys read as 0.
     */
    constructor(playsetBundle: Bundle, activity: MultiTypePlayerActivity) {
        this.activity = activity
        this.subscriptions = CompositeSubscription()
        MediaObserverManager.INSTANCE.registerObserver(this)
        this.initialAvid = playsetBundle.getLong("avid", 0L)
        this.initialCid = playsetBundle.getLong("cid", 0L)
        this.playsetId = playsetBundle.getLong("playsetId", 0L)
        this.listPresenter = ListPresenter(this, this.playsetId)
        this.scrollToCurrent = this.initialAvid != 0L
    }

    /**
     * A tap on the fold layer shows the panel when the container is missing or hidden, and hides
     * it otherwise. A tap on the author view does nothing until info has loaded; after that it
     * opens the author's space, using mid 0 and an empty name when info has no upper.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.fold_click_layer) {
            val ctrl = this.container
            if (ctrl == null || !ctrl.isShown) {
                this.showPanel(null)
            } else {
                this.hidePanel()
            }
        } else if (v != null && v.id == R.id.playlist_author_view) {
            val baseInfo = this.getBasicInfo()
            if (baseInfo != null) {
                val container = this.rootView
                val context = container?.context
                val mid = baseInfo.upper?.mid ?: 0L
                val name = baseInfo.upper?.name ?: ""
                MusicRouter.openAuthorSpace(context, mid, name)
                PlaylistReporter.reportPlaylistBarClick()
            }
        }
    }

    /**
     * Must run before bindPlayer uses the views and before any load result arrives, because every
     * view reference and the adapter's RecyclerView are found here. setStartMediaId is called
     * before reload so that the first request carries the initial avid.
     */
    fun attachViews(parent: ViewGroup, container: ViewGroup) {
        this.rootView = parent
        this.container = container
        this.listPresenter.attach()
        this.actionPresenter.attach()
        this.loadingView = this.container?.findViewById<LoadingErrorEmptyView>(R.id.playlist_loading_view)
        this.recyclerView = this.container?.findViewById<RecyclerView>(R.id.playlist_recyclerview)
        // Two spans per row. A cell with span size 2 fills a whole row and a cell with span size 1
        // fills half a row. Until an adapter exists, every position is treated as full width.
        val layoutManager = GridLayoutManager(this.rootView?.context, 2)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adp = adapter
                return if (adp != null) adp.getSpanSize(position) else 2
            }
        })
        this.recyclerView?.setLayoutManager(layoutManager)
        // Adds spacing only to half-width cells. See ItemSpacingDecoration for the margin
        // arithmetic.
        this.recyclerView?.addItemDecoration(ItemSpacingDecoration())
        this.bottomBar = PlaylistBottomBar.create(this.container, this.activity, this)
        this.foldArrow = this.rootView?.findViewById<ImageView>(R.id.playlist_fold_arrow)
        this.foldClickLayer = this.rootView?.findViewById<View>(R.id.fold_click_layer)
        this.infoView = this.rootView?.findViewById<TextView>(R.id.playlist_info_view)
        this.titleView = this.rootView?.findViewById<TextView>(R.id.playlist_title_view)
        this.authorView = this.rootView?.findViewById<TextView>(R.id.playlist_author_view)
        this.playingIndexView = this.rootView?.findViewById<TextView>(R.id.playlist_playing_index)
        this.foldClickLayer?.setOnClickListener(this)
        this.authorView?.setOnClickListener(this)
        this.clearLoadingState()
        this.listPresenter.setStartMediaId(this.initialAvid)
        this.listPresenter.reload()
    }

    /**
     * Every stream is observed on the main thread, because each handler touches views or the
     * adapter. The PlayPageSession tracker is created only after a player has been stored.
     */
    fun bindPlayer(player: MultiTypePlayer) {
        this.player = player
        player.let { ctrl ->
            val playlistSub = this.playlistSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<LoadState> { data ->
                        if (data.isRefresh) {
                            // A refresh hands the whole list to the player, which may start at the
                            // initial media (see applyPlaylistToPlayer).
                            applyPlaylistToPlayer(data.datas)
                        } else {
                            // For an append, the insert index is the current queue size. For
                            // example, with 20 queued items a page of 10 goes in at index 20. A
                            // prepend goes in at index 0.
                            ctrl.insertAll(if (data.isAppendEnd) ctrl.size() else 0, data.datas)
                        }
                    }, RxErrorAction.create())
            val infoSub = this.basicInfoSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<Info> { refreshInfo() }, RxErrorAction.create())
            val updateSub = ctrl.observeCurrent()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MediaUpdateSubscriber(ctrl, this, player))
            // Copies the old and current page indices from the player's change onto currentMedia,
            // then has the adapter expand that media. When currentMedia is null the copies are
            // skipped and notifyMediaChanged ignores the null.
            val pageSub = ctrl.observeChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<MultitypeMedia> { media ->
                        with(this.currentMedia) {
                            this?.oldPage = media.oldPage
                            this?.currentPage = media.currentPage
                            notifyMediaChanged(this)
                        }
                    })
            // Reports each new current media unless AudioFlags marks its attr. The report receives
            // the negation of userSelected, and the flag is then cleared for the next change.
            val statSub = ctrl.observeCurrent()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<MultitypeMedia> { media ->
                        if (!AudioFlags.hasEnabledFlag(media.attr)) {
                            reportMediaStat(!userSelected, media)
                        }
                        setUserSelected(false)
                    })
            this.subscriptions.addAll(playlistSub, infoSub, updateSub, pageSub, statSub)
        }

        val boundPlayer = this.player
        if (boundPlayer != null) {
            // The playset id is narrowed to Int here. Ids larger than Int.MAX_VALUE would wrap
            // around.
            val tracker = PlayPageSession(this.playsetId.toInt())
            tracker.bindPlayer(boundPlayer)
            this.progressTracker = tracker
        }
    }

    private fun setUserSelected(selected: Boolean) {
        this.userSelected = selected
    }

    /**
     * Creates the adapter only once. It attaches the adapter, animator and load-more listener only
     * while the RecyclerView has no adapter, so the scroll listener is added a single time. Before
     * attachViews has run, recyclerView is null and only the adapter is created.
     */
    private fun ensureAdapter() {
        if (this.adapter == null) {
            this.adapter = PlaylistAdapter(this)
            this.adapter?.setListener(this)
        }
        if (this.recyclerView?.adapter == null) {
            this.recyclerView?.setAdapter(this.adapter)
            this.recyclerView?.setVisibility(View.VISIBLE)
            this.recyclerView?.setItemAnimator(DefaultItemAnimator())
            this.recyclerView?.addOnScrollListener(LoadMoreScrollListener(true, this, this))
        }
    }

    /**
     * Replaces every row in the adapter.
     */
    private fun setAdapterData(datas: List<MultitypeMedia>) {
        this.ensureAdapter()
        this.adapter?.setMedias(datas)
    }

    /**
     * Adds rows rather than replacing them. append set to true adds at the end and false adds at
     * the front.
     */
    private fun replaceAdapterData(datas: List<MultitypeMedia>, append: Boolean) {
        this.ensureAdapter()
        this.adapter?.addMedias(datas, append)
    }

    /**
     * With no previous media, the new one is only refreshed. Otherwise the adapter moves the
     * current-media state from old to new.
     */
    private fun updateAdapterMedia(old: MultitypeMedia?, new: MultitypeMedia) {
        if (old == null) {
            this.adapter?.refreshMedia(new)
        } else {
            this.adapter?.switchMedia(new, old)
        }
    }

    /**
     * Expands the given media's row using its oldPage value. A null media is ignored.
     */
    private fun notifyMediaChanged(media: MultitypeMedia?) {
        if (media != null) {
            this.adapter?.expandMedia(media, media.oldPage)
        }
    }

    /**
     * Runs only once, for the first current media whose oldPage is 0, and only while
     * scrollToCurrent is set. The outer post waits for the adapter to lay out the new rows. The
     * scroll itself happens only when the presenter reports jumped. For example, media at adapter
     * index 5 scrolls to index 4 with offset 0, and index 0 stays at 0. If there is no adapter,
     * the index used is 0.
     */
    private fun scrollToInitialMedia(current: MultitypeMedia) {
        if (current.oldPage == 0 && this.scrollToCurrent) {
            this.scrollToCurrent = false
            this.recyclerView?.post(object : Runnable {
                override fun run() {
                    val pos = adapter?.indexOfMedia(current) ?: 0
                    if (listPresenter.jumped) {
                        val rv = recyclerView
                        // keep the item above the initial media visible
                        rv?.post(Runnable {
                            (recyclerView!!.layoutManager as GridLayoutManager).scrollToPositionWithOffset(Math.max(0, pos - 1), 0)
                        })
                    }
                }
            })
        }
    }

    /**
     * A non-null callback replaces any stored one, and a null callback keeps the earlier one. A
     * hidden container starts one root height above its place, with translationY equal to minus
     * the root height, and slides to 0 over animDuration. When the animation ends, the translation
     * is pinned to 0, the arrow is selected and the list is made visible.
     */
    fun showPanel(callback: Runnable?) {
        if (callback != null) {
            this.pendingCallback = callback
        }
        val container = this.container
        if (container != null && !container.isShown) {
            container.setTranslationY(-(this.rootView?.height ?: 0).toFloat())
            container.setVisibility(View.VISIBLE)
            container.animate()
                    .translationY(0.0f)
                    .setDuration(this.animDuration.toLong())
                    .setInterpolator(AccelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            container.setTranslationY(0.0f)
                            setArrowSelected(true)
                            recyclerView?.setVisibility(View.VISIBLE)
                        }
                    }).start()
        } else if (this.pendingCallback != null) {
            this.recyclerView?.post(this.pendingCallback)
        }
    }

    /**
     * The arrow is deselected right away, before the animation runs. The container, list and
     * loading view become GONE only when the slide-up ends. showPanel later makes the container
     * and list visible again, but not the loading view.
     */
    private fun hidePanel() {
        this.setArrowSelected(false)
        this.container?.animate()
                ?.translationY(-(this.rootView?.height ?: 0).toFloat())
                ?.setDuration(this.animDuration.toLong())
                ?.setInterpolator(AccelerateInterpolator())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        container?.setVisibility(View.GONE)
                        recyclerView?.setVisibility(View.GONE)
                        loadingView?.setVisibility(View.GONE)
                    }
                })?.start()
    }

    /**
     * Puts the loading view into its loading state. attachViews calls this before the first
     * reload.
     */
    private fun clearLoadingState() {
        this.loadingView?.showLoading(null)
    }

    /**
     * Hides the loading view once a page has loaded.
     */
    private fun showLoadingState() {
        this.loadingView?.hide()
    }

    /**
     * Shows the empty state of the loading view on a load error.
     */
    private fun showErrorState() {
        this.loadingView?.showEmpty(null)
    }

    /**
     * Shows the error state with a retry action that calls reload on the presenter again.
     */
    private fun showRetryState() {
        this.loadingView?.showError(null, object : Runnable {
            override fun run() {
                listPresenter.reload()
            }
        })
    }

    /**
     * Changes the arrow's selected state only when it differs from the requested one, and does
     * nothing before the arrow view is found.
     */
    private fun setArrowSelected(selected: Boolean) {
        if (selected && this.foldArrow != null && !foldArrow!!.isSelected) {
            this.foldArrow?.setSelected(true)
        } else if (!selected && this.foldArrow != null && foldArrow!!.isSelected) {
            this.foldArrow?.setSelected(false)
        }
    }

    /**
     * The page is copied into a new list, which both the adapter and the player refresh share. The
     * adapter is filled before the player gets the refresh. If the presenter did not jump and has
     * an earlier page, that page is requested 100 ms later. The start media id is then reset to 0
     * because the first load has used it.
     */
    override fun onPlaylistLoaded(pagePlaylist: List<MultitypeMedia>) {
        val media = ArrayList<MultitypeMedia>()
        media.addAll(pagePlaylist)
        this.setAdapterData(media)
        this.playlistSubject.onNext(LoadState(true, false, media))
        this.activity.markPageLoadSuccess(this.loadingView)
        this.showLoadingState()
        if (!this.listPresenter.jumped && this.listPresenter.hasPreviousPage) {
            this.rootView?.postDelayed(object : Runnable {
                override fun run() {
                    listPresenter.loadPreviousPage()
                }
            }, 100L)
        }
        this.listPresenter.setStartMediaId(0L)
    }

    /**
     * Drops items already in the player's queue, as compared by removeAll's equality. This keeps
     * the adapter and the player from receiving the same media twice. With no player bound,
     * nothing is filtered.
     */
    override fun onPlaylistAppended(pagePlaylist: List<MultitypeMedia>) {
        val media = ArrayList<MultitypeMedia>()
        media.addAll(pagePlaylist)
        this.player?.let { ctrl ->
            media.removeAll(ctrl.getItems())
        }
        this.replaceAdapterData(media, true)
        this.playlistSubject.onNext(LoadState(false, true, media))
    }

    /**
     * Same filtering as onPlaylistAppended, but rows go to the front of the adapter and to index 0
     * of the player queue.
     */
    override fun onPlaylistPrepended(pagePlaylist: List<MultitypeMedia>) {
        val media = ArrayList<MultitypeMedia>()
        media.addAll(pagePlaylist)
        this.player?.let { ctrl ->
            media.removeAll(ctrl.getItems())
        }
        this.replaceAdapterData(media, false)
        this.playlistSubject.onNext(LoadState(false, false, media))
    }

    /**
     * Selects the first media whose id equals initialAvid. Within it, the last page whose id
     * equals initialCid wins, because forEach keeps overwriting startPage. If nothing matches,
     * both indices stay 0. For example, ids [11, 12, 13] with initialAvid 12, and pages [a, b] of
     * 12 with initialCid b, give setItemsRange(datas, 1, 1).
     */
    private fun applyPlaylistToPlayer(datas: List<MultitypeMedia>) {
        if (this.initialAvid != 0L) {
            var selectIdx = 0
            var startPage = 0
            datas.indices
                    .firstOrNull { datas[it].id == this.initialAvid }
                    ?.let { index ->
                        selectIdx = index
                        datas[index].pages.indices
                                .forEach { pageIdx ->
                                    if (datas[index].pages[pageIdx].id == this.initialCid) {
                                        startPage = pageIdx
                                    }
                                }
                    }
            this.player?.let { ctrl ->
                ctrl.setItemsRange(datas, selectIdx, startPage)
            }
            // Zeroes initialCid first and then copies that 0 into initialAvid, so both are 0 and
            // later refreshes take the setItems branch.
            this.initialCid = 0L
            this.initialAvid = this.initialCid
        } else {
            this.player?.let { ctrl ->
                ctrl.setItems(datas)
            }
        }
    }

    /**
     * Pushing into the subject makes infoSub call refreshInfo on the main thread, but only after
     * bindPlayer has subscribed. The bottom bar and the activity are updated directly.
     */
    override fun onInfoLoaded(basicInfo: Info) {
        this.basicInfoSubject.onNext(basicInfo)
        this.bottomBar?.bind(basicInfo, this.recyclerView)
        this.activity.showBasicInfo(basicInfo)
    }

    /**
     * Relies on rootView being set whenever authorView exists, since both come from attachViews.
     * The author line combines the uploader name (empty when missing) with the formatted play
     * count.
     */
    private fun refreshInfo() {
        val info = this.getBasicInfo()
        if (info != null) {
            this.titleView?.setText(info.title)
            this.authorView?.let { view ->
                val context = this.rootView!!.context
                val authorName = info.upper?.name ?: ""
                val formattedCount = CountFormatter.formatCount(info.socializeInfo.play)
                view.setText(context.getString(R.string.music_multitype_playlist_info, authorName, formattedCount))
            }
        }
        this.refreshPlayingIndex()
    }

    /**
     * The position is the presenter's index of the current media plus 1, which turns it into a
     * 1-based number. With no current media, id 0 is looked up. The count is mediaCount, or 0
     * before info arrives. When the container or its context is missing, the text is set to null.
     */
    private fun refreshPlayingIndex() {
        this.playingIndexView?.let { tv ->
            var index: String? = null
            this.container?.let { ctrl ->
                ctrl.context?.let { context ->
                    val currentId = if (this.player != null && this.player?.getCurrent() != null) {
                        this.player?.getCurrent()!!.id
                    } else {
                        0L
                    }
                    val position = this.listPresenter.indexOfMedia(currentId) + 1
                    val count = this.getBasicInfo()?.mediaCount ?: 0
                    index = context.getString(R.string.music_playlist_playing_index, position, count)
                }
            }
            tv.setText(index)
        }
    }

    override fun onLoadError() {
        this.showErrorState()
    }

    /**
     * Returns the latest info pushed by onInfoLoaded, or null before that.
     */
    fun getBasicInfo(): Info? {
        return this.basicInfoSubject.value
    }

    /**
     * The retry view appears only for retryable failures, but the activity is told about the
     * failure in both cases.
     */
    override fun onLoadFailed(retryable: Boolean) {
        if (retryable) {
            this.showRetryState()
        }
        this.activity.markPageloadFail(this.loadingView)
    }

    /**
     * Does nothing unless a sort was requested through onLoadingChanged. It shows a toast for the
     * new order, rebinds the bar, clears currentMedia, replaces the rows and scrolls to the top.
     * It then destroys the player before pushing a refresh LoadState. For a refresh, isAppendEnd
     * is ignored by the player subscription.
     */
    override fun onSortChanged(datas: List<MultitypeMedia>) {
        if (this.requestedDescending != this.descending) {
            this.descending = this.requestedDescending
            ToastUtils.showShort(this.activity, this.activity.getString(if (this.descending) R.string.music_playlist_desc_play else R.string.music_playlist_asc_play))
            this.bottomBar?.bindSortOrder()
            this.currentMedia = null
            this.setAdapterData(ArrayList(datas))
            this.recyclerView?.post(object : Runnable {
                override fun run() {
                    recyclerView!!.scrollToPosition(0)
                }
            })
            this.player?.onDestroy()
            this.playlistSubject.onNext(LoadState(true, true, ArrayList(datas)))
        }
    }

    override fun resetBottomBar() {
        this.bottomBar?.bindSortOrder()
    }

    override fun setPresenter(presenter: LifecyclePresenter?) {
    }

    /**
     * Returns the applied sort order flag.
     */
    override fun isReady(): Boolean {
        return this.descending
    }

    /**
     * Load-more callback that maps to the presenter's next page.
     */
    override fun loadMore() {
        this.listPresenter.loadNextPage()
    }

    override fun hasMore(): Boolean {
        return this.listPresenter.hasNextPage
    }

    /**
     * This and isPreloading return the same presenter flag, so a load in either direction reports
     * both as busy.
     */
    override fun isLoading(): Boolean {
        return this.listPresenter.isLoading
    }

    /**
     * Preload callback that maps to the presenter's previous page.
     */
    override fun canPreload(): Boolean {
        return this.listPresenter.hasPreviousPage
    }

    override fun preload() {
        this.listPresenter.loadPreviousPage()
    }

    override fun isPreloading(): Boolean {
        return this.listPresenter.isLoading
    }

    /**
     * On success, the local like state is flipped, a toast matching the new state is shown and the
     * change is reported. On failure, a BiliApiException supplies its own message, and any other
     * error uses the network-unavailable string. The bottom bar is rebound in both cases. Nothing
     * happens before info has loaded.
     */
    override fun onThumbUpResult(up: MultitypeThumbUp?, throwable: Throwable?) {
        val info = this.getBasicInfo()
        if (info != null) {
            if (up != null) {
                if (info.isLike) {
                    info.downLike()
                } else {
                    info.upLike()
                }
                val setLike = this.rootView?.context?.getString(R.string.music_play_list_like_success)
                val cancelLike = this.rootView?.context?.getString(R.string.music_play_list_cancel_like_success)
                ToastHelper.showShort(this.rootView?.context, if (info.isLike) setLike else cancelLike)
                PlaylistReporter.reportPlaylistBarStatus(info.isLike)
            } else if (throwable != null) {
                val errStr = if (throwable is BiliApiException) throwable.message.toString() else this.rootView?.context?.getString(R.string.music_network_unavailable)
                ToastHelper.showShort(this.rootView?.context, errStr)
            }
            this.bottomBar?.bindLike(info)
        }
    }

    /**
     * Returns early when there is no adapter, no items or no matching media row. On success the
     * like state is flipped and a toast matches the new state. On failure the toast wording
     * follows the unchanged state. Other observers then get event 1 with the id and like state,
     * and the row is redrawn.
     */
    override fun onMediaLikeResult(mediaId: Long, success: Boolean) {
        val adp = this.adapter ?: return
        val items = adp.getItems() ?: return
        val target = items.firstOrNull { item -> item is MultitypeMedia && item.id == mediaId } as? MultitypeMedia
                ?: return
        if (success) {
            if (target.isLike) {
                target.downLike()
            } else {
                target.upLike()
            }
            val likeMsg = if (target.isLike) "点赞成功!" else "取消点赞!"
            ToastHelper.showShort(this.activity, likeMsg)
        } else {
            val failMsg = if (target.isLike) "取消点赞失败" else "点赞失败"
            ToastHelper.showShort(this.rootView?.context, failMsg)
        }
        MediaObserverManager.INSTANCE.notifyObservers(this@PlaylistPanel, 1, target.id,
                target.isLike, false)
        val socialize = target.socializeInfo
        UgcStatsUpdater.updateUgcStatsFromInfo(this.activity, socialize, target.upper?.name)

        this.adapter?.updateMediaItem(target, 0)
    }

    /**
     * Event 1 sets the like state from the first boolean in controllerData. It changes the state
     * only when it differs, so a repeated event has no effect. Event 2 sets the uploader's
     * followed flag. Other events and ids not in the adapter are ignored.
     */
    override fun onChange(event: Int, mediaId: Long, vararg controllerData: Any) {
        val target: MultitypeMedia?
        val followed: Boolean
        when (event) {
            1 -> {
                target = this.findMediaById(mediaId)
                if (target != null) {
                    followed = BooleanExtras.getBooleanExtra(0, *controllerData)
                    if (followed && !target.isLike) {
                        target.upLike()
                    } else if (!followed && target.isLike) {
                        target.downLike()
                    }
                    this.adapter?.updateMediaItem(target, 0)
                }
            }
            2 -> {
                target = this.findMediaById(mediaId)
                if (target != null) {
                    followed = BooleanExtras.getBooleanExtra(0, *controllerData)
                    target.upper?.setFollowed(followed)
                    this.adapter?.updateMediaItem(target, 0)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Linear scan over the adapter rows. The type check skips page rows. Returns null when there
     * is no adapter, no items or no match.
     */
    private fun findMediaById(mediaId: Long): MultitypeMedia? {
        var result: MultitypeMedia? = null
        val adp = this.adapter
        if (adp != null) {
            val items = adp.getItems()
            if (items != null) {
                result = items.firstOrNull { item -> item is MultitypeMedia && item.id == mediaId } as? MultitypeMedia
            }
        }
        return result
    }

    /**
     * onNextPage has already flipped isFavorite before the request, so a failure flips it back
     * here. After that, the bottom bar is rebound to whatever the state is.
     */
    override fun onFavoriteResult(success: Boolean, fav: Boolean, throwable: Throwable?) {
        val info = this.getBasicInfo()
        if (info != null) {
            if (success) {
                ToastUtils.showShort(this.activity, if (fav) this.rootView?.context?.getString(R.string.music_play_list_fav_success) else this.rootView?.context?.getString(R.string.music_play_list_un_fav_success))
                PlaylistReporter.reportPlaylistFavorite(fav)
            } else {
                val info2 = this.getBasicInfo()
                if (info2 != null) {
                    info2.setFavorite(!this.getBasicInfo()!!.isFavorite)
                }
                ToastUtils.showShort(this.activity, if (fav) "收藏失败!" else "取消收藏失败!")
            }
            val info3 = this.getBasicInfo()
            if (info3 != null) {
                this.bottomBar?.bindFavorite(info3)
            }
        }
    }

    /**
     * Sends the playlist like request with the current isLike, which the presenter toggles. It
     * needs loaded info and a network connection.
     */
    override fun onItemClick(view: View) {
        val info = this.getBasicInfo()
        if (info != null && this.checkNetwork()) {
            this.actionPresenter.thumbUp(info.id, info.isLike,
                    AudioFlags.liveType, info.upper?.mid ?: 0L)
            this.bottomBar?.bindLike(info)
        }
    }

    /**
     * Toggles favorite for the playlist. Owners get a limit toast instead. The new state is set
     * locally and shown before the server answers, and onFavoriteResult reverts it on failure.
     */
    override fun onNextPage() {
        val info = this.getBasicInfo()
        if (info != null && this.checkNetwork()) {
            if (MultitypeViewHelper.isPlaylistOwner(this.activity, info)) {
                ToastHelper.showShort(this.activity, R.string.music_play_list_fav_limit)
                return
            }

            val likeTarget = !info.isFavorite
            this.actionPresenter.setFavorite(info.id, likeTarget)
            info.setFavorite(likeTarget)
            this.bottomBar?.bindFavorite(info)
        }

    }

    /**
     * Sharing is allowed only when AudioFlags.isDefaultOnly accepts the playlist's attr. The
     * ShareHelper is created once, gets this panel as its callback and is reused.
     */
    override fun onPreviousPage() {
        val info = this.getBasicInfo()
        if (info != null) {
            if (!AudioFlags.isDefaultOnly(info.attr)) {
                ToastHelper.showShort(this.activity, R.string.music_play_list_share_limit)
                return
            }
            if (this.shareHelper == null) {
                this.shareHelper = ShareHelper(this.activity)
                this.shareHelper?.setShareCallback(this)
            }
            this.shareHelper?.setPlayInfo(info)
        }
    }

    /**
     * After a share, the count is updated and the event is reported with the returned auth code as
     * the share channel.
     */
    override fun onShared(authCode: String?) {
        this.performShare()
        PlaylistReporter.reportEvent("playlist.playlist-video-detail.playlist-bar.3.click", authCode, "share_channel")
    }

    /**
     * Increments the share count on socializeInfo, when present, then rebinds the share button and
     * asks the tracker for the play page.
     */
    fun performShare() {
        val info = this.getBasicInfo()
        if (info != null) {
            info.socializeInfo?.let { socialize -> socialize.upShare() }
        }
        val info2 = this.getBasicInfo()
        if (info2 != null) {
            this.bottomBar?.bindShare(info2)
        }
        this.progressTracker?.requestPlayPage()
    }

    override fun onShareFailed() {
    }

    override fun getCurrentMedia(): MultitypeMedia? {
        return this.currentMedia
    }

    fun getMediaCount(): Int {
        val info = this.getBasicInfo()
        return info?.mediaCount ?: 0
    }

    fun getInitialAvid(): Long {
        return this.initialAvid
    }

    fun getInitialCid(): Long {
        return this.initialCid
    }

    fun observePlaylist(): Observable<LoadState> {
        return this.playlistSubject.asObservable()
    }

    /**
     * selectMediaById returns -1 when the id is not among the rows, and then nothing scrolls.
     * Otherwise the row is brought to the top after the next layout pass, and the bottom bar's
     * translation is reset.
     */
    override fun onMediaIdSelected(mediaId: Long) {
        val adp = this.adapter
        if (adp != null) {
            val position = adp.selectMediaById(mediaId)
            if (position != -1) {
                this.recyclerView?.post(Runnable {
                    (recyclerView!!.layoutManager as GridLayoutManager).scrollToPositionWithOffset(position, 0)
                })
                this.bottomBar?.resetTranslation()
            }
        }
    }

    /**
     * Users who are not logged in are sent to login and nothing else happens. Otherwise the row's
     * like state is toggled through thumbUpById. The media type maps to the audio, video or
     * unknown flag. The request is sent only when the media has an upper.
     */
    override fun onPageChanged(position: Int) {
        if (!MusicRouter.isLoggedIn(this.activity)) {
            MusicRouter.openLogin(this.activity, -1)
            return
        }
        val newMedia = this.adapter?.getItem(position) as? MultitypeMedia
        if (newMedia != null) {
            val audioType = if (newMedia.isAudio) AudioFlags.audioType else if (newMedia.isVideo) AudioFlags.videoType else AudioFlags.unknownType
            PlaylistReporter.reportPlayPageContent(newMedia.type, !newMedia.isLike)
            newMedia.upper?.let { upper ->
                this.actionPresenter.thumbUpById(newMedia.id, newMedia.isLike, audioType, upper.mid)
                this.adapter?.updateMediaItem(newMedia, 0)
            }
        }
    }

    /**
     * adpPosition is the slot right after the laid-out row, where its page rows go. A position of
     * -1 maps to 0 and does nothing. The row expands when it is the last one or when the next row
     * is another media. It collapses when the next row is a Page and extend is set. For example,
     * row 3 of 10 followed by a media inserts pages at 4.
     */
    override fun onItemLayout(arrow: View, bottomLine: View, position: Int, extend: Boolean) {
        var adpPosition = position
        if (position == -1) {
            adpPosition = 0
        } else {
            ++adpPosition
        }
        if (adpPosition != 0) {
            val adp = this.adapter!!
            val item = adp.getItem(position)
            val media = item as? MultitypeMedia
            if (media != null) {
                if (adpPosition == adp.getItemCount()) {
                    media.selected = true
                    arrow.isSelected = true
                    bottomLine.visibility = View.GONE
                    if (this.scrollTask != null) {
                        this.recyclerView?.removeCallbacks(this.scrollTask)
                    }
                    // RecyclerView does not allow its adapter to change during a layout pass, so
                    // the task retries every 300 ms until layout finishes. extend posts it
                    // immediately, and otherwise it waits 500 ms.
                    val task = object : Runnable {
                        override fun run() {
                            if (recyclerView != null && recyclerView!!.isComputingLayout) {
                                recyclerView!!.postDelayed(this, 300L)
                            } else {
                                adapter!!.insertPages(adpPosition, media.pages)
                            }
                        }
                    }
                    this.scrollTask = task
                    if (extend) {
                        this.recyclerView?.post(task)
                    } else {
                        this.recyclerView?.postDelayed(task, 500L)
                    }
                } else {
                    val next = adp.getItem(position + 1)
                    if (next is MultitypeMedia) {
                        media.selected = true
                        arrow.isSelected = true
                        bottomLine.visibility = View.GONE
                        if (this.scrollTask != null) {
                            this.recyclerView?.removeCallbacks(this.scrollTask)
                        }
                        val task = object : Runnable {
                            override fun run() {
                                if (recyclerView != null && recyclerView!!.isComputingLayout) {
                                    recyclerView!!.postDelayed(this, 300L)
                                } else {
                                    adapter!!.insertPages(adpPosition, media.pages)
                                }
                            }
                        }
                        this.scrollTask = task
                        if (extend) {
                            this.recyclerView?.post(task)
                        } else {
                            this.recyclerView?.postDelayed(task, 500L)
                        }
                    } else if (next is Page && extend) {
                        media.selected = false
                        arrow.isSelected = false
                        bottomLine.visibility = View.VISIBLE
                        if (this.highlightTask != null) {
                            this.recyclerView?.removeCallbacks(this.highlightTask)
                        }
                        // Collapse task. Page rows are removed at the same slot the expand task
                        // inserted them, with the same 300 ms retry while layout is running.
                        this.highlightTask = object : Runnable {
                            override fun run() {
                                if (recyclerView != null && recyclerView!!.isComputingLayout) {
                                    recyclerView!!.postDelayed(this, 300L)
                                } else {
                                    adapter!!.removePages(adpPosition, media.pages)
                                }
                            }
                        }
                        this.recyclerView?.post(this.highlightTask)
                    }
                }
            }
        }

    }

    /**
     * For the playlist owner, shows a dialog whose negative button opens the waiting dialog and
     * asks the presenter to report the media for this playset. The positive button only closes the
     * dialog. Anyone else gets an offline toast.
     */
    override fun onMediaRemoved(media: MultitypeMedia) {
        val rootView = this.rootView
        if (rootView != null) {
            val context = rootView.context
            if (MultitypeViewHelper.isPlaylistOwner(context, this.getBasicInfo())) {
                AlertDialog.Builder(rootView.context, R.style.MusicAlert)
                        .setMessage(rootView.resources.getString(R.string.music_play_list_media_invalid_info))
                        .setNegativeButton(rootView.resources.getString(R.string.music_play_list_bottom_cancel_fav),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        showLoadingDialog()
                                        actionPresenter.reportMedia(media, playsetId)
                                        dialog.dismiss()
                                    }
                                })
                        .setPositiveButton(rootView.resources.getString(R.string.music_know_text),
                                DismissListener)
                        .create()
                        .show()
            } else {
                ToastUtils.showShort(rootView.context, R.string.music_media_offline)
            }
        }
    }

    /**
     * Presenter callback after a removal. It closes the waiting dialog, calls remove(1) on the
     * info, drops the row, records the id, refreshes the position text and resends the activity
     * result.
     */
    override fun onMediaRemoved2(media: MultitypeMedia) {
        this.hideLoadingDialog()
        val info = this.getBasicInfo()
        info?.remove(1)
        this.adapter?.removeMedia(media)
        this.removedIds.add(media.id)
        this.refreshPlayingIndex()
        this.sendRemovedIdsResult()
    }

    /**
     * Result code -1 equals Activity.RESULT_OK. Each call replaces the previous result with the
     * full list of removed ids.
     */
    private fun sendRemovedIdsResult() {
        val extras = Bundle()
        val ids = this.removedIds.toLongArray()
        extras.putLongArray("removedIds", ids)
        val intent = Intent()
        intent.putExtras(extras)
        this.activity.setResult(-1, intent)
    }

    override fun hideLoading() {
        this.hideLoadingDialog()
    }

    /**
     * The favorite entry (id 1) is always offered. The detail entry (id 2) appears only when the
     * media has a non-empty link. Favoriting asks for login first and passes the media id and type
     * to the dialog.
     */
    override fun onMediaExpanded(media: MultitypeMedia) {
        val builder = MenuDetailSheet.Builder()
        builder.addItem(MenuDetailSheet.MenuItem(1, R.string.music_favorite_playlist, R.drawable.music_icon_playlist_item_fav))
        val link: String = media.link
        if (link.length > 0) {
            builder.addItem(MenuDetailSheet.MenuItem(2, R.string.music_goto_detail_2, R.drawable.music_icon_goto_detail))
        }
        builder.setListener(object : MenuDetailSheet.ItemClickListener {
            override fun onClick(id: Int) {
                if (id == 1) {
                    if (MusicRouter.checkLoginOrRedirect(activity)) {
                        val dialogFragment = FavoriteDialogFragment()
                        dialogFragment.setCallback(FavoriteDialogCallback)
                        val args = Bundle()
                        args.putLong(FavoriteDialogFragment.ARG_MEDIA_ID, media.id)
                        args.putInt(FavoriteDialogFragment.ARG_MEDIA_TYPE, media.type)
                        dialogFragment.setArguments(args)
                        dialogFragment.show(activity.supportFragmentManager, FavoriteDialogFragment::class.java.getName())
                    }
                } else if (id == 2 && !TextUtils.isEmpty(media.link)) {
                    MusicRouter.openWithSpmid(activity, Uri.parse(media.link), true, "playlist.playlist-video-detail.0.0")
                    PlaylistReporter.reportResourceMore(media.type)
                }
            }
        })
        builder.show(this.activity.supportFragmentManager)
    }

    /**
     * Plays the row's media from page 1 unless it is already current, and marks the change as
     * user-chosen for the next stat report. Page rows are ignored.
     */
    override fun onScrolled(position: Int) {
        val item = this.adapter!!.getItem(position)
        if (item is MultitypeMedia) {
            if (this.player?.getCurrent() == item) {
                return
            }
            this.player?.play(item, 1)
            this.userSelected = true
        }
    }

    /**
     * The requested order is stored before switchSortType so that onSortChanged can see it differs
     * from the applied one.
     */
    override fun onLoadingChanged(descending: Boolean) {
        this.requestedDescending = descending
        PlaylistReporter.reportResourceOrder(descending)
        this.listPresenter.switchSortType(descending)
    }

    override fun onPageSelected(page: Page, media: MultitypeMedia) {
        this.player?.play(media, page.page)
    }

    /**
     * The bottom bar is always rebound. Playlist info is reloaded only when the bottom bar's own
     * request came back with -1 (RESULT_OK).
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val info = this.getBasicInfo()
        if (info != null) {
            this.bottomBar?.bindAll(info)
        }
        if (this.bottomBar != null && requestCode == this.bottomBar?.requestCode && resultCode == -1) {
            this.listPresenter.loadPlaylistInfo()
        }
    }

    /**
     * Returns false and shows a toast when the network monitor reports no connection.
     */
    private fun checkNetwork(): Boolean {
        if (!NetworkMonitor.getInstance().isOnlineNetwork) {
            ToastUtils.showShort(this.rootView?.context, "网络无法连接")
            return false
        }
        return true
    }

    /**
     * The dialog is created on first use and reused afterwards. It is shown again only when it is
     * not already showing. Without rootView nothing happens.
     */
    fun showLoadingDialog() {
        if (this.rootView != null) {
            if (this.loadingDialog == null) {
                this.loadingDialog = TintProgressDialog.show(this.rootView?.context, null, this.rootView!!.resources.getString(R.string.music_attention_dialog_wait), true, false)
            }
            if (this.loadingDialog != null && !this.loadingDialog!!.isShowing) {
                this.loadingDialog?.show()
            }
        }
    }

    fun hideLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog!!.isShowing) {
            this.loadingDialog?.dismiss()
        }
    }

    /**
     * Counts as owner when the signed-in account's mid equals the playlist's mid. The position
     * comes from the player's index of the media id, or 1 when no player is bound.
     */
    fun reportMediaStat(userSelected: Boolean, media: MultitypeMedia) {
        val info = this.getBasicInfo()
        if (info != null) {
            val isOwner = BiliAccount.getInstance(this.container?.context).let { account ->
                account != null && account.getMid() == info.mid
            }
            PlaylistReporter.reportResourceList(userSelected, media.type, isOwner, info.id,
                    media.id, info.mediaCount, this.player?.indexOfId(media.id) ?: 1)
        }
    }

    /**
     * Removes the pending expand and collapse tasks, unregisters from MediaObserverManager and
     * clears subscriptions. CompositeSubscription.clear unsubscribes them and leaves the composite
     * usable. It also stops the tracker and detaches both presenters.
     */
    fun release() {
        this.recyclerView?.removeCallbacks(this.scrollTask)
        this.recyclerView?.removeCallbacks(this.highlightTask)
        MediaObserverManager.INSTANCE.unregisterObserver(this)
        this.subscriptions.clear()
        this.progressTracker?.unsubscribe()
        this.listPresenter.detach()
        this.actionPresenter.detach()
    }

    /**
     * Pads only half-width cells, and only while the adapter has items. An odd-page cell gets a
     * full left margin and a half right margin, and its partner gets the reverse, so the gap
     * between them equals an outer edge. At 12 dp with density 2 (24 px), the left cell gets 24
     * and 12 px and the right cell 12 and 24 px. Every cell gets a top margin, and only the last
     * in its group gets a bottom margin.
     */
    inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        private val spacing: Int = DensityUtils.dpToPx(container?.context, 12.0F)

        override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val layoutManager = parent.getLayoutManager() as GridLayoutManager
            if (layoutManager.getSpanSizeLookup().getSpanSize(position) == 1 && (adapter?.getItemCount() ?: 0) != 0) {
                val leftMargin = if (adapter!!.isOddPage(position)) this.spacing else this.spacing / 2
                val rightMargin = if (adapter!!.isOddPage(position)) this.spacing / 2 else this.spacing
                val topMargin = this.spacing
                val bottomMargin = if (adapter!!.isLastInGroup(position)) this.spacing else 0
                rect.set(leftMargin, if (adapter!!.isEarlyPage(position)) topMargin else topMargin, rightMargin, bottomMargin)
            }
        }
    }

    /**
     * The old currentMedia is cloned before it is replaced, so the adapter receives the previous
     * state, or null the first time. The next page is requested when the player's position is
     * greater than size minus 2, meaning the last item. For example, with 10 items, position 9
     * loads and position 8 does not.
     */
    internal class MediaUpdateSubscriber constructor(private val player: MultiTypePlayer, private val panel: PlaylistPanel, private val player1: MultiTypePlayer) : Action1<MultitypeMedia> {
        override fun call(newMedia: MultitypeMedia) {
            val old = this.panel.currentMedia?.clone() as MultitypeMedia?
            this.panel.currentMedia = newMedia.clone() as MultitypeMedia
            if (this.panel.currentMedia != null) {
                this.panel.updateAdapterMedia(old, this.panel.currentMedia as MultitypeMedia)
                this.panel.scrollToInitialMedia(this.panel.currentMedia!!)
            }
            if (this.player.getPosition() > this.player.size() - 2) {
                this.panel.loadMore()
            }
            this.panel.refreshPlayingIndex()
        }
    }

    /**
     * Shared listener that only closes the dialog, used for the acknowledge button.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Reports the negation of the favorite dialog's result.
     */
    private object FavoriteDialogCallback : FavoriteDialogFragment.Callback {
        override fun onResult(result: Boolean) {
            PlaylistReporter.reportResourceMoreFavorite(!result)
        }
    }

}
