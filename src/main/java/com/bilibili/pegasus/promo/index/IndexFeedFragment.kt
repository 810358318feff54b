/*
 * Runs a recommended-feed list page. It requests pages through PegasusRequests.loadFeed, turns the
 * returned items into cards through the card manager and adapter, and either puts a batch at the
 * top or appends it at the bottom, depending on isLoadingMore. feedCallback receives every network
 * result, and onSuccess applies the server Config (follow mode, column layout, autoplay) before it
 * touches the list. Lifecycle and visibility callbacks keep resumed and visibleToUser up to date;
 * these decide when inline playback starts and when a stale feed is reloaded. Observers registered
 * in onCreate are removed again in onDestroy, which also flushes the shared PegasusFeedManager.
 */
package com.bilibili.pegasus.promo.index

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.os.SystemClock
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import app.player.AdViewItem
import app.player.AppResources4
import app.player.AutoPlayHelper
import app.player.AutoPlayScrollListener
import app.player.AutoPlayScrollListener2
import app.player.CallbackRegistry
import app.player.CardStyleManager
import app.player.CreationTracker
import app.player.DanmakuOverlayManager
import app.player.ErrorListener
import app.player.ListPlayerManager
import app.player.InlinePlayerRequest
import app.player.NetworkFlags
import app.player.PageCallback
import app.player.PageTrackUtils
import app.player.RecommendModeObserver
import app.player.RecommendSettings
import app.player.ThemeUtils
import app.player.TrackablePage
import app.player.VisibilityUtil
import app.player.dpToPx
import app.player.isListEmpty

import com.alibaba.fastjson.JSONObject
import com.bilibili.adcommon.basic.EnterType
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.router.Router
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.magicasakura.widgets.TintView
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.BiliApiParseException
import com.bilibili.pegasus.api.PegasusFeedManager
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.Config
import com.bilibili.pegasus.api.modelv2.PegasusFeedResponse
import com.bilibili.pegasus.card.base.ActionCard
import com.bilibili.pegasus.card.base.CardFactory
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.base.FeedCardItem
import com.bilibili.pegasus.promo.FlowLayout2
import com.bilibili.pegasus.promo.NoticeBarViewBinder
import com.bilibili.pegasus.promo.PromoBaseFragment
import com.bilibili.pegasus.promo.PromoCardInfo
import com.bilibili.pegasus.router.AdRouter
import com.bilibili.pegasus.router.PegasusRouter

/**
 * Implements several callback interfaces so the feed manager, settings observers, account topics,
 * ad download routes and the list player can all call back into one page.
 */
class IndexFeedFragment : PromoBaseFragment(), ErrorListener, CardStyleManager.CardStyleObserver, RecommendModeObserver, CallbackRegistry.Listener, PageCallback, TrackablePage, AdViewItem, PromoCardInfo, FlowLayout2 {

    /**
     * Survives view recreation: bindViews rebinds the existing binder to the new notice view
     * instead of building a new one, and applyConfig passes newDoubleColumn to it.
     */
    private var noticeBarBinder: NoticeBarViewBinder? = null

    /**
     * Created on the first bindViews and only rebound afterwards; checkAlert is called after most
     * feed resets, mode changes and account changes.
     */
    private var alertBinder: AlertViewBinder? = null

    /**
     * The follow-mode bar and its divider are shown only while RecommendSettings.isFollowMode() is
     * true, and are hidden again when the mode is left or closed.
     */
    private var followModeBar: TintLinearLayout? = null
    private var topBarDivider: TintView? = null
    private var followModeTitle: TintTextView? = null
    private var noticeBar: FrameLayout? = null

    /**
     * Set on sign-in and on a restore that finds a new login; prependFeedItems clears it and shows
     * the new-feed toasts. It is saved and restored with the instance state.
     */
    private var requestFeedRefresh: Boolean = false

    /**
     * Only written to and read from the saved instance state in this class.
     */
    private var shouldNotShowSignCard: Boolean = false

    /**
     * Set by checkColdStart for a cold load. It is cleared by the first append, by the first
     * prepend, or by a failed load, so only the first result is handled as a cold start.
     */
    private var coldStart: Boolean = false

    /**
     * Set at the start of onCreate and reset to 0 by checkColdStart when the load is not cold.
     */
    private var startTime: Long = 0

    /**
     * resumed follows onResume and onPause, and visibleToUser follows setUserVisibleCompat; both
     * must be true for isShown and for pendingRefresh.
     */
    private var resumed: Boolean = false
    private var visibleToUser: Boolean = false
    private var pendingRefresh: Boolean = false

    /**
     * 1 means single column (see isSingleColumn) and any other value means double column. It stays
     * 0 until onViewCreated and can change later through applyColumnConfig.
     */
    private var layoutMode: Int = 0
    /**
     * Holds config newDouble == 1. It chooses the background colour, the top padding, the notice
     * layout and the pull-tip card type.
     */
    private var newDoubleColumn: Boolean = false

    /**
     * Returned by getFromType and handed to FeedCardItem in onCreate.
     */
    private val feedPageType: Int = 1

    /**
     * Set from setUserVisibleHint, separately from visibleToUser; it only gates
     * notifyInstallPageIn.
     */
    private var userVisible = false

    /**
     * Dismisses the snackbar it was built with; it is attached to the acknowledge button of the
     * follow-mode close notice.
     */
    private class SnackbarDismissListener(private val snackbar: Snackbar) : View.OnClickListener {

        override fun onClick(v: View) {
            snackbar.dismiss()
        }
    }

    override fun getFromType(): Int {
        return feedPageType
    }

