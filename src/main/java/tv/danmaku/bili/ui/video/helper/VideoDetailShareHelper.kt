/*
 * Builds and shows the video detail page's share sheet and its "more" sheet, and supplies the
 * share payload for each target. Either show method first stores the video detail, and the share
 * callbacks, the payload builder and the menu listeners all read that stored detail afterwards;
 * setCurrentPage also needs a detail already stored. When a share target is picked, shareListener
 * asks buildShareBundle for a Bundle. On success it bumps the share count, notifies the
 * ShareCountListener and reports completion through UgcShareRequester, whose DefaultShareCallback
 * turns results into toasts. The more sheet's other items are dispatched by id in
 * menuClickListener to watch-later, download, appeal, settings, feedback or the dislike flow.
 */
package tv.danmaku.bili.ui.video.helper

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.Gravity
import app.player.Reporter2
import app.player.ShareMenuBuilder
import app.player.OnMenuItemClickListener
import app.player.ShareTracker
import app.player.ToastUtils
import app.player.HandlerFactory
import app.player.ShareUrlHelper
import app.player.ErrorReporter2
import app.player.PageEntryProvider
import app.player.EventLogger2
import app.player.ShareSuccessTip2
import app.player.PlayerHostActivityBase
import app.player.reportDislike
import app.player.ImShareLauncher
import com.bilibili.app.comm.supermenu.core.MenuBuilder
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder as SuperShareMenuBuilder
import com.bilibili.app.comm.supermenu.core.MenuItem2
import com.bilibili.app.preferences.BiliPreferencesActivity
import com.bilibili.lib.router.Router
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.ShareSupportChecker
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import com.bilibili.lib.sharewrapper.basic.TagBundleBuilder
import com.bilibili.lib.ui.menu.NormalMenuItem
import com.bilibili.commons.StringUtils
import com.bilibili.app.comm.list.common.widget.ToastHelper as FeedToast
import com.bilibili.app.comm.list.common.widget.ListMenus
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import tv.danmaku.android.log.BLog
import tv.danmaku.android.util.StringParseUtils
import tv.danmaku.bili.AppSettings
import tv.danmaku.bili.R
import tv.danmaku.bili.category.CategoryManager
import tv.danmaku.bili.ui.theme.ThemeManager
import tv.danmaku.bili.ui.video.VideoDetailsActivity
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.video.watchlater.WatchLaterHelper
import tv.danmaku.bili.utils.CountFormatter
import tv.danmaku.biliplayer.features.report.NeuronsEvents
import tv.danmaku.biliplayer.features.share.ShareChannelMapper
import tv.danmaku.biliplayer.features.share.UgcShareRequester

/**
 * Both constructor values may be null. A null activity makes the menu listener and the dislike
 * methods return early, but the share callbacks and buildShareBundle dereference it with !!.
 */
class VideoDetailShareHelper(private val activity: FragmentActivity?, private val countListener: ShareCountListener?) {

    /**
     * Read once at construction from the activity's UgcVideoModel, and passed to WatchLaterHelper
     * as the source of the add. It stays null when no model is found.
     */
    private val modelKey : String?
    private val modelExtra: String

    /**
     * Replaced by showShareMenu and showMoreMenu. Most other members dereference it with !!, so
     * one of those two must run before any share callback, buildShareBundle or setCurrentPage.
     */
    private var videoDetail: BiliVideoDetail? = null
    /**
     * A null value means the whole video is shared, with no page suffix. It stays null for videos
     * with at most one page.
     */
    private var currentPage: BiliVideoDetail.Page? = null

    /**
     * Kept so that onConfigurationChanged can dismiss the post-share tip when the screen turns to
     * landscape.
     */
    private var shareDialog: ShareSuccessTip2? = null
    /**
     * The sheet built most recently by either show method. dismissShareMenu closes only this one.
     */
    private var shareMenu: ShareMenuBuilder? = null

    /**
     * Set only by showShareMenu. buildShareBundle and onCancel pass it to VideoReporter, so
     * showMoreMenu leaves the value from the last showShareMenu call in place.
     */
    private var fromPlayer: Boolean = false

    private val shareListener: ShareCallbacks.ShareCallbackAdapter

    private val shareCallback: UgcShareRequester.DefaultShareCallback
    /**
     * Declared lateinit but assigned inside init right after shareCallback is built. The
     * shareListener callbacks only touch it later, once a share actually runs.
     */
    private lateinit var shareHelper: UgcShareRequester

