/*
 * Hosts the video detail page as a one-column list backed by VideoDetailSectionAdapter, and routes
 * taps from that list (like, coin, favorite, share, follow, download, pages, tags, related cards)
 * to helper objects that are mostly created on first use. setVideoDetail stores the current
 * BiliVideoDetail and selected cid, and most handlers read them afterwards. Several handlers stop
 * early through isDetailMissing, with a toast, while no detail has arrived. After a user action,
 * refreshAll or updateFollowState rebinds adapter sections and calls onPrepare on each registered
 * VideoDetailListener, followed by onReset or onFollowChanged. The fragment also listens to a
 * download client for entry changes, tracks the furthest related-video row seen on screen for an
 * exposure report in onDestroy, and closes open dialogs on portrait rotation or back press.
 */
package tv.danmaku.bili.ui.video

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import app.player.PlayProgressStore
import app.player.ErrorReporter2
import app.player.FollowHelper
import app.player.HandlerFactory
import app.player.ItemPagerAdapter2
import app.player.LikeAnimationPopup
import app.player.NeuronsEventReporter
import app.player.PageEntryProvider
import app.player.PlayerHostActivityBase
import app.player.ResolveManager
import app.player.Section2
import app.player.SeasonDownloadService
import app.player.SelectionListener
import app.player.ToastHelper
import app.player.UgcPayFailDialog
import app.player.VideoActionHelper
import app.player.VideoActionListener
import app.player.VideoDetailView
import app.player.VideoDownloadClient
import bolts.Continuation
import bolts.Task
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.base.PreferenceStore
import com.bilibili.lib.ui.LoadingRecyclerFragment
import com.bilibili.paycoin.PayCoinCallback
import com.bilibili.paycoin.PayCoinHelper
import com.bilibili.paycoin.PayCoinRequests
import com.bilibili.paycoin.PayCoinResult
import com.bilibili.relation.widget.FollowButton
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import com.bilibili.videodownloader.model.VideoDownloadEntry
import com.bilibili.xpref.XprefManager
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.AppSettings
import tv.danmaku.bili.R
import tv.danmaku.bili.router.TagRouter
import tv.danmaku.bili.ui.BiliRouter
import tv.danmaku.bili.ui.author.EventReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.api.VideoTripleLike
import tv.danmaku.bili.ui.video.helper.DownloadDialogHelper
import tv.danmaku.bili.ui.video.helper.FavoriteDialogHelper
import tv.danmaku.bili.ui.video.helper.LoginNavigator
import tv.danmaku.bili.ui.video.helper.UgcPayHelper
import tv.danmaku.bili.ui.video.helper.VideoDetailShareHelper
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.ui.video.performance.PlayerTracerProvider
import tv.danmaku.bili.ui.video.performance.PlayerUiTracer
import tv.danmaku.bili.ui.video.section.ActionBarHolder
import tv.danmaku.bili.ui.video.section.RelatedVideoSection
import tv.danmaku.bili.ui.video.section.VideoPagesDelegate
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.video.viewmodel.VideoDetailBinder
import tv.danmaku.bili.utils.AccountUtils
import tv.danmaku.bili.widget.recycler.DividerItemDecoration
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.report.NeuronsEvents
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel
import java.io.FileNotFoundException
import java.util.HashSet

/**
 * Implements many callback interfaces so that one instance can be handed to the adapter, the
 * download client, the pay-coin helper and the share helper as their listener. As a pager page
 * factory, it hands back itself rather than building a new fragment.
 */
class VideoDetailFragment : LoadingRecyclerFragment(), VideoDownloadClient.DownloadListener2, VideoDetailView, SelectionListener, VideoActionListener, ItemPagerAdapter2.FragmentFactory, PayCoinCallback, VideoDetailShareHelper.ShareCountListener, RelatedVideoSection.ActionCallback {
    // ------------------------------------------------------------------
    // 初始化
    // ------------------------------------------------------------------

    private var prefs: PreferenceStore? = null

    /**
     * Created on the first coin click, with this fragment as both host and callback. Configuration
     * and orientation changes are forwarded to it only once it exists.
     */
    private var payCoin: PayCoinHelper? = null

    /**
     * Created on the first share click with this fragment as its listener. onShareRecorded then
     * triggers refreshAll.
     */
    private var shareHelper: VideoDetailShareHelper? = null

    /**
     * Created on the first favorite click. onActivityResult forwards results to it, and onDestroy
     * releases it and sets it back to null.
     */
    private var favoriteHelper: FavoriteDialogHelper? = null

    /**
     * Shared by the like, dislike and triple-like handlers. Each of them creates the helper if it
     * is still null.
     */
    private var tripleLikeHelper: VideoActionHelper? = null

    /**
     * Created in onActivityCreated. onPayUpdate dereferences it with !!, so onPayUpdate must run
     * only after that point.
     */
    private var ugcPayHelper: UgcPayHelper? = null

    /**
     * Set through setPlayerParams and passed as-is to the download dialog in startDownload.
     */
    private var playerParams: SeasonDownloadService? = null

    /**
     * Supplied from outside by setFullscreenHelper. While it is unset, startDownload reports the
     * click but shows no dialog.
     */
    private var fullscreenHelper: DownloadDialogHelper? = null

    /**
     * Page-list sheet created on the first onPagesClick and reused after that. setVideoDetail
     * dismisses it whenever new detail arrives.
     */
    private var pagesFragment: VideoPagesFragment? = null

    /**
     * Current video, null until setVideoDetail runs. It is the gate checked by isDetailMissing,
     * refreshAll, updateFollowState and anchorOf.
     */
    private var detail: BiliVideoDetail? = null

    /**
     * Last mode passed to onScreenModeChanged. It stays null before the first call, so that first
     * change never counts as a transition.
     */
    private var screenMode: PlayerScreenMode? = null

    /**
     * Receives pay-coin results and neuron report events. Every dispatch in this class is skipped
     * while it is null.
     */
    private var eventTube: PlayerHostActivityBase? = null

    /**
     * cid of the selected page. It is 0 until setVideoDetail, setCid or onPageClick sets it, and
     * -1 passed to setVideoDetail means "use the first page".
     */
    private var cid: Long = 0