    /**
     * Registers a one-shot idle handler: returning false removes it after its first run. The
     * playback attempt and the install-page route therefore run once, after the messages already
     * queued on the main looper, for example the layout that follows a refreshed feed.
     */
    private fun scheduleIdleWork() {
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                playFirstVisibleVideo()
                notifyInstallPageIn()
                return false
            }
        })
    }

    private fun notifyInstallPageIn() {
        if (userVisible) {
            Router.global().withContext(applicationContext).open("action://ad/download/install_page_in")
        }
    }

    /**
     * Walks the visible positions from first to last and starts or resumes the first item whose
     * tagged player container is mostly visible, then stops. With no visible item both positions
     * are RecyclerView.NO_POSITION (-1), so only -1 is checked, no holder is found and nothing
     * plays.
     */
    private fun playFirstVisibleVideo() {
        val rv = recyclerView
        val lm = rv?.layoutManager
        val llm = lm as? LinearLayoutManager ?: return
        val first = llm.findFirstVisibleItemPosition()
        val last = llm.findLastVisibleItemPosition()
        for (i in first..last) {
            val holder = recyclerView?.findViewHolderForLayoutPosition(i) ?: continue
            // The player container is located by the view tag, so a card without that tagged view
            // is skipped.
            val playerContainer = holder.itemView.findViewWithTag<View>("list_player_container") as ViewGroup?
            if (playerContainer != null && VisibilityUtil.isViewMostlyVisible(playerContainer)) {
                playOrResumeItem(i, playerContainer, holder)
                return
            }
        }
    }

    /**
     * With a null config, followMode is null (follow mode is closed), column is 0 (the layout
     * falls back to the card style) and newDouble counts as false.
     */
    private fun applyConfig(config: Config?) {
        applyFollowMode(config?.followMode)
        applyColumnConfig(config?.column ?: 0, config?.newDouble == 1)
        noticeBarBinder?.setUseNewLayout(newDoubleColumn)
    }

    /**
     * When the server sends a follow mode, each option is stored as text: value 0 goes to the
     * normal keys and any other value to the follow keys, so a later option with the same kind
     * overwrites an earlier one. Without a follow mode the setting is closed, and a user who was
     * in follow mode gets the close notice.
     */
    private fun applyFollowMode(followMode: Config.FollowMode?) {
        if (followMode != null) {
            RecommendSettings.setOpen(true)
            RecommendSettings.setTopBarTitle(followMode.title)
            followMode.option?.forEach { option ->
                if (option.value == 0) {
                    RecommendSettings.putText("recommend_pegasus_settint_key_title_normal", option.title)
                    RecommendSettings.putText("recommend_pegasus_settint_key_desc_normal", option.desc)
                } else {
                    RecommendSettings.putText("recommend_pegasus_settint_key_title_follow", option.title)
                    RecommendSettings.putText("recommend_pegasus_settint_key_desc_follow", option.desc)
                }
            }
            // Called once, after every option has been put.
            RecommendSettings.saveTexts()
            if (RecommendSettings.isFollowMode()) {
                showFollowModeBar()
            }
            return
        }
        if (RecommendSettings.isOpen()) {
            RecommendSettings.setOpen(false)
        }
        if (RecommendSettings.isFollowMode()) {
            showFollowModeCloseNotice()
        }
    }

    /**
     * Picks the layout mode. A column of 0 or any other unknown value gives 1 when the card style
     * is active and 2 otherwise. An explicit 1 or 2 is kept and also written to CardStyleManager
     * unless isStyleAlternate is true. Example: layoutMode 2, config column 1 and newDouble
     * unchanged gives layoutMode 1 and a single call to updateLayoutMode; the same values a second
     * time change nothing.
     */
    private fun applyColumnConfig(columnConfig: Int, newDouble: Boolean) {
        // Computed before newDoubleColumn is overwritten; otherwise the comparison would always be
        // false.
        val columnChanged = newDouble != newDoubleColumn
        newDoubleColumn = newDouble
        var mode = columnConfig
        if (mode != 1 && mode != 2) {
            mode = if (!CardStyleManager.isCardStyleActive(applicationContext)) 2 else 1
        } else if (!CardStyleManager.isStyleAlternate(applicationContext)) {
            CardStyleManager.setCardStyle(applicationContext, mode, false)
        }
        if (mode != layoutMode || columnChanged) {
            layoutMode = mode
            updateLayoutMode()
        }
    }

    /**
     * Acts only for a response with items and only in single-column mode. autoplayCard 1 forces
     * autoplay and attaches the scroll listener. 2 records the setting and removes the listener.
     * Any other value, including a missing one read as 0, removes the listener and leaves
     * AutoPlayHelper untouched.
     */
    private fun updateAutoPlay(response: PegasusFeedResponse?) {
        if (response != null && response.items != null) {
            val autoplayCard = response.config?.autoplayCard ?: 0
            if (isSingleColumn()) {
                when (autoplayCard) {
                    1 -> {
                        AutoPlayHelper.setForcedState(autoplayCard)
                        AutoPlayHelper.setAutoPlaySetting(autoplayCard)
                        if (autoPlayListener == null) {
                            autoPlayListener = AutoPlayScrollListener(adapter)
                        }
                        // Removing before adding keeps the same listener from being registered
                        // twice when several responses in a row carry 1.
                        recyclerView?.removeOnScrollListener(autoPlayListener!!)
                        recyclerView?.addOnScrollListener(autoPlayListener!!)
                    }
                    2 -> {
                        AutoPlayHelper.setForcedState(autoplayCard)
                        AutoPlayHelper.setAutoPlaySetting(autoplayCard)
                        if (autoPlayListener != null) {
                            recyclerView?.removeOnScrollListener(autoPlayListener!!)
                            autoPlayListener = null
                        }
                    }
                    else -> if (autoPlayListener != null) {
                        recyclerView?.removeOnScrollListener(autoPlayListener!!)
                        autoPlayListener = null
                    }
                }
            }
        }
    }

    /**
     * Creates the card manager and adapter before any view exists, so restoreFeedState can fill
     * them in onViewCreated. The three observers registered here are removed in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("performance", "IndexFeedFragmentV2 onCreate start")
        startTime = SystemClock.elapsedRealtime()
        // lastPauseElapsed lives in the companion object and is shared by every instance. It is
        // seeded only while it is still 0, so a recreated fragment keeps the stale-feed clock of
        // the earlier one.
        if (lastPauseElapsed == 0L) {
            lastPauseElapsed = SystemClock.elapsedRealtime()
        }
        super.onCreate(savedInstanceState)
        checkColdStart()
        cardManager = FeedCardItem(CardFactory("main_aty", this), getFromType(), this)
        adapter = PromoIndexAdapter(cardManager)
        if (savedInstanceState != null) {
            requestFeedRefresh = savedInstanceState.getBoolean(STATE_REQUEST_FEED_REFRESH, false)
            shouldNotShowSignCard = savedInstanceState.getBoolean(STATE_SHOULD_NOT_SHOW_SIGN_CARD, false)
        }
        CallbackRegistry.getInstance().register(this)
        CardStyleManager.addObserver(this)
        RecommendSettings.addObserver(this)
        Log.e("performance", "IndexFeedFragmentV2 onCreate end")
    }

    /**
     * Consumes the "cold" load type and then resets it to an empty string, so a later creation is
     * not handled as cold. Because && binds tighter than ||, the login state is set when the
     * manager has an error, or when it is neither attached nor holding items. The state is 2 when
     * logged in and 1 otherwise.
     */
    private fun checkColdStart() {
        if ("cold" == PegasusRequests.loadType) {
            coldStart = true
            val manager = PegasusFeedManager.getInstance()
            if (manager.hasError() || !manager.isAttached && !manager.hasItems()) {
                setLoginState(if (BiliAccount.getInstance(context).isLoggedIn) 2 else 1)
            }
            CreationTracker.reportTianmaRecommendShow()
            PegasusRequests.loadType = ""
        } else {
            startTime = 0
        }
    }

    /**
     * Runs after onViewCreated, so the notice binder created in bindViews is already there to
     * fetch.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        noticeBarBinder?.fetchNotice()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources4.LayoutIds.bili_app_promo_feed_layout, container, false)
    }

    /**
     * The order matters. Views are bound first. The initial layoutMode must be set before the
     * background colour and the recycler setup that read it. restoreFeedState may notify the
     * adapter, so it comes after setupRecyclerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // This is only a starting value; the first server config can replace it through
        // applyColumnConfig.
        layoutMode = if (CardStyleManager.isCardStyleActive(applicationContext)) 1 else 2
        updateBackgroundColor()
        setupRecyclerView()
        restoreFeedState(savedInstanceState)
        addVisibilityScrollListener()
        bindDownloadListener()
    }

    /**
     * Undoes bindDownloadListener from onViewCreated, so each view registers with the download
     * route once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unbindDownloadListener()
    }

    /**
     * The route result is cast to a listener; a null result skips the attach.
     */
    private fun bindDownloadListener() {
        (Router.global().withContext(applicationContext)
            .open("action://ad/bind-download") as AdViewItem.AdViewItemListener?)
            ?.onItemAttached(this)
    }

    private fun unbindDownloadListener() {
        (Router.global().withContext(applicationContext)
            .open("action://ad/unbind-download") as AdViewItem.AdViewItemListener?)
            ?.onItemDetached(this)
    }

    /**
     * Starts playback for items that become playable while the list scrolls, but not while the
     * pull-to-refresh spinner is running.
     */
    private fun addVisibilityScrollListener() {
        val listener = object : AutoPlayScrollListener2() {
            override fun onItemPlayable(position: Int, playerContainer: ViewGroup?, holder: RecyclerView.ViewHolder) {
                if (!swipeRefreshLayout!!.isRefreshing) {
                    playOrResumeItem(position, playerContainer, holder)
                }
            }
        }
        recyclerView?.addOnScrollListener(listener)
    }

    /**
     * Resumes only when the container is the one already in use and an item is attached to it, and
     * then only if it is paused. A different container, or the same one with nothing attached,
     * starts a fresh inline playback.
     */
    private fun playOrResumeItem(position: Int, playerContainer: ViewGroup?, holder: RecyclerView.ViewHolder) {
        if (ListPlayerManager.getInstance().isSameContainer(playerContainer)) {
            if (ListPlayerManager.getInstance().isAdAttached) {
                if (!ListPlayerManager.getInstance().isPlaying) {
                    ListPlayerManager.getInstance().resume()
                }
            } else {
                startInlinePlayback(position, playerContainer, holder)
            }
        } else {
            startInlinePlayback(position, playerContainer, holder)
        }
    }

    /**
     * Passes the item at the adapter position to the player as JSON parameters. Any exception,
     * including the IndexOutOfBoundsException from a position outside items, is caught, so nothing
     * plays.
     */
    private fun startInlinePlayback(position: Int, playerContainer: ViewGroup?, holder: RecyclerView.ViewHolder) {
        try {
            val json = JSONObject.toJSONString(items[position])
            val request = InlinePlayerRequest.Builder()
                    .setActivity(activity)
                    .setFragmentManager(childFragmentManager)
                    .setViewHolder(holder)
                    .setContainer(playerContainer)
                    .setParams(json)
                    .build()
            ListPlayerManager.getInstance().attachAd(request)
        } catch (e: Exception) {
            // inline playback is best effort; a failed start is ignored
        }
    }

    /**
     * The single-column and new double-column layouts use the card background; the classic
     * double-column layout uses the window background.
     */
    private fun updateBackgroundColor() {
        if (isSingleColumn() || newDoubleColumn) {
            recyclerView?.setBackgroundColor(ThemeUtils.resolveColor(activity, AppResources4.ColorIds.daynight_color_background_card))
        } else {
            recyclerView?.setBackgroundColor(ThemeUtils.resolveColor(activity, AppResources4.ColorIds.daynight_color_background_window))
        }
    }

    /**
     * Looks up the top bars in a newly inflated view and reuses the notice and alert binders
     * created for earlier views.
     */
    private fun bindViews(view: View) {
        noticeBar = view.findViewById<View>(AppResources4.IdRes2.notice_bar) as FrameLayout?
        if (noticeBarBinder == null) {
            noticeBarBinder = NoticeBarViewBinder(noticeBar, this)
        } else {
            noticeBarBinder?.rebind(noticeBar, this)
        }
        // A notice fetched for an earlier view is shown again right away, without a new fetch.
        if (noticeBarBinder?.getNotice() != null) {
            noticeBarBinder?.refreshNotice()
        }

        val alert = view.findViewById<View>(AppResources4.IdRes2.alert_bar) as ViewGroup?
        if (alertBinder == null) {
            alertBinder = AlertViewBinder(alert, this)
        } else {
            // On a recreated view the existing alert binder is pointed at the new container and
            // checked again.
            alertBinder?.bind(alert, this)
            alertBinder?.checkAlert()
        }
        updateNoticeBarBackground()

        followModeBar = view.findViewById<View>(AppResources4.IdRes2.follow_mode_bar) as TintLinearLayout?
        topBarDivider = view.findViewById<View>(AppResources4.IdRes2.top_bar_divider) as TintView?
        followModeTitle = view.findViewById<View>(AppResources4.IdRes2.follow_mode_title) as TintTextView?
        if (RecommendSettings.isFollowMode()) {
            showFollowModeBar()
        } else {
            hideFollowModeBar()
        }
        // Tapping the follow-mode bar opens the recommend settings screen.
        followModeBar?.setOnClickListener {
            PegasusRouter.openRecommendSetting(activity)
        }
    }

    private fun updateNoticeBarBackground() {
        if (noticeBar != null) {
            noticeBar?.setBackgroundColor(ThemeUtils.resolveColor(activity, AppResources4.ColorIds.daynight_color_background_window))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
    }

    /**
     * Opens the install-page-in route on every resume, unlike notifyInstallPageIn, which needs
     * userVisible. updatePendingState must run before refreshIfStale, which reads pendingRefresh.
     */
    override fun onResume() {
        super.onResume()
        Router.global().withContext(applicationContext).open("action://ad/download/install_page_in")
        resumed = true
        updatePendingState()
        refreshIfStale()
    }

    /**
     * The elapsed time stamped here starts the 20-minute staleness clock checked by
     * refreshIfStale.
     */
    override fun onPause() {
        super.onPause()
        Router.global().withContext(applicationContext).open("action://ad/download/install_page_out")
        resumed = false
        updatePendingState()
        lastPauseElapsed = SystemClock.elapsedRealtime()
    }

    /**
     * After a call, pendingRefresh always equals resumed && visibleToUser: it is set when the page
     * is shown and cleared otherwise.
     */
    private fun updatePendingState() {
        val shown = resumed && visibleToUser
        if (shown) {
            pendingRefresh = true
        } else if (pendingRefresh) {
            pendingRefresh = false
        }
    }

    /**
     * Ignored once the activity is dying or before the swipe layout exists. Becoming visible
     * allows adapter playback, reloads the feed if stale and schedules playback. Becoming hidden
     * stamps the pause time.
     */
    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        visibleToUser = isVisibleToUser
        updatePendingState()
        if (!activityDie() && swipeRefreshLayout != null) {
            adapter.setPlaybackEnabled(isVisibleToUser)
            if (isVisibleToUser) {
                refreshIfStale()
                schedulePlayback(100)
            } else {
                lastPauseElapsed = SystemClock.elapsedRealtime()
            }
        }
    }

    // reload the feed once the page has been away for more than 20 minutes
    private fun refreshIfStale() {
        // 20 * 60 * 1000 = 1,200,000 ms. Example: hidden at t = 0 and shown again at t = 1,300,000
        // triggers one reload. The stamp is reset before the request, so a second call right after
        // does not reload again.
        if (pendingRefresh && SystemClock.elapsedRealtime() - lastPauseElapsed > 20 * 60 * 1000L) {
            lastPauseElapsed = SystemClock.elapsedRealtime()
            if (recyclerView != null) {
                requestFeedIfAllowed(1)
            }
        }
    }

    override fun onEvent() {
        if (activityDie() || activity == null || recyclerView == null) {
            return
        }
        updateBackgroundColor()
        updateNoticeBarBackground()
    }

    /**
     * Keeps the idx of the first item before clearing, so the new request continues from it. With
     * an empty list idx is 0, and requestFeed falls back to items[0], which the clear has just
     * removed, so 0 is sent.
     */
    override fun onCardStyleChanged() {
        if (activityDie()) {
            return
        }
        val first = items.getOrNull(0)
        val idx = first?.idx ?: 0L
        items.clear()
        requestFeedIfAllowed(2, idx)
        alertBinder?.checkAlert()
    }

    /**
     * Clears the list in both directions. Entering follow mode shows the bar and requests with
     * source 4; leaving it hides the bar and resets the feed state.
     */
    override fun onModeChanged(isFollowMode: Boolean) {
        if (activityDie()) {
            return
        }
        items.clear()
        alertBinder?.checkAlert()
        if (isFollowMode) {
            showFollowModeBar()
            requestFeedIfAllowed(4)
        } else {
            hideFollowModeBar()
            resetFeedState()
        }
    }

    /**
     * The autoplay scroll listener is attached only in single-column mode, and even then only
     * while AutoPlayHelper.isForced(); any other layout drops it.
     */
    private fun updateLayoutMode() {
        if (activityDie()) {
            return
        }
        updateBackgroundColor()
        if (isSingleColumn()) {
            attachAutoPlayListener()
        } else {
            detachAutoPlayListener()
        }
        updateListPadding()
        updateNoticeBarBackground()
        schedulePlayback(100)
    }

    /**
     * Only the classic double-column layout gets a 6 dp top padding; the other layouts keep the
     * padding set by the base class.
     */
    override fun updateListPadding() {
        super.updateListPadding()
        if (!isSingleColumn() && !newDoubleColumn) {
            recyclerView?.let {
                it.setPadding(it.paddingLeft, dpToPx(6.0f), it.paddingRight, it.paddingBottom)
            }
        }
    }

    /**
     * Builds an indefinite snackbar whose default content is replaced by a custom layout on a
     * transparent background. A bottom margin equal to the bottom navigation height sets it above
     * that bar. RecommendSettings.reset runs last, after both titles have been read into the text.
     */
    private fun showFollowModeCloseNotice() {
        if (recyclerView == null || view == null) {
            return
        }
        hideFollowModeBar()
        val snackbar = Snackbar.make(view!!, "", Snackbar.LENGTH_INDEFINITE)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        layout.setPadding(0, 0, 0, 0)
        layout.removeAllViews()
        layout.setBackgroundColor(Color.TRANSPARENT)
        // This local view shadows the fragment's view property for the rest of the method.
        val view = LayoutInflater.from(context).inflate(AppResources4.LayoutIds.bili_pegasus_layout_follow_mode_close, null)
        val params = layout.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.bottomMargin = resources.getDimensionPixelSize(AppResources4.DimenIds.bottom_navigation_height)
        }
        layout.addView(view)
        val title = layout.findViewById<TintTextView>(AppResources4.IdRes2.title)
        title.text = String.format(getString(AppResources4.StringIds.pegasus_recommend_mode_close_notice_title), RecommendSettings.getFollowTitle())
        val desc = layout.findViewById<TintTextView>(AppResources4.IdRes2.desc)
        desc.text = String.format(getString(AppResources4.StringIds.pegasus_recommend_mode_close_notice_desc), RecommendSettings.getNormalTitle())
        layout.findViewById<TintTextView>(AppResources4.IdRes2.btn_know).setOnClickListener(SnackbarDismissListener(snackbar))
        snackbar.show()
        RecommendSettings.reset()
    }

    /**
     * Toast version of the close notice, used for sign-out and an invalid token. It hides the bar
     * and shows the toast only if follow mode was on, and always resets the settings afterwards.
     */
    private fun showFollowModeCloseToast() {
        if (RecommendSettings.isOpen()) {
            RecommendSettings.setOpen(false)
        }
        if (RecommendSettings.isFollowMode()) {
            hideFollowModeBar()
            ToastHelper.showToast(context, String.format(getString(AppResources4.StringIds.pegasus_recommend_mode_close_notice_toast), RecommendSettings.getNormalTitle()))
        }
        RecommendSettings.reset()
    }

    /**
     * The title is read from RecommendSettings each time the bar is shown, so a newly saved
     * top-bar title takes effect on the next show.
     */
    private fun showFollowModeBar() {
        if (followModeTitle != null) {
            followModeTitle?.text = RecommendSettings.getTopBarTitle()
        }
        followModeBar?.setVisibility(View.VISIBLE)
        topBarDivider?.setVisibility(View.VISIBLE)
    }

    private fun hideFollowModeBar() {
        followModeBar?.setVisibility(View.GONE)
        topBarDivider?.setVisibility(View.GONE)
    }

    /**
     * Registers for PegasusFeedManager callbacks, then compares the saved login state with the
     * current one. Any difference clears the feed. A saved signed-out state, meaning the user has
     * since signed in, also marks a refresh. Existing items are rebuilt into cards, a running load
     * only shows the loader, and otherwise loadInitialFeed runs.
     */
    private fun restoreFeedState(savedInstanceState: Bundle?) {
        PegasusFeedManager.getInstance().addListener(this)
        isPullToRefresh = true
        if (savedInstanceState != null) {
            val currentSignIn = BiliAccount.getInstance(context).isLoggedIn
            val signIn = savedInstanceState.getBoolean(STATE_SIGN_IN, currentSignIn)
            if (signIn != currentSignIn) {
                clearFeedAndReset()
                if (!signIn) {
                    requestFeedRefresh = true
                }
            }
        }
        if (items.isNotEmpty()) {
            refreshFeedAdapter()
            if (requestFeedRefresh) {
                refreshFeed()
            }
        } else if (isFeedLoading) {
            showLoadingState()
        } else {
            loadInitialFeed()
        }
    }

    /**
     * Does nothing before the fragment is attached to a context. Without forced autoplay any
     * existing listener is removed and dropped.
     */
    private fun attachAutoPlayListener() {
        if (context != null) {
            if (AutoPlayHelper.isForced()) {
                if (autoPlayListener == null) {
                    autoPlayListener = AutoPlayScrollListener(adapter)
                }
                recyclerView?.removeOnScrollListener(autoPlayListener!!)
                recyclerView?.addOnScrollListener(autoPlayListener!!)
            } else if (autoPlayListener != null) {
                recyclerView?.removeOnScrollListener(autoPlayListener!!)
                autoPlayListener = null
            }
        }
    }

    private fun detachAutoPlayListener() {
        if (autoPlayListener != null) {
            recyclerView?.removeOnScrollListener(autoPlayListener!!)
            autoPlayListener = null
        }
    }

    /**
     * Takes over a result the shared manager may have loaded in advance. Stored items are
     * delivered through onError(null), and a stored error is shown as a failed load. A running
     * load shows the spinner. An attached manager holding neither gets its config applied and the
     * empty-state view, using the follow-mode toast message when there is one. A detached manager
     * falls back to resetFeedState.
     */
    private fun loadInitialFeed() {
        val manager = PegasusFeedManager.getInstance()
        if (manager.isAttached) {
            when {
                manager.hasItems() -> onError(null)
                manager.hasError() -> {
                    PegasusFeedManager.getInstance().flush()
                    handleLoadError(null)
                }
                manager.isLoading -> {
                    setRefreshing(true)
                    showLoadingState()
                }
                else -> {
                    PegasusFeedManager.getInstance().flush()
                    val response = manager.response
                    val config = response?.config
                    applyConfig(config)
                    val followMode = config?.followMode
                    if (RecommendSettings.isFollowMode()) {
                        if (!followMode?.toastMessage.isNullOrBlank()) {
                            showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, followMode?.toastMessage!!)
                        } else {
                            showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, AppResources4.StringIds.index_feed_empty_hint)
                        }
                    } else {
                        showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, AppResources4.StringIds.index_feed_empty_hint)
                    }
                }
            }
        } else {
            resetFeedState()
        }
        alertBinder?.checkAlert()
    }

    /**
     * Called by PegasusFeedManager as well as by loadInitialFeed. A null error means the stored
     * response is ready and goes to feedCallback.onSuccess; the manager's items are then cleared
     * so they are not delivered again. The manager is flushed every time, but nothing is delivered
     * when the activity is dying or the list already has items.
     */
    override fun onError(error: Throwable?) {
        PegasusFeedManager.getInstance().flush()
        if (activityDie() || !items.isListEmpty()) {
            return
        }
        val manager = PegasusFeedManager.getInstance()
        val response = manager.response
        if (error == null) {
            feedCallback.onSuccess(response)
            PegasusFeedManager.getInstance().clearItems()
        } else {
            feedCallback.onError(error)
        }
    }

    /**
     * Sign-in sets login state 2 and marks a refresh. Sign-out sets state 1, clears alerts and
     * closes follow mode; an invalid token only closes follow mode. For every topic the adapter
     * saves its pending position and the whole feed is reset.
     */
    override fun onChange(topic: Topic?) {
        super.onChange(topic)
        if (topic === Topic.SIGN_IN) {
            setLoginState(2)
            requestFeedRefresh = true
        } else if (topic === Topic.SIGN_OUT) {
            setLoginState(1)
            alertBinder?.clear()
            showFollowModeCloseToast()
        } else if (topic === Topic.TOKEN_INVALID) {
            showFollowModeCloseToast()
        }
        adapter.savePendingPosition()
        refreshFeedAndAlerts()
    }

    override fun isSingleColumn(): Boolean {
        return layoutMode == 1
    }

    /**
     * Only request code 200 is handled; it refreshes the alert bar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            200 -> alertBinder?.refresh()
            else -> {
            }
        }
    }

    private fun refreshFeedAndAlerts() {
        clearFeedAndReset()
        resetFeedState()
        alertBinder?.checkAlert()
    }

    /**
     * Callers here pass feed sources 1 (stale reload), 2 (card style change), 3 (interest choice)
     * and 4 (entering follow mode); onRetry calls requestFeed with 0 directly, without the
     * canRequestFeed check.
     */
    @JvmOverloads
    fun requestFeedIfAllowed(feedSource: Int, uniqueId: Long = 0, interest: String? = null) {
        if (canRequestFeed()) {
            requestFeed(feedSource, uniqueId, interest)
        }
    }

    @JvmOverloads
    fun requestFeed(feedSource: Int, uniqueId: Long = 0, interest: String? = null) {
        // A uniqueId of 0 or less falls back to the idx of the current first item, or 0 for an
        // empty list. Example: uniqueId 0 with items[0].idx 57 sends 57.
        var idx = uniqueId
        if (idx <= 0) {
            idx = items.getOrNull(0)?.idx ?: 0
        }
        PegasusRequests.loadFeed(activity, idx, isLoadingMore, feedType, interest, feedSource, AutoPlayHelper.getAutoPlaySetting(), NetworkFlags.getNetworkFlags(), NetworkFlags.getDefaultFlags(), feedCallback)
    }

    override fun onRetry() {
        requestFeed(0)
    }

    /**
     * Empties both the items and the card state before notifying, so the adapter never shows rows
     * for removed items.
     */
    private fun clearFeedAndReset() {
        items.clear()
        resetCardState()
        adapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        super.onRefresh()
        resetFeedState()
        alertBinder?.checkAlert()
    }

    override fun loadMore() {
        loadMoreFeed()
    }

    override fun canRefresh(): Boolean {
        return !isFeedLoading
    }

    /**
     * The 500-item cap matches the cap applied in appendFeedItems.
     */
    override fun canLoadMore(): Boolean {
        return items.size < 500 && hasNextPage()
    }

    /**
     * Only action id 7 is handled here, as an interest choice; other ids get only the base class
     * handling.
     */
    override fun onAction(card: ActionCard) {
        super.onAction(card)
        when (card.actionId) {
            7 -> handleInterestAction(card)
            else -> {
            }
        }
    }

    /**
     * Needs a String interest extra and an existing swipe layout. It clears the list and requests
     * source 3 with that interest.
     */
    private fun handleInterestAction(card: ActionCard) {
        val interest = card.getExtra("action:feed:interest") as? String
        if (interest != null && swipeRefreshLayout != null) {
            items.clear()
            resetForInterest()
            requestFeedIfAllowed(3, 0L, interest)
        }
    }

    /**
     * The stored login state lets restoreFeedState notice a sign-in or sign-out that happened
     * while the page was gone.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_SIGN_IN, BiliAccount.getInstance(context).isLoggedIn)
        outState.putBoolean(STATE_REQUEST_FEED_REFRESH, requestFeedRefresh)
        outState.putBoolean(STATE_SHOULD_NOT_SHOW_SIGN_CARD, shouldNotShowSignCard)
    }

    /**
     * Scroll listeners, observers and the feed manager are released before super.onDestroy; the
     * image loader is released after it.
     */
    override fun onDestroy() {
        recyclerView?.clearOnScrollListeners()
        PegasusRequests.resetRequested()
        CallbackRegistry.getInstance().unregister(this)
        CardStyleManager.removeObserver(this)
        RecommendSettings.removeObserver(this)
        PegasusFeedManager.getInstance().flush()
        alertBinder?.setAlertShowing(false)
        items.clear()
        super.onDestroy()
        ImageLoader.getInstance().release()
    }

    /**
     * When isLoadingMore is true and no card exists, a full-page error view replaces the toast.
     * Otherwise it shows a toast, or an error toast when isLoadingMore is false.
     */
    private fun showLoadErrorToast() {
        if (isLoadingMore) {
            if (cardManager.count == 0) {
                showStatusView(AppResources4.DrawableIds.img_tips_error_load_error, AppResources4.StringIds.index_feed_error_hint)
                return
            }
            ToastHelper.showToast(activity, AppResources4.StringIds.promo_index_load_error)
        } else {
            ToastHelper.showError(activity, AppResources4.StringIds.promo_index_load_error)
        }
    }

    /**
     * Rebuilds every card from the current items, for example after a view recreation that kept
     * the list.
     */
    private fun refreshFeedAdapter() {
        resetCardState()
        addCards(items)
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends a batch, cutting it so that cards never exceed 500. Example: 480 cards and 30 new
     * items give para 10, so entries 20 to 29 of the batch are removed. An empty batch, or 500 or
     * more cards already, changes nothing.
     */
    private fun appendFeedItems(items1: MutableList<BasicIndexItem>?) {
        if (items1.isListEmpty() || cardManager.count >= 500) {
            return
        }
        coldStart = false
        var removeHead = false
        // number of items beyond the 500 item cap
        val para = items1!!.size + cardManager.count - 500
        if (para > 0) {
            // Since para > 0 only when cardManager.count < 500, indexStart = 500 - count is always
            // above 0 here.
            val indexStart = items1.size - para
            val indexEnd = items1.size
            if (indexStart >= 0) {
                items1.subList(indexStart, indexEnd).clear()
                removeHead = true
            }
        }
        // Read before addCards and addAll, so the inserted range starts at the old end of the
        // adapter.
        val startIndex = adapter.itemCount
        var insertCount = addCards(items1)
        items.addAll(items1)
        // onHeadTrimmed adds one row when the batch was cut, so the inserted range is one longer
        // than addCards reported.
        if (removeHead) {
            onHeadTrimmed()
            insertCount++
        }
        adapter.notifyItemRangeInserted(startIndex, insertCount)
    }

    /**
     * Puts a refreshed batch at the top. On a cold start, fewer than 10 items are put in front of
     * the existing list, and 10 or more replace it. Otherwise the list is trimmed from its end so
     * the result stays near 100. Example: 95 items and 20 new give removeStart 15, so entries 80
     * to 94 go before the 20 are put in front.
     */
    private fun applyRefreshedFeed(response: PegasusFeedResponse?) {
        val items1 = response?.items
        if (items1.isListEmpty()) {
            return
        }
        val count = items1!!.size
        val removeStart = if (coldStart) {
            if (count < 10) {
                prependFeedItems(items1)
                return
            }
            items.clear()
            0
        } else if (items.isNotEmpty()) {
            items.size + count - 100
        } else {
            0
        }
        if (removeStart > 0) {
            val subStart = items.size - removeStart
            // The start index is clamped: 10 items and 200 new give removeStart 110 and subStart
            // -100, so all 10 are removed.
            items.subList(if (subStart < 0) 0 else subStart, items.size).clear()
            (cardManager as FeedCardItem).trimIncompleteRow(items)
        }
        prependFeedItems(items1)
        reportExposureIfIdle()
        schedulePlayback(100)
    }

    /**
     * Ad exposure is reported only while the list is idle; a scroll in progress is reported later
     * by onScrollChanged.
     */
    private fun reportExposureIfIdle() {
        if (recyclerView != null) {
            val rv = recyclerView
            if (rv != null && rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView!!.reportAdExposure()
            }
        }
    }

    /**
     * Handles a successful response without items. With no cards yet it shows an empty view, using
     * the server's follow-mode message when there is one; otherwise it shows a toast. Each branch
     * ends the cold start.
     */
    private fun showFeedLoadError(toastMsg: String?) {
        if (isLoadingMore) {
            if (cardManager.count == 0) {
                if (RecommendSettings.isFollowMode()) {
                    if (toastMsg == null || toastMsg.isBlank()) {
                        showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, AppResources4.StringIds.index_feed_empty_hint)
                    } else {
                        showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, toastMsg)
                    }
                } else {
                    showStatusView(AppResources4.DrawableIds.img_tips_error_not_foud, AppResources4.StringIds.index_feed_empty_hint)
                }
            } else if (RecommendSettings.isFollowMode()) {
                ToastHelper.showToast(activity, AppResources4.StringIds.promo_index_no_more_feed)
            } else {
                ToastHelper.showToast(activity, AppResources4.StringIds.promo_index_load_error)
            }
        } else {
            isLoadingMore = false
            if (RecommendSettings.isFollowMode()) {
                ToastHelper.showToast(activity, AppResources4.StringIds.promo_index_no_more_feed)
            } else {
                ToastHelper.showError(activity, AppResources4.StringIds.promo_index_load_error)
            }
        }
        coldStart = false
    }

    /**
     * API and parse failures get showLoadErrorToast. Any other throwable, including the null
     * passed from loadInitialFeed, ends a cold start and shows a generic error toast.
     */
    private fun handleLoadError(throwable: Throwable?) {
        finishLoading()
        if (throwable is BiliApiException || throwable is BiliApiParseException) {
            showLoadErrorToast()
        } else {
            showColdStartErrorIfNeeded()
            ToastHelper.showError(activity, AppResources4.StringIds.index_feed_error_hint)
        }
    }

    /**
     * Single receiver of every feed request; isCancel reports true whenever activityDie() is true.
     */
    private val feedCallback: ApiCallback<PegasusFeedResponse> = object : ApiCallback<PegasusFeedResponse>() {

        override fun isCancel(): Boolean {
            return activityDie()
        }

        // Loading indicators are cleared for any result, and the config is applied before the
        // items, so layoutMode and newDoubleColumn are settled before cards and the pull tip are
        // made. With isLoadingMore true the batch goes through applyRefreshedFeed and the idle
        // work; otherwise it is appended.
        override fun onSuccess(response: PegasusFeedResponse?) {
            setLoginState(0)
            finishLoading()
            applyConfig(response?.config)
            if (response != null && !response.items.isListEmpty()) {
                updateAutoPlay(response)
                if (isLoadingMore) {
                    applyRefreshedFeed(response)
                    scheduleIdleWork()
                } else {
                    appendFeedItems(response.items)
                }
            } else {
                showFeedLoadError(response?.config?.followMode?.toastMessage)
            }
        }

        override fun onError(throwable: Throwable) {
            handleLoadError(throwable)
        }
    }

    /**
     * Rebuilds the cards in final order: first the new batch, then the old items, which get a
     * fresh pull tip at their head unless this is a cold start. The tip replaces the previous one,
     * so only one exists, and its card type follows the layout. items gets the batch only after
     * the cards are built, matching that order.
     */
    private fun prependFeedItems(items1: MutableList<BasicIndexItem>?) {
        if (items1.isNullOrEmpty()) {
            return
        }
        resetCardState()
        addCards(items1)
        if (items.isNotEmpty()) {
            if (!coldStart) {
                val originalTip = findPullTip()
                if (originalTip != null) {
                    items.remove(originalTip)
                }
                val tip = BasicIndexItem()
                if (isSingleColumn()) {
                    tip.viewType = CardTypes2.indexFeedTipsV1()
                    tip.cardType = "pull_tip_v1"
                } else if (newDoubleColumn) {
                    tip.viewType = CardTypes2.indexFeedTipsAlt()
                    tip.cardType = "pull_tip_v2_new"
                } else {
                    tip.viewType = CardTypes2.indexFeedTipsV2()
                    tip.cardType = "pull_tip_v2"
                }
                items.add(0, tip)
                bindPullTip(tip)
            }
            addCards(items)
        }
        items.addAll(0, items1)
        adapter.notifyDataSetChanged()
        recyclerView?.scrollToPosition(0)
        // A cold start is turned into a refresh request, so the first result still reaches the
        // toast branch below.
        if (coldStart) {
            requestFeedRefresh = true
            coldStart = false
        }
        if (requestFeedRefresh) {
            requestFeedRefresh = false
            val manager = PegasusFeedManager.getInstance()
            val sessionId = manager.sessionId
            // The count toast needs both no pending refresh and a session id; the interest toast
            // and reportMessage need only the session id.
            if (!pendingRefresh && sessionId != null) {
                ToastHelper.showToast(activity, activity?.getString(AppResources4.StringIds.promo_index_new_feed_toast, items1.size))
            }
            if (sessionId != null) {
                val toast = activity?.getString(AppResources4.StringIds.promo_index_new_feed_interest_toast)
                ToastHelper.showToast(activity, toast)

                PegasusFeedManager.getInstance().reportMessage(null)
            }
        }
    }

    private fun showColdStartErrorIfNeeded() {
        if (coldStart) {
            showLoadErrorToast()
            coldStart = false
        }
    }

    /**
     * Clears the pull spinner, the status view and the load-more footer together.
     */
    private fun finishLoading() {
        setRefreshing(false)
        hideStatusView()
        hideLoadingMore()
    }

    /**
     * Calls the base class's setUserVisibleCompat directly, skipping this class's override, so
     * visibleToUser and pendingRefresh are left as they were.
     */
    override fun onShow() {
        super.setUserVisibleCompat(false)
    }

    override fun onHide() {
        refreshFeed()
    }

    /**
     * An idle list reports ad exposure for the visible rows; dragging or settling cancels the
     * strict exposure report.
     */
    override fun onScrollChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollChanged(recyclerView, newState)
        val rc = Rect()
        recyclerView.getGlobalVisibleRect(rc)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> recyclerView.reportAdExposure()
            RecyclerView.SCROLL_STATE_DRAGGING -> AdRouter.reportExposeStrictCancel()
            RecyclerView.SCROLL_STATE_SETTLING -> AdRouter.reportExposeStrictCancel()
        }
    }

    /**
     * Extension on RecyclerView that reads the fragment's items. The bounds check skips positions
     * outside items, such as -1 when nothing is visible. Only items whose ad info is marked as an
     * ad location are reported.
     */
    private fun RecyclerView.reportAdExposure() {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        val startIndex = linearLayoutManager.findFirstVisibleItemPosition()
        val endIndex = linearLayoutManager.findLastVisibleItemPosition()
        for (i in startIndex..endIndex) {
            if (items.size > i && i >= 0) {
                val basicItem = items[i]
                basicItem.adInfo?.let {
                    if (it.isAdLoc) {
                        AdRouter.reportViewExpose(linearLayoutManager.findViewByPosition(i), basicItem.cardType, basicItem.adInfo)
                    }
                }
            }
        }
    }

    override fun getPageName(): String {
        return "tm.recommend.0.0.pv"
    }

    override fun getPageParams(): Bundle? {
        return null
    }

    /**
     * The same visibility check as playFirstVisibleVideo, applied to one given layout position.
     */
    fun autoPlayItemAt(position: Int) {
        val rv = recyclerView
        if (rv != null) {
            val holder = rv.findViewHolderForLayoutPosition(position)
            if (holder != null) {
                val entry = holder.itemView.findViewWithTag<View>("list_player_container") as ViewGroup?
                if (entry != null && VisibilityUtil.isViewMostlyVisible(entry)) {
                    playOrResumeItem(position, entry, holder)
                }
            }
        }
    }

    /**
     * Ignored in single-column mode. Otherwise a player still playing in this container for this
     * fragment's child manager is resumed, and so is a running overlay attached to the container.
     */
    override fun onPlayerContainerDetached(playerContainer: ViewGroup?) {
        if (layoutMode == 1) {
            return
        }
        if (ListPlayerManager.getInstance().isSameContainer(playerContainer) && ListPlayerManager.getInstance().isPlayingFor(childFragmentManager)) {
            ListPlayerManager.getInstance().resume()
        }
        if (DanmakuOverlayManager.isAttached(playerContainer) && DanmakuOverlayManager.isRunning()) {
            DanmakuOverlayManager.resume()
        }
    }

    /**
     * Uses the same condition that updatePendingState copies into pendingRefresh.
     */
    override fun isShown(): Boolean {
        return resumed && visibleToUser
    }

    override fun getContainer(): ViewGroup? {
        return view as ViewGroup?
    }

    override fun getPaddingRes(): Int {
        return AppResources4.DimenIds.bottom_navigation_height
    }

    override fun getKey(): String {
        return EnterType.FEED.name
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    override fun onNavigate(expoDatas: Map<String, Any>?) {}


    /**
     * The keys name the saved instance-state entries. lastPauseElapsed is shared by every instance
     * in the process, so the stale-feed clock outlives any single fragment.
     */
    companion object {
        private const val STATE_SIGN_IN = "index.controller.state.sign_in"
        private const val STATE_REQUEST_FEED_REFRESH = "index.controller.state.request_feed_refresh_state"
        private const val STATE_SHOULD_NOT_SHOW_SIGN_CARD = "index.controller.state.should_not_show_sign_card"
        private var lastPauseElapsed: Long = 0
    }
}