    private val menuClickListener: OnMenuItemClickListener

    init {
        modelKey = UgcVideoModel.get(activity)?.jumpFrom
        modelExtra = UgcVideoModel.get(activity)?.spmId ?: ""

        // Bridges the share SDK to this class. getShareContent builds the payload on demand for
        // the chosen target, and the result callbacks handle counting, reporting and user
        // feedback.
        shareListener = object : ShareCallbacks.ShareCallbackAdapter() {
            override fun getShareContent(target: String): Bundle? {
                return buildShareBundle(target)
            }

            override fun onSuccess(media: String, result: ShareResult?) {
                super.onSuccess(media, result)
                // The local count goes up before the listener fires, so an onShareRecorded handler
                // already sees the new share total.
                videoDetail?.increaseShares(1)
                countListener?.onShareRecorded()

                shareHelper.reportShareComplete(videoDetail?.mAvid.toString(),
                    media,
                    modelExtra, videoDetail?.mBangumiInfo?.mSeasonId,
                    videoDetail?.mBangumiInfo?.mEpId)

                // Only in-app IM shares get the follow-up tip. It is posted with a 200L delay, and
                // isFinishing is checked when it runs, not when it was posted.
                if (TextUtils.equals(media, "biliIm")) {
                    HandlerFactory.postDelayed(0, Runnable {
                        activity?.also {
                            if (!it.isFinishing) {
                                shareDialog = ShareSuccessTip2(it)
                                shareDialog?.showAt(it, Gravity.BOTTOM)
                                // Tapping the tip relaunches the IM flow with the extras of this
                                // share result. Nothing happens if the result was null.
                                shareDialog?.setOnClickListener {
                                    result?.also { shareResult ->
                                        ImShareLauncher.launch(activity, shareResult.extras)
                                    }
                                }
                            }
                        }
                    }, 200L)
                }
            }

            override fun onFailure(media: String, result: ShareResult) {
                super.onFailure(media, result)
                // The SDK's own "share_message" is shown when present. An empty or missing message
                // falls back to the generic failure string, and only that path needs the
                // activity's resources.
                var message = result.extras?.getString("share_message")
                if (TextUtils.isEmpty(message)) {
                    message = activity!!.getString(R.string.br_bili_share_sdk_share_failed)
                }
                ToastUtils.showShort(activity, message)
            }

            override fun onCancel(media: String, result: ShareResult) {
                super.onCancel(media, result)
                // Requires videoDetail to be set. The cancel is reported twice: once as a share
                // outcome with fromPlayer, and once as a channel event keyed by the avid string.
                VideoReporter.reportShare(videoDetail!!.mAvid, "cancel", null, fromPlayer)
                VideoReporter.reportShareChannel(videoDetail!!.mAvid.toString() + "", "cancel")
            }
        }

        // Receives UgcShareRequester results. Each toast is shown only when the requester passes
        // showToast as true.
        shareCallback = object : UgcShareRequester.DefaultShareCallback() {

            override fun showToast(content: String, showToast: Boolean) {
                if (showToast) ToastUtils.showShort(activity, content)
            }

            override fun onComplete(showToast: Boolean) {
                if (showToast) ToastUtils.showShort(activity, R.string.bili_share_sdk_share_success_2)
            }

            override fun onError(showToast: Boolean) {
                if (showToast) ToastUtils.showShort(activity, R.string.bili_share_sdk_share_success_2)
            }

            // A null activity counts as finishing, which ends the reports' callbacks.
            override fun isActive(): Boolean {
                return !(activity == null || activity.isFinishing)
            }
        }

        shareHelper = UgcShareRequester(shareCallback)

        // Handles items of the more sheet. A null activity yields true before any item is looked
        // at. Share channels are reported and then gated on checkDetailReady. Every other id is
        // routed by the when block, and null or unknown ids return false.
        menuClickListener = OnMenuItemClickListener{item ->
            activity ?: return@OnMenuItemClickListener true
            val keyId = item.id
            if (SuperShareMenuBuilder.isShareable(item)) {
                // keyId is asserted non-null here because isShareable passed. Matching is
                // case-insensitive, so for example "weixin" becomes "2", and an unknown channel
                // becomes "" in the share_way field.
                val shareCode = toShareCode(keyId!!)
                sendEvent("BasePlayerEventNeuronsReportEvent",
                    NeuronsEvents.NeuronsEvent("player.player.option-more.half.player","option","1","share_way",shareCode))
                // The avid is taken with !!, so a missing detail throws here, before the readiness
                // check below can show its toast.
                shareHelper.reportShareStart(videoDetail!!.mAvid.toString(),
                    item.id ?: "", modelExtra, videoDetail?.mBangumiInfo?.mSeasonId,
                    videoDetail?.mBangumiInfo?.mEpId)
                // The boolean returned is true when the detail is not ready (no title) and false
                // when it is, and it goes straight back to the menu.
                if (!checkDetailReady()) {
                    true
                } else {
                    false
                }
            } else if (keyId == null) {
                false
            } else when (keyId) {
                "appeal" -> {
                    VideoAppealHelper.openAppeal(activity, videoDetail)
                    ShareTracker.report(ShareTracker.InfoEyesEvent2.ofClick("28", "vinfo"))
                    sendEvent("BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.option-more.half.player","option","4","share_way",""))
                    true
                }
                "download" -> {
                    sendEvent("BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.option-more.half.player","option","3","share_way",""))
                    (activity as? VideoDetailsActivity)?.run {
                        showDownloadOptions()
                    }
                    true
                }
                "watch_later" -> {
                    Reporter2.reportWatchLaterClick(VideoDetailUtils.getAvidString(videoDetail),
                        "\u89c6\u9891\u8be6\u60c5\u9875\u5f53\u524d\u89c6\u9891")
                    // Both the click report and the add use the avid string of the stored detail,
                    // and modelKey identifies the source.
                    WatchLaterHelper.getInstance().addToWatchLater(VideoDetailUtils.getAvidString(videoDetail), activity, modelKey)
                    ShareTracker.report(ShareTracker.InfoEyesEvent2.ofClick("25", "vinfo"))
                    sendEvent("BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.option-more.half.player","option","2","share_way",""))
                    true
                }
                "player_info" -> {
                    (activity as? VideoDetailsActivity)?.onPlayerVideoStop()
                    true
                }
                "player_setting" -> {
                    val intent = BiliPreferencesActivity.createIntent(activity)
                    // The value 17 is sent under the JumpFrom extra so the preferences screen can
                    // tell where it was opened from.
                    intent.putExtra("PreferenceTools.From.Extra.JumpFrom", 17)
                    activity.startActivity(intent)
                    ShareTracker.report(ShareTracker.InfoEyesEvent2.ofClick("29", "vinfo"))
                    sendEvent("BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.option-more.half.player","option","5","share_way",""))
                    true
                }
                "player_report" -> {
                    (activity as? VideoDetailsActivity)?.showPlayerFeedback()
                    sendEvent("BasePlayerEventNeuronsReportEvent",
                        NeuronsEvents.NeuronsEvent("player.player.option-more.half.player","option","6","share_way",""))
                    true
                }
                "dislike" -> {
                    showDislikeMenu()
                    true
                }
                else -> false
            }
        }
    }

    fun onConfigurationChanged(configuration: Configuration?) {
        // A null configuration is ignored. Only a change to landscape closes the IM share tip; the
        // share sheets stay open.
        configuration?.also {
            if (it.orientation == Configuration.ORIENTATION_LANDSCAPE)
                shareDialog?.dismiss()
        }
    }

    /**
     * Stores the detail and the player flag before anything else, so that a later buildShareBundle
     * or onCancel sees them. If the title has not loaded yet, a toast is shown and no sheet is
     * built.
     */
    fun showShareMenu(detail: BiliVideoDetail?, fromPlayer: Boolean) {
        this.videoDetail = detail
        this.fromPlayer = fromPlayer

        if (!checkDetailReady()) return;

        // The primary title is whatever the router's supermenu action returns for the "vinfo"
        // scene, cast to String.
        val url = Router.getGlobal().withContext(activity)
            .withExtra("scene", "vinfo")
            .open("action://main/supermenu/primary-title/") as String

        shareMenu = ShareMenuBuilder.create(activity).setPrimaryTitle(url)
            .addMenus(SuperShareMenuBuilder(activity).addItems(*SuperShareMenuBuilder.getDefaultChannels()).groups)
            .setMenuItemClickListenerDeprecated(shareListener)
            .setScene("vinfo")
            .setSpmid("main.ugc-video-detail.0.0")
            .setOnMenuItemClickListener(object : OnMenuItemClickListener {
                // Runs on every channel tap: it reports the short channel name and the share
                // start. It always returns false, and with no detail or no item it reports
                // nothing.
                override fun onMenuItemClick(menuItem: MenuItem2?): Boolean {
                    if (videoDetail == null || menuItem == null) {
                        return false
                    }

                    val shortChannel =
                        ShareChannelMapper.toShortChannel(menuItem.id)
                    VideoReporter.reportShareChannel(videoDetail!!.mAvid.toString() + "", shortChannel)
                    shareHelper.reportShareStart(videoDetail?.mAvid.toString(), menuItem.id ?: "", modelExtra,
                        detail?.mBangumiInfo?.mSeasonId, detail?.mBangumiInfo?.mEpId)
                    return false
                }
            })

        shareMenu?.show()
    }

    /**
     * Builds the combined sheet: default share channels forced into one group, then an action
     * group. The action items are chosen from flags on the detail, and player_report is always
     * added last. Unlike showShareMenu, it leaves fromPlayer unchanged.
     */
    fun showMoreMenu(detail: BiliVideoDetail?, playerHost: PlayerHostActivityBase?) {
        this.videoDetail = detail

        if (!checkDetailReady()) return;

        detail ?: return

        val isPause = playerHost != null && playerHost.isPaused
        // Appeal is offered only for videos that have pages and no bangumi info.
        val showReport = !detail.isPageListEmpty && detail.mBangumiInfo == null
        val menuBuilder = MenuBuilder(activity)
        // Watch-later needs a video that is neither restricted nor interactive. Download needs one
        // that is unrestricted, or restricted but still downloadable.
        if (!VideoDetailUtils.isRestricted(detail) && !detail.isInteraction) {
            menuBuilder.addItem("watch_later",
                R.drawable.ugcvideo_ic_supermenu_watch_later,
                R.string.super_menu_title_watch_later)
        }

        if (!VideoDetailUtils.isRestricted(detail) || VideoDetailUtils.isRestrictedDownloadable(detail)) {
            var title = activity?.getString(R.string.action_download)
            // The label becomes "current/total" only when the host provides a page count above
            // zero. For example, pageCount 3 on a 10-episode season gives "3/10". The total comes
            // from the UGC season when there is one, otherwise from the page list, and defaults to
            // 0.
            if (!detail.isPageListEmpty && activity is PageEntryProvider) {
                val totalPage = if (VideoDetailUtils.hasUgcSeason(detail))
                    detail.ugcSeason?.episodeCount ?: 0
                 else
                    detail.mPageList?.size ?: 0

                val curPage = (activity as PageEntryProvider).pageCount
                if (curPage > 0) {
                    title = String.format("%s/%s", curPage, totalPage)
                }
            }
            if (!detail.isInteraction) {
                // A video that cannot be downloaded still gets a download entry, shown with a
                // forbidden icon matched to night or day theme and the "download forbidden" title.
                if (detail.canDownload()) {
                    menuBuilder.addItem("download",
                        R.drawable.ugcvideo_ic_supermenu_download, title)
                } else {
                    val icon = if (ThemeManager.isNightTheme(activity))
                        R.drawable.ugcvideo_ic_supermenu_download_forbidden_night
                    else {
                        R.drawable.ugcvideo_ic_supermenu_download_forbidden
                    }

                    menuBuilder.addItem("download", icon, R.string.title_download_forbid)
                }
            }
        }

        if (showReport) {
            menuBuilder.addItem("appeal", R.drawable.ugcvideo_ic_supermenu_report,
                R.string.super_menu_title_report)
        }
        menuBuilder.addItem("player_setting", R.drawable.ugcvideo_ic_supermenu_setting, R.string.video_player_setting)
        // The dislike entry appears only when the detail reports dislike reasons. showDislikeMenu
        // then checks that the reason title is non-empty.
        if (detail.hasDislikeReasons()) {
            menuBuilder.addItem("dislike", R.drawable.ugcvideo_ic_supermenu_not_interested, R.string.super_menu_title_disincline)
        }

        val url = Router.getGlobal().withContext(activity)
            .withExtra("scene", "vinfo")
            .open("action://main/supermenu/primary-title/") as String

        shareMenu = ShareMenuBuilder.create(activity).setPrimaryTitle(url)
            .addMenus(SuperShareMenuBuilder(activity).addItems(*SuperShareMenuBuilder.getDefaultChannels()).setSingleGroup(true).groups)
            .addMenus(menuBuilder.addItem("player_report", R.drawable.ugcvideo_ic_supermenu_feedback, R.string.video_feedback).groups)
            .setMenuItemClickListenerDeprecated(shareListener)
            .setOnMenuItemClickListener(menuClickListener)
            .setScene("ugc_player")
            .setSpmid("main.ugc-video-detail.0.0")

        shareMenu?.show()
    }

    fun dismissShareMenu() {
        shareMenu?.dismiss()
    }

    /**
     * Requires a stored detail. Single-page and pageless videos always reset currentPage to null,
     * so share links never carry a page for them. For example, a page list of size 1 ignores the
     * given page.
     */
    fun setCurrentPage(page: BiliVideoDetail.Page?) {
        if (this.videoDetail!!.mPageList == null || this.videoDetail!!.mPageList!!.size <= 1) {
            this.currentPage = null
            return
        }

        this.currentPage = page
    }

    /**
     * A null title is treated as "detail not loaded yet". The user gets a long "try later" toast,
     * and callers stop.
     */
    fun checkDetailReady() : Boolean {
        if (videoDetail?.mTitle == null) {
            ToastUtils.showLong(activity, R.string.br_pls_try_later)
            return false
        }

        return true
    }

    /**
     * Builds the payload for one share target. First it chooses a URL, then either an extra bundle
     * for targets ShareSupportChecker supports or a content bundle tailored per platform. page is
     * -1 whenever no page is shared.
     */
    private fun buildShareBundle(media: String?): Bundle {
        var url: String?
        val page: Int
        // COPY prefers the short link. With page 2 on a multi-page video it becomes shortLink +
        // "/p2". Without a short link, COPY falls through to the av URL branch like the other
        // targets.
        if (TextUtils.equals(media, "COPY") && !TextUtils.isEmpty(this.videoDetail!!.mShortLink)) {
            url = this.videoDetail!!.mShortLink
            if (currentPage != null && ShareSupportChecker.supportsPage(media)) {
                page = this.currentPage!!.mPage
                url = url + "/p" + page
            } else
                page = -1
        } else {
            // For example, avid 123 on page 2 gives ".../av123?p=2" before the tracking parameters
            // for the target are added. Page 1 still gets "?p=1" when a current page is set.
            val buffer = StringBuilder(200).append("http://www.video.example/video/av").append(this.videoDetail!!.mAvid)
            page = if (this.currentPage != null && ShareSupportChecker.supportsPage(media)) {
                buffer.append("?p=").append(this.currentPage!!.mPage)
                this.currentPage!!.mPage
            } else
                -1
            url = ShareUrlHelper.appendTrackingParams(media, buffer.toString())
        }

        var coverUrl: String? = videoDetail!!.mCover
        // Every payload build is reported as a share attempt, along with the final URL and
        // fromPlayer.
        VideoReporter.reportShare(videoDetail!!.mAvid, media, url, this.fromPlayer)
        val bundle: Bundle
        if (ShareSupportChecker.isSupported(media)) {
            // A biliIm share of a video whose tid is a child of category 167 uses content type 9.
            // Every other supported target uses 5.
            val shareContentType = if (TextUtils.equals(media, "biliIm") && isInCategory167()) 9 else 5
            bundle = ShareExtraBuilder().setCoverUrl(coverUrl).setAuthorId(
                videoDetail!!.getMid()).setAuthorName(
                videoDetail!!.getAuthor()).
                setTitle(videoDetail!!.mTitle).
                setContentId(videoDetail!!.mAvid).
                setContentType(shareContentType).
                setContentUrl(url).
                setDescription(videoDetail!!.mDescription).setFrom("ugc_detail").build()
        } else {
            val title = videoDetail!!.mTitle

            var content: String? = videoDetail!!.mDescription
            val author = activity!!.getString(R.string.commiter) + ": " + videoDetail!!.getAuthor()

            val builder = ShareContentBuilder()
            var miniAppId: String? = null
            var miniAppPath: String? = null
            var localFile: File? = null
            var imageType = "type_video"
            val isEnableMiniMode = AppSettings.isMiniProgramShareEnabled()
            val hotTagVideo = isHotTagVideo()
            // These values are read up front for every target, though only WEIXIN and
            // WEIXIN_MONMENT use the share count and only WEIXIN uses mini mode.
            val shareCount = VideoDetailUtils.getShares(videoDetail).toLong()
            try {
                // The cached cover file is optional. A lookup error is reported and the share
                // continues with the cover URL alone.
                localFile = ImageLoader.getInstance().getCachedFile(coverUrl)
            } catch (e: Exception) {
                ErrorReporter2.report(e)
            }

            // The SINA target becomes a text share: cover, file and target URL are cleared, and
            // the URL plus a download link are embedded in the text instead.
            if (TextUtils.equals(media, "SINA")) {
                imageType = "type_text"
                coverUrl = null
                localFile = null
                content = activity.getString(R.string.video_share_weibo, title, author, url,
                    "http://d.video.example/download_app.html?bsource=share_weibo")
                url = null
            } else if (TextUtils.equals(media, "QQ"))
                content = getShareSubtitle()
            else if (TextUtils.equals(media, "WEIXIN_MONMENT"))
                content = buildWeixinText(activity, R.string.video_share_weixin_monment_qzone, shareCount)
            else if (TextUtils.equals(media, "QZONE"))
                content = getShareSubtitle()
            else if (TextUtils.equals(media, "GENERIC"))
                content = title + " " + author + " " + url
            else if (TextUtils.equals(media, "COPY"))
                content = url
            else if (TextUtils.equals(media, "WEIXIN"))
                if (isEnableMiniMode) {
                    // The mini-program page parameter is zero-based. For example, page 3 yields
                    // "&page=2". Without a current page, only the avid is passed.
                    miniAppPath = if (currentPage != null && page != -1)
                        "pages/video/video?avid=" + avid + "&page=" + (page - 1)
                    else
                        "pages/video/video?avid=" + avid
                    content = buildWeixinText(activity, R.string.video_share_weixin_qq, shareCount)
                    miniAppId = "WECHAT_MINI_PROGRAM_ID"
                    imageType = "type_min_program"
                }
                else
                    content = getShareSubtitle()

            BLog.i(javaClass.getName(), "target=" + media + ",mTid=" + videoDetail!!.mTid + ",content=" + content)
            // The local image path is used only when the cached file still exists on disk.
            // Otherwise the receiver gets just the image URL.
            builder.setTitle(title).setContent(content).setTargetUrl(url).setImagePath(if (localFile != null && localFile.exists()) localFile.absolutePath else null).setImageUrl(coverUrl).setContentType(imageType)
            if (hotTagVideo)
                builder.setExtra(TagBundleBuilder().addTag(activity.getString(R.string.video_share_hot_tag_text)).build())
            // When mini mode is on, the program id and path are set for every target. For any
            // target other than WEIXIN both are still null.
            if (isEnableMiniMode)
                builder.setProgramId(miniAppId).setProgramPath(miniAppPath)
            bundle = builder.build()
        }
        return bundle
    }

    /**
     * Throws if no detail is stored. It is used only to build the mini-program path.
     */
    private val avid: Long
        get() = videoDetail!!.mAvid

    private fun isHotTagVideo(): Boolean {
        // Only a label of type 1 adds the hot-tag extra to the content bundle.
        return videoDetail != null && videoDetail!!.mLabel != null && videoDetail!!.mLabel!!.type == 1
    }

    /**
     * Falls back to "" when there is no detail or no subtitle, so QQ, QZONE and non-mini WEIXIN
     * shares always get a string.
     */
    private fun getShareSubtitle(): String {
        return if (videoDetail != null && videoDetail!!.shareSubtitle != null) {
            videoDetail!!.shareSubtitle!!
        } else ""

    }

    /**
     * Counts below 100000 produce "" and so no text. For example, 99999 gives "" and 100000 gives
     * the formatted count in the string resource. Only the two WeChat resources are formatted; any
     * other id gives "".
     */
    private fun buildWeixinText(context: Context?, @StringRes textRes: Int, shareCount: Long): String {
        if (shareCount < 100000) {
            return ""
        }

        if (textRes == R.string.video_share_weixin_qq) {
            return context!!.getString(textRes, CountFormatter.formatCount(shareCount))
        } else if (textRes == R.string.video_share_weixin_monment_qzone) {
            return context!!.getString(textRes, CountFormatter.formatCount(shareCount))
        }

        return ""
    }

    private fun showDislikeMenu() {
        if (activity == null) return

        val dislikeReason = videoDetail?.dislikeReasonV2

        // Nothing is shown unless the detail has a dislike reason with a non-empty title.
        if (dislikeReason != null && !StringUtils.isEmpty(dislikeReason.title)) {
            ShareTracker.report(ShareTracker.InfoEyesEvent2.ofClick("27", "vinfo"))
            val menuItems = ArrayList<com.bilibili.lib.ui.menu.MenuItem2>()
            // Reasons without a name are dropped. If the list is null or none have names, a single
            // item submits the dislike with no reason.
            if (dislikeReason.reasons == null) {
                menuItems.add(NormalMenuItem(dislikeReason.title) { submitDislike(null) })
            } else {
                val itemTitles = ArrayList<String>()
                // Filled in step with itemTitles, so the position the reason menu returns indexes
                // the matching reason here.
                val namedReasons = ArrayList<BiliVideoDetail.DislikeReasonV2.ReasonItem>()
                for (reason in dislikeReason.reasons!!) {
                    if (reason.name != null) {
                        itemTitles.add(reason.name!!)
                        namedReasons.add(reason)
                    }
                }
                if (itemTitles.size > 0) {
                    menuItems.add(ListMenus.createReasonMenu(dislikeReason.title, dislikeReason.subtitle, itemTitles) { _, position ->
                        val item = namedReasons[position]
                        submitDislike(item)
                    })
                } else {
                    menuItems.add(NormalMenuItem(dislikeReason.title) { submitDislike(null) })
                }
            }
            ListMenus.showMenuSheet(activity, menuItems)
        }
    }

    /**
     * The confirmation toast is shown before the login check, so logged-out users see it even
     * though no report is sent.
     */
    private fun submitDislike(reason: BiliVideoDetail.DislikeReasonV2.ReasonItem?) {
        if (activity == null) return
        FeedToast.show(activity, R.string.index_feed_dislike_hint)

        val account = BiliAccount.get(activity)
        if (account.isLoggedIn) {
            val params = LinkedHashMap<String, String>()
            params["id"] = VideoDetailUtils.getAvidString(videoDetail)
            params["goto"] = "av"
            if (reason != null) {
                // Only positive ids are sent. For example, mid 0, rid 5 and tagTd 0 add only
                // "rid"="5".
                if (reason.mid > 0) params["mid"] = reason.mid.toString()
                if (reason.rid > 0) params["rid"] = reason.rid.toString()
                if (reason.tagTd > 0) params["tag_id"] = reason.tagTd.toString()
            }

            // The reason id goes along only when it is above zero; otherwise null is passed.
            reportDislike(reason?.id?.takeIf { it > 0 }?.toString(), null,
                "main.ugc-video-detail.0.0", "more.uninterest", params)
        }
    }

    /**
     * Events reach the log only when the activity implements EventLogger2. Otherwise they are
     * silently dropped.
     */
    private fun sendEvent(event: String, vararg args: Any) {
        if (activity is EventLogger2) {
            (activity as EventLogger2).log(event, *args)
        }
    }

    // Whether the video's tid is one of the sub-category ids of category 167.
    private fun isInCategory167(): Boolean {
        // If the video's tid matches any child id, the result is true. With a non-empty id list, a
        // missing detail throws NullPointerException instead of returning false.
        val ids = CategoryManager.getChildTids(167)

        if (ids != null) {
            for (tid in ids) {
                if (tid == videoDetail?.mTid ?: throw NullPointerException()) {
                    return true
                }
            }
        }

        return false
    }

    fun interface ShareCountListener {

        /**
         * Called once after each successful share, after the local share count of the detail has
         * been increased.
         */
        fun onShareRecorded()
    }

    companion object {

        /**
         * Maps a channel id, ignoring case, to the numeric code sent as share_way in the neuron
         * event. Any id not listed maps to "".
         */
        fun toShareCode(item: String): String {
            var shareCode = ""
            shareCode = when {
                "SINA".equals(item, true) -> "1"
                "WEIXIN".equals(item, true) -> "2"
                "WEIXIN_MONMENT".equals(item, true) -> "3"
                "QQ".equals(item, true) -> "4"
                "QZONE".equals(item, true) -> "5"
                "COPY".equals(item, true) -> "6"
                "biliDynamic".equals(item, true) -> "7"
                "biliIm".equals(item, true) -> "8"
                "GENERIC".equals(item, true) -> "9"
                else -> ""
            }
            return shareCode
        }
    }
}