    /**
     * Becomes true in onUgcPaySuccess and is never reset here. From then on, each setVideoDetail
     * schedules an intro refresh for non-followers, and each follow start is reported as coming
     * from a payment.
     */
    private var ugcPaySuccess = false

    /**
     * Fetched from the activity in onActivityCreated. Its jumpFrom feeds spmIdValue.
     */
    private var videoModel: UgcVideoModel? = null

    /**
     * Kept so that onDestroy can dismiss the like animation if it is still on screen.
     */
    private var recommendPopup: LikeAnimationPopup? = null

    /**
     * Built lazily with this fragment as its callback host. onViewCreated attaches it to the list.
     */
    val adapter by lazy { VideoDetailSectionAdapter(this) }

    /**
     * Adapter position of the furthest related-video row judged visible, or -1 when none has been
     * found yet. findVisibleItem only ever raises it.
     */
    private var visiblePosition = -1

    /**
     * Only preparePage uses this store. It is created on first access from the application
     * context.
     */
    private val dbHelper by lazy { PlayProgressStore(getApplicationContext()) }

    /**
     * A set, so adding the same listener twice keeps one entry. It is emptied in onDestroy.
     */
    private val listeners = HashSet<VideoDetailListener>()

    // 滚屏时候调用的监听器
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Every scroll-state change, not only idle, is forwarded so that adapter sections see
            // it.
            handleScrollState(recyclerView, newState)
        }
    }

    /**
     * Asks the progress store for the played-page marks of the detail held at run time, not at
     * post time. The pages section is refreshed only if the task completes without cancel or fault
     * and the activity is still attached.
     */
    private val pagesRunnable = Runnable {
        val context = getContext()
        if (context != null) {
            val db = PlayProgressStore(context)
            val task = db.loadPagesPlayedAsync(detail)
            task?.continueWith(
                    Continuation<Void, Void?> {
                        // The continuation runs on the UI thread executor, and the activity check
                        // covers the fragment detaching while the task was running.
                        if (it.isCompleted && !it.isCancelled && !it.isFaulted && activity != null) {
                            adapter.refreshPages()
                        }
                        null
                    }, Task.UI_THREAD_EXECUTOR
            )
        }
    }

    var playerService: VideoDownloadClient? = null
        set(value) {
            val old = field
            if (old != null) {
                old.removeListener(this)
            }
            field = value
            if (field != null) {
                field!!.addListener(this)
            }
        }

    fun setPlayerParams(params: SeasonDownloadService?) {
        playerParams = params
    }

    /**
     * Prefers the download client as the page-entry source. It falls back to the activity when no
     * client is set, and returns null if the activity does not implement PageEntryProvider either.
     */
    fun getPageEntryProvider(): PageEntryProvider? {
        return if (playerService != null) {
            playerService as PageEntryProvider?
        } else {
            activity as? PageEntryProvider
        }
    }

    fun getPagerLayout(): View? {
        return (activity as? VideoDetailsActivity)?.getPagerLayout()
    }

    /**
     * Height of the activity's coordinator layout. It is 0 when the host is not a
     * VideoDetailsActivity or has no such layout.
     */
    fun getPlayerContainerHeight(): Int {
        val layout = getCoordinatorLayout()
        return layout?.height ?: 0
    }

    fun getCoordinatorLayout(): ViewGroup? {
        return (activity as? VideoDetailsActivity)?.getCoordinatorLayout()
    }

    fun getAppBarView(): ViewGroup? {
        return (activity as? VideoDetailsActivity)?.getAppBarView()
    }

    /**
     * Current playback position read from the host's player, or 0 when there is none.
     * onShareItemClick divides it by getPlayerDuration.
     */
    fun getPlayerProgress(): Int {
        return (activity as? VideoDetailsActivity)?.getPlayer()?.getCurrentPosition() ?: 0
    }

    fun getPlayerDuration(): Int {
        return (activity as? VideoDetailsActivity)?.getPlayer()?.getDuration() ?: 0
    }

    fun addListener(listener: VideoDetailListener?) {
        // Null listeners are ignored. A listener already in the set is not added a second time.
        if (listener != null) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: VideoDetailListener) {
        listeners.remove(listener)
    }

    // ------------------------------------------------------------------
    // CREATION
    // ------------------------------------------------------------------

    override fun createFragment(): Fragment {
        // The pager gets this same instance back, so the detail list is the page it shows.
        return this
    }

    override fun onViewCreated(recyclerView: RecyclerView, savedInstanceState: Bundle?) {
        // Sets the list up as a single-span grid with no item animator and a thin divider inset by
        // item_spacing. The scroll listener added here drives the related-video exposure tracking.
        super.onViewCreated(recyclerView, savedInstanceState)
        // 设置背景
        recyclerView.setBackgroundResource(R.color.daynight_color_background_card)
        // 设置滚屏监听器
        recyclerView.addOnScrollListener(scrollListener)
        // 设置列表 首先设置行布局
        val context = recyclerView.context
        val layoutManager = GridLayoutManager(context, 1)
        // Lets child views go back to the shared view pool when the list detaches from its window.
        layoutManager.setRecycleChildrenOnDetach(true)
        // 把布局设置为行布局
        recyclerView.layoutManager = layoutManager
        // With no animator, adapter updates repaint rows in place without fade or move animations.
        recyclerView.itemAnimator = null
        // 设置内联分割线
        val inset = resources.getDimensionPixelSize(R.dimen.item_spacing)
        val color = R.color.video_detail_divider_thin_color
        val width = VideoDetailUtils.getHalfDpPixels(getContext()!!)
        val divider = object : DividerItemDecoration(color, width) {
            override fun shouldDrawItem(vh: RecyclerView.ViewHolder): Boolean {
                // 这些条目类型交给分割线处理
                val type = vh.itemViewType
                // Only these view types get a divider line under them, starting item_spacing
                // pixels from the leading edge. All other rows are drawn without one.
                return (type == 50
                        || type == 53
                        || type == 54
                        || type == 55
                        || type == 56
                        || type == 101
                        || type == 102
                        || type == 103
                        || type == 104)
            }
        }
        divider.setStartPadding(inset)
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These three need an attached activity or context, so any code using videoModel, prefs or
        // ugcPayHelper depends on this having run.
        videoModel = UgcVideoModel.get(activity)
        if (playerService != null) {
            playerService!!.addListener(this)
        }
        prefs = VideoDetailPreferences.getPreferences(getContext())
        ugcPayHelper = UgcPayHelper(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (favoriteHelper != null) {
            favoriteHelper!!.handleActivityResult(requestCode, resultCode, data)
        }
        // 检查是否有关注操作
        if (resultCode == Activity.RESULT_OK && requestCode == 10 && data != null) {
            val mid = data.getLongExtra("mid", -1L)
            val follow = data.getBooleanExtra("followed", false)
            VideoDetailUtils.setFollowed(detail, follow)
            if (mid != -1L) {
                updateFollowState(mid, follow)
            }
        }
    }

    fun setEventTube(playerEventTube: PlayerHostActivityBase) {
        eventTube = playerEventTube
    }

    val spmIdValue: String
        get() = videoModel?.jumpFrom ?: 6.toString()

    // ------------------------------------------------------------------
    // EVENTS
    // [ActionBarHolder]
    // ------------------------------------------------------------------

    override fun onAuthorClick() {
        // Opened for a result with request code 10, so that onActivityResult can pick up a follow
        // change made in the author's space.
        BiliRouter.startForResult(getContext(), this, 10, VideoDetailUtils.getOwnerMid(detail), VideoDetailUtils.getOwnerName(detail), AccountUtils.parseIntOrDefault(spmIdValue, 6))
        VideoReporter.reportOpenUserSpace(detail!!.mAvid)
    }

    override fun onRefresh() {
        if (VideoDetailUtils.hasLive(detail)) {
            // Only runs when the owner has a live room. It opens that room by id and router uri
            // from the owner's live extension, with 27001 passed as given.
            BiliRouter.openLiveRoom(getContext(), detail!!.ownerExt!!.liveExt.roomId.toString(), 27001, detail!!.ownerExt!!.liveExt.routerUri)
            VideoReporter.reportLiveEnter(detail!!.mAvid)
        }
    }

    override fun setFollowed(dialogShown: Boolean, followed: Boolean) {
        // The follow result is reported only when no dialog was shown.
        if (!dialogShown) {
            VideoReporter.reportFollowResult(detail!!.mAvid)
        }
    }

    /**
     * 播放标签点击调用此回调
     */
    override fun onLabelClick() {
        if (getContext() == null || detail == null) return
        val label = detail?.mLabel ?: return
        // Type 1 reports a label click and type 2 an activity label with its activity id. Other
        // types report nothing, but the label's uri is still opened when it is not blank.
        if (label.type == 1) VideoReporter.reportLabelClick() else if (label.type == 2) VideoReporter.reportActivityLabel(detail!!.mAvid, detail!!.mActivityId)
        val uri = label.uri
        // 如果uri不为空，就直接打开对应的url
        if (!uri.isNullOrBlank()) {
            BiliRouter.openUri(getContext()!!, uri)
        }
    }

    override fun onLabelShow() {
        val label = detail?.mLabel
        if (label != null && label.type == 1) {
            VideoReporter.reportLabelShow()
        }
    }

    /**
     * 点击点赞调用此回调
     */
    override fun onLikeClick(anchor: View) {
        // onLikeChanged fires whether or not the request succeeded. While attached, it refreshes
        // the lists, plays the pulse and lottie animation only if the detail now reads as liked,
        // and rebinds the player's stats.
        if (isDetailMissing()) return
        if (tripleLikeHelper == null) {
            tripleLikeHelper = VideoActionHelper(activity)
        }
        val helper = tripleLikeHelper
        if (helper != null) {
            // 调用点赞接口
            helper.likeVideo(detail, spmIdValue, object : VideoActionHelper.ActionCallback {
                override fun onLikeChanged(success: Boolean) {
                    if (activity != null) {
                        refreshAll()
                        anchorOf(anchor)
                        VideoDetailBinder.bindPlayerStats(activity as Activity?, detail)
                    }
                }
            })
        }
    }

    /**
     * Sends the same like request as onLikeClick, but without the anchor animation or player-stat
     * rebinding, for callers that have no view to animate.
     */
    fun likeVideo() {
        if (isDetailMissing()) return
        if (tripleLikeHelper == null) {
            tripleLikeHelper = VideoActionHelper(activity)
        }
        val helper = tripleLikeHelper
        if (helper != null) {
            helper.likeVideo(detail, spmIdValue, object : VideoActionHelper.ActionCallback {
                override fun onLikeChanged(success: Boolean) {
                    if (activity != null) {
                        refreshAll()
                    }
                }
            })
        }
    }

    override fun getCurrentPage(): Int {
        val info = (activity as? VideoDetailsActivity)?.getPlayer()?.getPlaybackInfo()
        var ratio = 0.0F
        if (info != null) {
            ratio = VideoScreenModeHelper.getAspectRatio(info)
        }
        // Returns 3 when the player's aspect ratio is above 1.0, and 1 otherwise: for example, a
        // ratio of 1.78 gives 3, while 0.56, NaN or no player at all gives 1.
        return if (!ratio.isNaN() && ratio > 1.0) 3 else 1
    }

    /**
     * 长按三连调用此回调
     */
    override fun onTripleLikeLongPress(itemView: View) {
        // A long press reports button click 1, and onTripleLikeCancel reports 2.
        VideoReporter.reportButtonClick(1)
        if (tripleLikeHelper == null) {
            tripleLikeHelper = VideoActionHelper(activity)
        }
        val helper = tripleLikeHelper
        if (helper != null) {
            // 调用三连接口
            helper.tripleLikeVideo2(detail, spmIdValue, object : VideoActionHelper.ActionCallback {

                override fun onLikeChanged(success: Boolean) {}

                override fun onTripleLike(like: VideoTripleLike?) {
                    if (activity != null) {
                        refreshAll()
                        // The icon pulse and success report need all three of like, coin and
                        // favorite to be true. The intro refresh needs the server's prompt flag on
                        // a not-yet-followed owner, and the player is told about the coin together
                        // with its multiply count.
                        if (like != null && like.like && like.coin && like.fav) {
                            ActionBarHolder.playIconsPulse(itemView)
                            VideoReporter.reportTripleLikeSuccess()
                        }
                        if (like != null && like.prompt && !VideoDetailUtils.isFollowed(detail)) {
                            adapter.refreshIntro()
                        }
                        if (like != null && like.coin && eventTube != null) {
                            eventTube!!.dispatchEvent("DemandPlayerEventPayCoinResult", true, like.multiply)
                        }
                    }
                }
            })
        }
    }

    override fun onTripleLikeCancel(itemView: View) {
        VideoReporter.reportButtonClick(2)
    }

    override fun onDislikeClick() {
        if (isDetailMissing()) return
        if (tripleLikeHelper == null) {
            tripleLikeHelper = VideoActionHelper(activity)
        }
        val helper = tripleLikeHelper
        if (helper != null) {
            helper.dislikeVideo2(detail, spmIdValue, object : VideoActionHelper.ActionCallback {
                override fun onLikeChanged(success: Boolean) {
                    if (activity != null) {
                        refreshAll()
                    }
                }
            })
        }
    }

    override fun onCoinClick() {
        if (isDetailMissing()) return
        if (payCoin == null) {
            payCoin = PayCoinHelper(this, this)
        }
        if (detail != null) {
            // Builds a coin payment of kind 1 for this avid, carrying the original-video flag and
            // spm. The sync-like flag set here is read back from the result in onPayCoinResult.
            val payTarget = PayCoinRequests.createPayTarget(1, detail!!.mAvid, detail!!.isOriginalVideo(), spmIdValue)
            payTarget.setSyncLike(true)
            payCoin!!.pay(payTarget)
        }
    }

    override fun onFavoriteClick() {
        if (isDetailMissing()) return
        if (favoriteHelper == null) {
            favoriteHelper = FavoriteDialogHelper(this, object : FavoriteDialogHelper.FavoriteCallback {
                // Toasts success or removal. The intro refreshes only when the video was
                // favorited, the prompt flag is set and the owner is not followed yet.
                override fun onFavoriteChanged(favorited: Boolean, prompt: Boolean) {
                    refreshAll()
                    if (favorited) {
                        ToastHelper.showToastShort(getContext(), R.string.video_detail_favorite_success)
                        if (prompt && !VideoDetailUtils.isFollowed(detail)) {
                            adapter.refreshIntro()
                        }
                    } else {
                        ToastHelper.showToastShort(getContext(), R.string.video_detail_not_favorite_success)
                    }
                }
            })
        }
        favoriteHelper!!.showFavoriteDialog()
    }

    override fun onShareClick(fromPlayer: Boolean) {
        if (isDetailMissing()) return
        if (shareHelper == null) {
            shareHelper = VideoDetailShareHelper(activity, this)
        }
        // Shows the menu, then tells the helper which page matches the current cid.
        shareHelper!!.showShareMenu(detail, fromPlayer)
        shareHelper!!.setCurrentPage(detail!!.findPageByCid(cid))
    }

    override fun onShareItemClick(fromPlayer: Boolean, shareChannel: String, isSuccess: Boolean) {
        if (isDetailMissing()) return
        // Re-opens the share menu before reporting. The reported progress is position over
        // duration: 30000 of 120000 gives "0.25", and a duration of 0 or less gives "0.0" so that
        // nothing is divided by zero.
        onShareClick(fromPlayer)
        if (detail != null) {
            val duration = getPlayerDuration()
            val progress = if (duration <= 0) 0.0 else getPlayerProgress().toDouble() / duration
            VideoReporter.reportShare(detail!!.mAvid.toString(), shareChannel, progress.toString(), isSuccess)
        }
    }

    override fun onPayCoinResult(result: PayCoinResult?) {
        if (activity == null || result == null) return
        if (result.isSuccess()) {
            // The coin count is always added on success. The video is marked liked only when
            // sync-like was requested and it was not liked before, so likedNow is true only when
            // this payment itself flipped the like.
            VideoDetailUtils.addCoins(detail, result.getCoins())
            val syncLike = result.isSyncLike()
            val likedNow: Boolean
            if (syncLike && !VideoDetailUtils.isLiked(detail)) {
                VideoDetailUtils.setLiked(detail, true)
                likedNow = true
            } else {
                likedNow = false
            }
            refreshAll()
            if (eventTube != null) {
                eventTube!!.dispatchEvent("DemandPlayerEventPayCoinResult", true, result.getCoins(), syncLike)
            }
            // With pref_key_paycoin_is_sync_like on (the default), the intro prompt needs this
            // payment to have newly liked the video. With it off, the prompt and not-followed
            // checks alone decide.
            if (XprefManager.getSharedPreferences(activity!!).getBoolean("pref_key_paycoin_is_sync_like", true)) {
                if (result.isPrompt() && !VideoDetailUtils.isFollowed(detail) && likedNow) {
                    adapter.refreshIntro()
                }
            } else if (result.isPrompt() && !VideoDetailUtils.isFollowed(detail)) {
                adapter.refreshIntro()
            }
            ToastHelper.showToastShort(getContext(), R.string.video_detail_coin_success)
            VideoReporter.reportCoinResult(detail!!.mAvid, result.getCoins())
        } else {
            ToastHelper.showToastShort(getContext(), result.getMessage())
            VideoReporter.reportCoinResult(detail!!.mAvid, 3)
        }
    }

    /**
     * 点击缓存调用。此方法打开缓存视图
     */
    override fun startDownload() {
        // Needs both a detail and a logged-in user. A missing login is only reported and opens no
        // login screen. After reporting avid and cid, the dialog is shown with the current
        // playerService, which must be non-null here.
        if (isDetailMissing()) {
            return
        }
        if (!LoginNavigator.isLoggedIn(getContext()!!)) {
            VideoReporter.reportLoginRequired()
            return
        }
        VideoReporter.reportDownloadClick(detail!!.mAvid)
        VideoReporter.reportDownloadCid(cid)
        val helper = fullscreenHelper
        if (helper != null) {
            helper.show(detail!!, playerService!!, playerParams)
        }
    }

    /**
     * 点击关注调用此回调
     */
    override fun onFollowClick(followButton: View) {
        if (isDetailMissing()) return
        // Follow state is applied optimistically: the start callbacks set the flag and notify
        // listeners before the request finishes, and the error callbacks flip it back. Those error
        // callbacks return true, after opening login, only for login-required errors.
        if (followButton !is FollowButton || detail == null) return
        val follow = followButton
        follow.follow(detail!!.getMid(), VideoDetailUtils.isFollowed(detail),
                32, object : FollowHelper.RelationActionAdapter() {

            override fun isActionEnabled(): Boolean {
                //检查登录状态
                return LoginNavigator.isLoggedIn(getContext()!!)
            }

            override fun isHostGone(): Boolean {
                return activityDie()
            }

            override fun onFollowStart() {
                // event report
                EventReporter.report(EventReporter.Event.createWithKey("follow_vinfo_follow_click", detail!!.mAvid.toString(), cid.toString()))
                if (detail == null) {
                    ToastHelper.showToastShort(getContext(), R.string.br_pls_try_later)
                    return
                }
                // An owner already followed leaves nothing to change.
                if (VideoDetailUtils.isFollowed(detail)) {
                    return
                }
                if (ugcPaySuccess) {
                    VideoReporter.reportFollowFromPay(detail, AccountUtils.getUserIdString(getContext()))
                }
                if (eventTube != null) {
                    val event = NeuronsEvents.NeuronsEvent("player.player.vertical-follow.0.player")
                    eventTube!!.dispatchEvent("BasePlayerEventNeuronsReportEvent", event)
                }
                VideoDetailUtils.setFollowed(detail, true)
                updateFollowState(VideoDetailUtils.getOwnerMid(detail), true)
            }

            override fun isFollowToastSuppressed(): Boolean {
                // Each time the helper asks this question, the uploader section is reloaded, and
                // the answer is left to the default.
                refreshSection()
                return super.isFollowToastSuppressed()
            }

            override fun handleFollowError(e: Throwable): Boolean {
                var requireLogin = false
                VideoDetailUtils.setFollowed(detail, false)
                updateFollowState(VideoDetailUtils.getOwnerMid(detail), false)
                if (AccountUtils.isLoginRequiredError(e)) {
                    LoginNavigator.openLogin(getContext())
                    requireLogin = true
                }
                return requireLogin
            }

            override fun onUnfollowStart() {
                VideoDetailUtils.setFollowed(detail, false)
                updateFollowState(VideoDetailUtils.getOwnerMid(detail), false)
                if (eventTube != null) {
                    val event = NeuronsEvents.NeuronsEvent("player.player.vertical-unfollow.0.player")
                    eventTube!!.dispatchEvent("BasePlayerEventNeuronsReportEvent", event)
                }
            }

            override fun handleUnfollowError(e: Throwable): Boolean {
                var requireLogin = false
                VideoDetailUtils.setFollowed(detail, true)
                updateFollowState(VideoDetailUtils.getOwnerMid(detail), true)
                if (AccountUtils.isLoginRequiredError(e)) {
                    LoginNavigator.openLogin(getContext())
                    requireLogin = true
                }
                return requireLogin
            }

            override fun isUnfollowToastSuppressed(): Boolean {
                // event report
                EventReporter.report(EventReporter.Event.createWithKey("follow_vinfo_unfollow_click", detail!!.mAvid.toString(), cid.toString()))
                return false
            }
        })
    }

    /**
     * 展示分集列表
     */
    override fun onPagesClick(page: BiliVideoDetail.Page?) {
        // Stops when the host is gone or there is no page list. The sheet is built once, then
        // rebound on every call with pages, page source and current page before being shown in
        // R.id.frame.
        if (activityDie() || detail == null || detail!!.mPageList == null) return
        if (pagesFragment == null) {
            pagesFragment = VideoPagesFragment()
        }
        pagesFragment!!.bindPages(detail!!.mPageList, detail!!.mAvid)
        pagesFragment!!.setPageSource(playerService as PageEntryProvider?)
        pagesFragment!!.setCurrentPage(page)
        pagesFragment!!.showIn(activity, childFragmentManager, R.id.frame, "VideoPagesFragment")
        pagesFragment!!.setUserVisibleHint(true)
        VideoReporter.reportPagesShow(detail!!.mAvid)
    }

    override fun onPageClick(page: BiliVideoDetail.Page) {
        // && binds tighter than ||, so a switch is allowed when the video is pending, or when the
        // page number is 1 or less and the video is showing. For example, page 2 of a showing
        // video gets the pay-hint toast instead.
        if (PlayerUgcVideoViewModel.isPendingVideo(activity) || page.mPage <= 1 && PlayerUgcVideoViewModel.isShowingVideo(activity)) {
            EventBusModel.post(activity, "switch_page", page)
            VideoReporter.reportPageSwitch(detail!!.mAvid)
            cid = page.mCid
        } else {
            ToastHelper.showToastShort(activity, R.string.Player_page_pay_hint)
        }
    }

    fun setCid(cid: Long) {
        this.cid = cid
    }

    override fun onTagClick(tag: BiliVideoDetail.Tag) {
        // The tag page opens in every case. isActivity 0 reports a normal tag to both reporters,
        // and any other value reports an activity tag.
        TagRouter.openTag(activity, tag.id, tag.name, "main.ugc-video-detail.0.0")
        if (tag.isActivity == 0) {
            VideoReporter.reportTagClick(detail!!.mAvid, tag.id)
            NeuronsEventReporter.reportTagClick(tag.id.toString())
        } else {
            VideoReporter.reportActivityTag(detail!!.mAvid, tag.id)
        }
    }

    override fun onTagLongClick(tag: BiliVideoDetail.Tag) {
        adapter.updateTag(tag)
    }

    override fun onShareRecorded() {
        refreshAll()
    }

    // ------------------------------------------------------------------
    // EVENTS
    // [RelatedVideoSection]
    // ------------------------------------------------------------------

    override fun onBangumiClicked(video: BiliVideoDetail?, position: Int) {
        VideoReporter.reportRecommendClick(detail!!.mAvid, position)
        // The neuron report uses a one-based position, so adapter position 0 is sent as 1.
        NeuronsEventReporter.reportRelatedVideoClick(video!!.mParam, position + 1, video.mGoTo, "card", detail!!.mAvid, video.mAvid)
    }

    override fun onCardClicked(detail: BiliVideoDetail, position: Int) {
        // The parameter named detail is the clicked card, while this.detail is the video this page
        // shows.
        VideoReporter.reportCardClick(detail!!.mParam, detail.mGoTo, this.detail!!.mAvid)
        VideoReporter.reportCardPosition(detail.mParam, position + 1, detail.mGoTo, this.detail!!.mAvid)
        NeuronsEventReporter.reportRelatedVideoClick(detail.mParam, position + 1, detail.mGoTo, "card", this.detail!!.mAvid, detail.mAvid)
    }

    override fun onVideoClick(video: BiliVideoDetail, position: Int, oIdType: String, oId: String) {
        VideoReporter.reportRelatedClick(video.mParam, position + 1, oIdType, oId, detail!!.mAvid)
        val pParam = video.mParam
        val pPosition = position + 1
        //获取当前页面的aid
        val relatedOid = detail!!.mAvid
        val pAvid = video.mAvid
        NeuronsEventReporter.reportRelatedVideoClick(pParam, pPosition, oIdType, oId, relatedOid, pAvid)
    }

    /**
     * Does nothing when detached or without detail. Otherwise it stops any fling so rebinding is
     * not disturbed by scrolling, refreshes the tag section, reports the refresh, then calls
     * onPrepare followed by onReset on each listener.
     */
    fun refreshAll() {
        if (activity == null || detail == null) {
            // 如果页面已经销毁  或者 视频详情为空
            // 那么不需要刷新
            return
        }
        val recyclerView = getRecyclerView()
        // 停止滚动
        if (recyclerView != null) {
            recyclerView.stopScroll()
        }
        adapter.refreshTagSection()
        LoginNavigator.reportDetailRefresh(detail!!)
        // 触发更新
        for (listener in listeners) {
            if (listener != null) {
                listener.onPrepare()
                listener.onReset()
            }
        }
    }

    /**
     * Same guards and order as refreshAll, but the adapter updates the follow state for this mid,
     * and listeners get onFollowChanged instead of onReset.
     */
    fun updateFollowState(mid: Long, followed: Boolean) {
        if (activity == null || detail == null) {
            // 如果页面已经销毁  或者 视频详情为空
            // 那么不需要刷新
            return
        }
        val recyclerView = getRecyclerView()
        // 停止滚动
        if (recyclerView != null) {
            recyclerView.stopScroll()
        }
        adapter.updateVideoState(mid, followed)
        LoginNavigator.reportDetailRefresh(detail!!)
        // 触发更新
        for (listener in listeners) {
            if (listener != null) {
                listener.onPrepare()
                listener.onFollowChanged()
            }
        }
    }

    private fun refreshSection() {
        adapter.uploaderSection.loadUppers()
    }

    /**
     * Acts only when the detail reads as liked. It pulses recommend_icon inside the anchor and,
     * when a lottie file exists, shows the popup; a FileNotFoundException is reported rather than
     * thrown.
     */
    fun anchorOf(anchor: View) {
        if (activity == null || detail == null) return
        val like = VideoDetailUtils.isLiked(detail)
        if (like) {
            ActionBarHolder.playPulseAnimation(anchor.findViewById<View>(R.id.recommend_icon))
            val lottieFile = LikeAnimationPopup.getLikeAnimationFile(activity, detail)
            if (lottieFile != null) {
                recommendPopup = LikeAnimationPopup(activity)
                try {
                    recommendPopup!!.showAnimation(anchor, lottieFile)
                } catch (e: FileNotFoundException) {
                    ErrorReporter2.report(e)
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // DETAIL
    // ------------------------------------------------------------------

    fun setVideoDetail(video: BiliVideoDetail, cid: Long) {
        // 更新当前详情页面
        detail = video
        // -1 takes the first page's cid. With a null or empty page list, cid keeps its previous
        // value.
        if (cid == -1L) {
            updateCidFromFirstPage(video)
        } else {
            this.cid = cid
        }
        // Played-page marks are fetched only for videos with more than one page.
        prepareDetailSections()
        val tracer = PlayerTracerProvider.getTracer(activity)
        tracer?.mark(PlayerUiTracer.Entry.ON_DETAIL_DATA)
        // 刷新界面
        hideLoading()
        if (pagesFragment != null) {
            // A sheet left open from an earlier video is dismissed before the new detail is bound.
            pagesFragment!!.dismiss()
        }
        adapter.bindDetail(video)
        if (!video.isPageListEmpty()) {
            // Selects the page matching cid and pushes that page's audio to the adapter when it
            // has any.
            val currentPage = video.findPageByCid(cid)
            adapter.selectPage(currentPage)
            if (currentPage?.mAudio != null) {
                adapter.updateAudio(currentPage.mAudio, video.mAvid)
            }
        }
        adapter.refreshPages()
        if (ugcPaySuccess && !VideoDetailUtils.isFollowed(detail)) {
            // 延迟500毫秒刷新
            HandlerFactory.getHandler(0).postDelayed(Runnable {
                if (activity != null) {
                    adapter.refreshIntro()
                }
            }, 500)
        }
        LoginNavigator.reportDetailShown(activity, video, 4, "main.ugc-video-detail.0.0")
        // The triple-like tip is skipped for bangumi jumps.
        if (!VideoDetailUtils.isBangumiJump(video)) {
            showTripleLikeTip()
        }
    }

    private fun updateCidFromFirstPage(detail: BiliVideoDetail?) {
        // Null or empty page lists leave cid untouched.
        if (detail?.mPageList != null && !detail.mPageList!!.isEmpty()) {
            cid = detail.mPageList!![0].mCid
        }
    }

    private fun prepareDetailSections() {
        // Runs only for more than one page. Without a context, the runnable is posted to handler 0
        // to run later, and it checks the context again then, doing nothing if it is still
        // missing.
        if (detail != null && detail!!.mPageList != null && detail!!.mPageList!!.size > 1) {
            if (getContext() == null) {
                val handler = HandlerFactory.getHandler(0)
                handler.post(pagesRunnable)
            } else {
                pagesRunnable.run()
            }
        }
    }

    private fun preparePage(page: BiliVideoDetail.Page?) {
        // Skips null pages and pages already marked played. The pages section refreshes only when
        // the check task completes cleanly and the activity is alive.
        if (page == null || page.mAlreadyPlayed) {
            return
        }
        val task = dbHelper.checkPageAsync(page)
        task?.continueWith(
                Continuation<Void, Void?> {
                    if (it.isCompleted && !it.isCancelled && !it.isFaulted && !activityDie()) {
                        adapter.refreshPages()
                    }
                    null
                }, Task.UI_THREAD_EXECUTOR
        )
    }

    // ------------------------------------------------------------------
    // PlayerScreenMode
    // ------------------------------------------------------------------

    fun onScreenModeChanged(currentMode: PlayerScreenMode) {
        // The share tip shows only on a move into VERTICAL_THUMB from a different, known mode.
        // Repeated VERTICAL_THUMB calls and the very first call never show it.
        if (PlayerScreenMode.VERTICAL_THUMB == currentMode) {
            if (screenMode != null && PlayerScreenMode.VERTICAL_THUMB != screenMode) {
                showShareTip()
            }
        }
        screenMode = currentMode
    }

    fun getScreenMode(): PlayerScreenMode? {
        return screenMode
    }

    private fun showShareTip() {
        var sign = false
        val sharePrompt = AbTestManager.getExperiment("shareIcon")
        // Needs the "shareIcon" experiment hit with value "1", and a stored prompt count below the
        // AppSettings limit: for example, count 2 with limit 3 shows the tip, while 3 with limit 3
        // does not. The count is not changed here.
        if (sharePrompt.isHit() && sharePrompt.variable != null) {
            val value = sharePrompt.variable!!
            sign = "1" == value.value
        }
        var show = false
        if (sign && prefs != null) {
            // 检查分享 icon 弹窗
            val count = prefs!!.getInt("pref_key_share_prompt_time", 0)
            show = count < AppSettings.getSharePromptLimit()
        }
        if (show) {
            adapter.tagSection.bindPreferencesDelayed(prefs!!)
        }
    }

    private fun showTripleLikeTip() {
        // Once pref_key_boolean_triple_like_prompt is true, the tip is never scheduled. Otherwise
        // the tag section is bound to prefs 500 ms later, if the host is still alive.
        if (prefs != null && prefs!!.getBoolean("pref_key_boolean_triple_like_prompt", false)) {
            return
        }
        val handler = HandlerFactory.getHandler(0)
        handler.postDelayed(Runnable {
            if (!activityDie()) {
                adapter.tagSection.bindPreferences(prefs!!)
            }
        }, 500)
    }

    fun onPageChanged(oldPage: BiliVideoDetail.Page?, newPage: BiliVideoDetail.Page?) {
        // Needs detail, a new page and a list. Sheet, selection, pages and audio are all moved to
        // the new page before the inline pages row is scrolled.
        if (detail == null || newPage == null || getRecyclerView() == null) return
        pagesFragment?.setCurrentPage(newPage)
        adapter.selectPage(newPage)
        adapter.refreshPages()
        adapter.updateAudio(newPage.mAudio, detail!!.mAvid)
        val count = adapter.itemCount
        for (i in 0 until count) {
            // Holders exist only for rows that are laid out, so only an on-screen pages row
            // scrolls. The loop stops at the first pages holder, whether or not it contains the
            // new page.
            val vh = getRecyclerView()!!.findViewHolderForAdapterPosition(i)
            if (vh is VideoPagesDelegate.PagesViewHolder) {
                val pages = vh.pages
                if (pages != null) {
                    val index = pages.indexOf(newPage)
                    if (index >= 0) {
                        vh.recycler.smoothScrollToPosition(index)
                    }
                }
                break
            }
        }
        // The page being left is checked in the progress store so that its played mark can update.
        preparePage(oldPage)
    }

    // ------------------------------------------------------------------
    // UgcPayHelper
    // ------------------------------------------------------------------

    fun onPayUpdate(success: Boolean?) {
        // true reports done, while false or null reports cancel. Either way the pay flow is
        // started again for the current detail.
        if (success == true) {
            VideoReporter.reportPayDone(detail)
        } else {
            VideoReporter.reportPayCancel(detail)
        }
        ugcPayHelper!!.pay(detail)
    }

    fun onUgcPaySuccess() {
        // Sets the flag before reloading, so the detail that comes back afterwards sees it. The
        // resolve cache is cleared before the host activity reloads the detail.
        ugcPaySuccess = true
        ToastHelper.showToastShort(getContext(), R.string.ugc_pay_success)
        VideoReporter.reportPayResult(detail, true)
        if (activity is VideoDetailsActivity) {
            ResolveManager.clearCache()
            val activity = activity as VideoDetailsActivity
            activity.refreshDetail()
        }
    }

    fun showErrorDialog(title: String, reason: String) {
        VideoReporter.reportPayResult(detail, false)
        UgcPayFailDialog(getContext()).setTexts(title, reason).show()
    }

    private fun isDetailMissing(): Boolean {
        // Returns true, with a try-later toast, while no detail is set.
        if (detail == null) {
            ToastHelper.showToastShort(getContext(), R.string.br_pls_try_later)
            return true
        }
        return false
    }

    // ------------------------------------------------------------------
    // 相关视频曝光
    // ------------------------------------------------------------------

    private fun reportVisiblePosition() {
        // When no row has been found yet, a fresh search is made with the app bar and tab heights
        // added as an offset. Nothing is reported while the position is still negative.
        if (visiblePosition == -1) {
            val appbarLayout = activity!!.findViewById<AppBarLayout>(R.id.appbar)
            val viewGroup = activity!!.findViewById<ViewGroup>(R.id.tabs)
            val appBarHeight = if (appbarLayout == null) 0 else appbarLayout.height
            val tabHeight = if (viewGroup == null) 0 else viewGroup.height
            updateVisiblePosition(getRecyclerView(), tabHeight + appBarHeight)
        }
        if (visiblePosition < 0) return
        val video = adapter.feedSection.getItem2(visiblePosition)
        if (video is BiliVideoDetail) {
            BLog.d("video.detail.fragment", "title: " + video.mTitle + ", position:" + visiblePosition)
            // Bangumi cards are reported by their param and others by avid. The position is local
            // to the feed section and one-based.
            val from = if (video.mGoTo == "bangumi") video.mParam.toString() else video.mAvid.toString()
            val position = adapter.feedSection.toLocalPosition(visiblePosition)
            val to = detail!!.mAvid
            val trackId = video.getTrackId()
            VideoReporter.reportFeedExposure(from, position + 1, "2", to, trackId)
        }
    }

    override fun onPageSelected(position: Int) {
        // Removes the feed item at the adapter position given here.
        adapter.removeFeedItem(position)
    }

    override fun onItemChanged(section: Section2) {
    }

    private fun handleScrollState(view: RecyclerView, state: Int) {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        BLog.dfmt("video.detail.fragment", "scrollStateChanged -> state(%s), top(%s), bottom(%s)",
                state, rect.top, rect.bottom)
        // Every state change goes to the adapter sections. On idle, the visible row is searched
        // again with no offset.
        adapter.onEvent("scrollStateChanged", view, state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updateVisiblePosition(view, 0)
        }
    }

    /**
     * 更新相关视频的最近位置
     * @param view
     * @param start
     */
    private fun updateVisiblePosition(view: RecyclerView?, start: Int) {
        // Does nothing without a list or with any other layout manager. The search starts from the
        // last visible item and walks upward.
        if (view == null || view.layoutManager !is GridLayoutManager) {
            return
        }
        val layoutManager = view.layoutManager as GridLayoutManager
        val visibleItem = layoutManager.findLastVisibleItemPosition()
        findVisibleItem(view, visibleItem, start, Rect())
    }

    private fun findVisibleItem(view: RecyclerView, position: Int, start: Int, rect: Rect) {
        // Recurses toward position 0 while above the current best. A related row counts as visible
        // when its top plus offset plus half its height is below the screen height: with a 2000 px
        // screen, offset 0, top 1950 and height 200, the sum is 2050, so the previous row is
        // tried. Non-related rows are stepped over only above position 6.
        if (position > visiblePosition) {
            val vh = view.findViewHolderForAdapterPosition(position)
            if (vh is RelatedVideoSection.RelatedHolder || vh is RelatedVideoSection.OperationVideoHolder || vh is RelatedVideoSection.BangumiHolder) {
                vh!!.itemView.getGlobalVisibleRect(rect)
                // Compares against the whole display height, not the list's own height.
                val displayMetrics = Resources.getSystem().displayMetrics
                val fullHeight = displayMetrics.heightPixels
                if (rect.top + start + vh.itemView.height / 2 < fullHeight) {
                    visiblePosition = position
                } else if (position > 0) {
                    findVisibleItem(view, position - 1, start, rect)
                }
            } else if (position > 6) {
                findVisibleItem(view, position - 1, start, rect)
            }
        }
    }

    fun setFullscreenHelper(helper: DownloadDialogHelper) {
        fullscreenHelper = helper
    }

    // ------------------------------------------------------------------
    // DETAIL
    // [VideoDownloadClient.DownloadListener]
    // ------------------------------------------------------------------

    override fun onEntriesLoaded(entries: SparseArray<VideoDownloadEntry<*>>) {
        // A bulk load refreshes the sheet, the whole page and then the pages section.
        if (pagesFragment != null) {
            pagesFragment!!.refreshAdapter()
        }
        refreshAll()
        adapter.refreshPages()
    }

    override fun onEntryChanged(entry: VideoDownloadAVPageEntry?) {
        // After refreshAll, the first bound holder with view type 1 is handled as the pages row
        // and given the entry. The search stops there.
        if (entry != null && pagesFragment != null) {
            pagesFragment!!.onEntryUpdated(entry)
        }
        refreshAll()
        val view = getRecyclerView() ?: return
        val count = adapter.itemCount
        for (i in 0 until count) {
            val vh = view.findViewHolderForAdapterPosition(i)
            if (vh != null && vh.itemViewType == 1) {
                val holder = vh as VideoPagesDelegate.PagesViewHolder
                if (entry != null) holder.updateEntry(entry)
                return
            }
        }
    }

    // ------------------------------------------------------------------
    // DETAIL
    // [Fragment]
    // ------------------------------------------------------------------

    override fun onDestroy() {
        // The exposure report reads the adapter's feed section, so it has to run before resetAll
        // clears the adapter. The listener unregisters from the download client before the
        // listener set is emptied.
        if (recommendPopup != null && recommendPopup!!.isShowing()) {
            recommendPopup!!.dismiss()
        }
        reportVisiblePosition()
        adapter.resetAll()
        if (favoriteHelper != null) {
            favoriteHelper!!.release()
            favoriteHelper = null
        }
        // 移除下载器监听
        if (playerService != null) {
            playerService!!.removeListener(this)
        }
        listeners.clear()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Forwards the change only to helpers that have already been created.
        super.onConfigurationChanged(newConfig)
        if (payCoin != null) {
            payCoin!!.onConfigurationChanged(newConfig)
        }
        if (fullscreenHelper != null) {
            fullscreenHelper!!.onConfigurationChanged(newConfig!!)
        }
        if (shareHelper != null) {
            shareHelper!!.onConfigurationChanged(newConfig)
        }
    }

    // ------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------

    fun onOrientationChanged(orientation: Int) {
        // Portrait closes the download dialog, pages sheet, share menu, coin dialog and favorite
        // dialog. The adapter is told of every orientation, not only portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (fullscreenHelper != null && fullscreenHelper!!.isShowing) {
                fullscreenHelper!!.dismiss()
            }
            if (pagesFragment != null && pagesFragment!!.isVisible) {
                pagesFragment!!.dismissFrom(childFragmentManager)
            }
            if (shareHelper != null) {
                shareHelper!!.dismissShareMenu()
            }
            if (payCoin != null) {
                payCoin!!.dismiss()
            }
            if (favoriteHelper != null) {
                favoriteHelper!!.dismissDialog()
            }
        }

        adapter.onTabChanged(orientation)
    }

    fun onBackPressed(): Boolean {
        // Each press closes one layer, first the download dialog and then the pages sheet. With
        // neither open, back is consumed whenever the adapter reports content.
        if (fullscreenHelper != null && fullscreenHelper!!.isShowing) {
            fullscreenHelper!!.dismiss()
            return true
        }
        if (pagesFragment != null && pagesFragment!!.isVisible) {
            pagesFragment!!.dismissFrom(childFragmentManager)
            return true
        }
        if (adapter.hasContent()) {
            return true
        } else {
            return false
        }
    }

    fun getSelectedCid(): Long {
        // The cid currently selected, 0 before any has been set.
        return cid
    }

    interface VideoDetailListener {

        fun onPrepare()

        fun onReset()

        fun onFollowChanged()
    }

    companion object {
        fun newInstance(): VideoDetailFragment {
            // Plain constructor with no arguments. Detail, cid, client and helpers are all set
            // later through their setters.
            return VideoDetailFragment()
        }
    }
}
