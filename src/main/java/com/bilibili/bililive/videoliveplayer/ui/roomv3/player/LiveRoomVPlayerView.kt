/*
 * Manages the controls drawn over a vertical live-room player. It binds the top and bottom
 * controller views, handles their clicks in a single onClick, and keeps them in step with LiveData
 * from several view models taken from rootViewModel.viewModelMap. The init block pads the top
 * bars, wires the clicks and the follow button, and sets the magic button from the two shield
 * flags before it subscribes to any view model. When the live stops, the player fragment is
 * removed and the room cover is shown. A waiting hint and a recommendation list are each inflated
 * from their own stub on demand, and attachPlayer and a liveStatus of 2 hide them again. Three
 * observers are registered with observeForever, so onDestroy removes them by hand, along with the
 * follow bubble and any pending handler messages.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.player


import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomBasePlayerView
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import app.player.ClickDelay
import app.DraweeImageLoader
import app.player.FollowHelper
import app.player.IntEventCallback
import app.player.LiveRoomRoutes
import app.player.LiveLog
import app.player.LiveReportDialog
import app.player.PropShieldPopup
import app.player.OnItemClickListener
import app.player.PlayerComponent2
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.PlayerListener2
import app.player.RecommendGridAdapter
import app.player.TeenagerModeManager
import app.ResourceIds2
import app.player.StatusBarHelper
import app.player.ToastUtils

import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.core.ui.toastview.LivePlayerToastView
import com.bilibili.norraria.blps.core.ui.toastview.createActionToast
import com.bilibili.norraria.blps.core.ui.toastview.createDetailedToast
import com.bilibili.norraria.blps.core.ui.toastview.createResultToast
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaAnchorInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserMedalInfo
import com.bilibili.norraria.videoliveplayer.net.beans.skin.NorraRiaSkinItem
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.LiveImageLoader
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.LiveFollowTipsPopupWindow
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical.VerticalPlayerFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.getFocusPendantFlag
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.postRawMessage
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.setDanmuShieldEnabled
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.setGiftShieldEnabled
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.showFeedbackDialog
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.showInputPanel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.showToastText
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra.LiveRoomBasicViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getSubareaParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isAnchorSelf
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.shouldHideGiftEntrance
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.shouldHideOnlineNumber
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.LiveRoomOperationBannerContainer
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.settings.PlayerSettingsMenu
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.socket.LiveRoomSocketViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.TabPageLandFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.reportFollowBubbleVanish
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.reportMyFollowToastShow
import com.bilibili.bililive.videoliveplayer.ui.utils.ColorParser
import com.bilibili.norraria.videoliveplayer.ui.utils.fadeOutThenRun
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveForegroundFrameLayout
import app.player.ScreenUtils
import com.bilibili.norraria.videoliveplayer.utils.LiveSpanBuilder
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.ui.CircleImageView
import com.facebook.drawee.view.GenericDraweeView

import java.util.ArrayList

import tv.danmaku.android.log.BLog

/**
 * Serves as its own click listener for every control wired in bindClickListeners, and also for the
 * close and attention buttons of the recommendation layout. onClick therefore tells the clicked
 * views apart by identity.
 */
class LiveRoomVPlayerView(activity: LiveRoomActivityV3) : LiveRoomBasePlayerView(activity), View.OnClickListener, LogTagProvider {
    override val logTag: String
        get() = "LiveRoomVPlayerView"

    /**
     * These three stay null until showRecommendList inflates the recommendation layout. loadCover
     * reloads coverImage only once it has been set.
     */
    private var coverImage: ScalableImageView? = null
    private var avatarImage: StaticImageView? = null
    private var nickNameView: TextView? = null

    /**
     * recommendView is inflated once and afterwards only switched between GONE and VISIBLE.
     * attentionBtn and closeButton are looked up again every time the list is shown.
     */
    private var recommendView: View? = null
    private var attentionBtn: TextView? = null
    private var closeButton: View? = null
    private var recommendRecycler: RecyclerView? = null
    /**
     * Follow-tips bubble. A new instance replaces it on each bubble request. It is dismissed on a
     * follow tap, when the room becomes followed, when the controls hide, and in onDestroy.
     */
    private var popupWindow: LiveFollowTipsPopupWindow? = null
    /**
     * These views are resolved through property delegates. Only mRecommendStub uses bindView and
     * is nullable, so when that stub is absent ensureRecommendView leaves recommendView null and
     * the whole recommendation path does nothing.
     */
    private val mTopRendingBarLayout: ViewGroup by bindViewFromFactory(ResourceIds2.Ids.ll_top_rending_bar)
    private val mRoomControllerView: ViewGroup by bindViewFromFactory(ResourceIds2.Ids.live_room_controller_view)
    private val mTopContainer: ViewGroup by bindViewFromFactory(ResourceIds2.Ids.top_container)
    private val mBottomControllersGroup: ViewGroup by bindViewFromFactory(ResourceIds2.Ids.bottom_controllers_group)
    private val mTopControllersGroup: ViewGroup by bindViewFromFactory(ResourceIds2.Ids.top_controllers_group)
    private val mSendDanmakuBtn: View by bindViewFromFactory(ResourceIds2.Ids.live_send_danmaku)
    private val mMenuMoreIv: View by bindViewFromFactory(ResourceIds2.Ids.live_menu_more)
    private val mMagicBtn: ImageView by bindViewFromFactory(ResourceIds2.Ids.btn_magic)
    private val mSendGiftBtn: View by bindViewFromFactory(ResourceIds2.Ids.live_send_gift)
    private val mMenuBackIv: View by bindViewFromFactory(ResourceIds2.Ids.live_menu_back)
    private val mCloseIv: View by bindViewFromFactory(ResourceIds2.Ids.iv_close)
    private val mTopRank: View by bindViewFromFactory(ResourceIds2.Ids.live_top_rank)
    private val mTextGuard: TextView by bindViewFromFactory(ResourceIds2.Ids.access_guard)
    private val mUserCover: GenericDraweeView by bindViewFromFactory(ResourceIds2.Ids.user_cover)
    private val mSwitchWaitingStub: ViewStub by bindViewFromFactory(ResourceIds2.Ids.switch_waiting_layout_stub)
    private val mRecommendStub: ViewStub? by bindView(ResourceIds2.Ids.recommend_layout_stub)
    private val mFeedBackTv: TextView by bindViewFromFactory(ResourceIds2.Ids.tv_feedback)
    private val mAnchorAvatarImage: CircleImageView by bindViewFromFactory(ResourceIds2.Ids.avatar)
    private val mAnchorAvatarFrame: StaticImageView by bindViewFromFactory(ResourceIds2.Ids.avatar_frame)
    private val mAnchorOfficialType: StaticImageView by bindViewFromFactory(ResourceIds2.Ids.avatar_official_type)
    private val mFollowBtn: TextView by bindViewFromFactory(ResourceIds2.Ids.follow_button)
    private val mAnchorNicknameTv: TextView by bindViewFromFactory(ResourceIds2.Ids.anchor_nickname)
    private val mOnlineNumberTv: TextView by bindViewFromFactory(ResourceIds2.Ids.online_num)
    private val mOperationRankTv: TextView by bindViewFromFactory(ResourceIds2.Ids.live_operation_rank)
    private val mInputMedal: TextView by bindViewFromFactory(ResourceIds2.Ids.medal_action)
    private val mSkinIv: ImageView by bindViewFromFactory(ResourceIds2.Ids.skin_iv)
    private val mSkinFl: LiveForegroundFrameLayout by bindViewFromFactory(ResourceIds2.Ids.skin_fl)
    private val mBackgroundStatusTv: TextView by bindViewFromFactory(ResourceIds2.Ids.live_background_status)
    private val mCustomToastMsgTv: LivePlayerToastView by bindViewFromFactory(ResourceIds2.Ids.tv_custom_toast_msg)
    private val mOperationContainerV3: LiveRoomOperationBannerContainer by bindViewFromFactory(ResourceIds2.Ids.live_operation_banner_container)
    /**
     * Shield popup, created on the first tap of the magic button and reused after that.
     */
    private var mediaController: PropShieldPopup? = null
    /**
     * Last url given to loadCover. TextUtils.isEmpty on it decides whether either image is loaded.
     */
    private var coverUrl: String? = null
    /**
     * Inflated from mSwitchWaitingStub on first use by ensureHintView. hintText is the tv_hint
     * view inside it.
     */
    private var hintLayout: ViewGroup? = null
    private var hintText: TextView? = null
    /**
     * Each view model is fetched by class from rootViewModel.viewModelMap during construction. A
     * missing or wrongly typed entry throws IllegalStateException, so all four must be registered
     * before this view is built.
     */
    private val userViewModel: LiveRoomUserViewModel = rootViewModel.viewModelMap[LiveRoomUserViewModel::class.java] as? LiveRoomUserViewModel
            ?: throw IllegalStateException(LiveRoomUserViewModel::class.java.getName() + " was not injected !")
    private val giftViewModel: LiveRoomGiftViewModel = rootViewModel.viewModelMap[LiveRoomGiftViewModel::class.java] as? LiveRoomGiftViewModel
            ?: throw IllegalStateException(LiveRoomGiftViewModel::class.java.getName() + " was not injected !")
    private val skinViewModel: LiveRoomSkinViewModel = rootViewModel.viewModelMap[LiveRoomSkinViewModel::class.java] as? LiveRoomSkinViewModel
            ?: throw IllegalStateException(LiveRoomSkinViewModel::class.java.getName() + " was not injected !")
    private val basicViewModel: LiveRoomBasicViewModel = rootViewModel.viewModelMap[LiveRoomBasicViewModel::class.java] as? LiveRoomBasicViewModel
            ?: throw IllegalStateException(LiveRoomBasicViewModel::class.java.getName() + " was not injected !")

    /**
     * Built only on the first tap of the more-menu button, then reused.
     */
    private val liveRoomSettingsHelper by lazy { PlayerSettingsMenu(activity, playerViewModel) }

    /**
     * FollowHelper bound to mFollowBtn. The init block binds it with the starting follow state,
     * and the isFollowed observer rebinds it on every change.
     */
    private val layoutAnimator = FollowHelper()

    /**
     * Callbacks handed to FollowHelper. An action needs a passing login check, the host counts as
     * gone once the activity is finishing, and both toast hooks pass the result to the user view
     * model and return true.
     */
    private val followCallback = object : FollowHelper.RelationActionAdapter() {
        override fun isActionEnabled(): Boolean {
            return rootViewModel.checkLogin()
        }

        override fun isHostGone(): Boolean {
            return activity.isFinishing
        }

        override fun onFollowStart() {
            LiveLog.logDebug(logTag) { "followBtn clicked" }
            userViewModel.onFollowBtnClicked()
            // A follow tap while the bubble is showing reports vanish reason 3 before dismissing
            // it. bubbleListener reports 2 for a tap on the bubble and 1 for its own dismissal.
            if (popupWindow?.isShowing == true) {
                userViewModel.reportFollowBubbleVanish(3)
                dismissPopupWindow()
            }
        }

        // Always returns true after forwarding the follow result. isUnfollowToastSuppressed does
        // the same with false.
        override fun isFollowToastSuppressed(): Boolean {
            userViewModel.onFollowResult(true)
            return true
        }

        override fun isUnfollowToastSuppressed(): Boolean {
            userViewModel.onFollowResult(false)
            return true
        }
    }

    /**
     * Registered with observeForever, so it is not tied to the activity lifecycle. The isFinishing
     * check keeps a late list from inflating views in a closing activity, and onDestroy removes
     * this observer.
     */
    private val recommendObserver = object : Observer<NorraRiaRecommendListV2> {
        override fun onChanged(value: NorraRiaRecommendListV2?) {
            value?.run {
                if (this@LiveRoomVPlayerView.activity.isFinishing) return
                showRecommendList(value)
            }
        }
    }

    /**
     * Feeds showLoadingTips into onLiveStoppedTips, with the value used as the carousel flag. Null
     * values and a finishing activity are ignored.
     */
    private val booleanObserver = object : Observer<Boolean> {
        override fun onChanged(value: Boolean?) {
            value?.run { if (this@LiveRoomVPlayerView.activity.isFinishing) return else onLiveStoppedTips(value) }
        }
    }
    /**
     * Puts showRoundWaitingTips text into the waiting hint. Null values and a finishing activity
     * are ignored.
     */
    private val textObserver = object : Observer<CharSequence> {
        override fun onChanged(value: CharSequence?) {
            value?.run { if (this@LiveRoomVPlayerView.activity.isFinishing) return else showHint(value) }
        }
    }

    /**
     * Views are prepared first: padding, clicks, the follow binding and the magic button level.
     * bindViewModels runs last, so its first callbacks find those views already set up.
     */
    init {
        //初始化和绑定
        initialize()
        // On Lollipop and later, both top bars get a 10 dp left inset. They also get a
        // status-bar-height top inset when the display has no cutout.
        applyPlayerPaddingDefault(mTopContainer)
        applyPlayerPaddingDefault(mTopRendingBarLayout)

        bindClickListeners()
        followHelperBindDefault()
        // The button takes level 1 when either shield is on. For example, shieldGift true with
        // shieldLotteryDanmu false gives level 1, and both false gives 0.
        updateMagicBtnState(rootViewModel.roomData.shieldLotteryDanmu.getValue() || rootViewModel.roomData.shieldGift.getValue())

        bindViewModels()

    }

    /**
     * Attached to each new follow-tips popup. Each callback logs, then reports either the bubble's
     * appearance or a vanish reason to the user view model.
     */
    private val bubbleListener = object : LiveFollowTipsPopupWindow.TipsListener {
        override fun onShown() {
            LiveLog.logDebug(logTag) { "onBubbleShown()" }
            userViewModel.reportMyFollowToastShow()
        }

        override fun onClicked() {
            LiveLog.logDebug(logTag) { "onClickDismiss()" }
            userViewModel.reportFollowBubbleVanish(2)
        }

        override fun onDismissed() {
            LiveLog.logDebug(logTag) { "onAnimEnd()" }
            userViewModel.reportFollowBubbleVanish(1)
        }
    }

    /**
     * Lets the init block reuse the exact padding rule that onPlayerViewAttached applies.
     */
    private fun applyPlayerPaddingDefault(view: View) {
        onPlayerViewAttached(view)
    }

    private fun followHelperBindDefault() {
        // The literals true and 36 go straight to FollowHelper.bind. The isFollowed observer
        // repeats the same values, so both calls must be changed together.
        layoutAnimator.bind(mFollowBtn, rootViewModel.roomData.isFollowed.getValue(), getAnchorUid(rootViewModel.roomData), true, 36, followCallback)
    }


    private fun bindClickListeners() {
        // Uses INVISIBLE rather than GONE, so the gift button's slot in the layout is kept.
        mSendGiftBtn.visibility = if (shouldHideGiftEntrance(rootViewModel.roomData)) View.INVISIBLE else View.VISIBLE

        mSendDanmakuBtn.setOnClickListener(this)
        mMenuMoreIv.setOnClickListener(this)
        mMagicBtn.setOnClickListener(this)
        mSendGiftBtn.setOnClickListener(this)
        mMenuBackIv.setOnClickListener(this)
        mCloseIv.setOnClickListener(this)
        mTopRank.setOnClickListener(this)
        mTextGuard.setOnClickListener(this)
        mAnchorAvatarImage.setOnClickListener(this)
        mAnchorNicknameTv.setOnClickListener(this)
        mOperationRankTv.setOnClickListener(this)
        mInputMedal.setOnClickListener(this)
        mFeedBackTv.setOnClickListener(this)
    }

    /**
     * Handles numeric events from the player, reading arguments by position. Branches 557, 559 and
     * 561 skip silently when the count is too short or a required argument has the wrong type.
     * Branch 560 treats a non-Boolean result as false.
     */
    override fun onPlayerExtraEvent2(eventCode: Int, vararg args: Any?) {
        when (eventCode) {
            // The cast here is unchecked, so the sender must pass a Boolean as the first argument
            // or the cast throws.
            538 -> playerViewModel.freeDataStatus.setValue(args[0] as Boolean)
            // Same effect as a tap: flips the controller groups between visible and invisible.
            541 -> toggleControlsOnTap()
            557 -> {
                if (args.isNotEmpty() && args[0] is String) {
                    showToastText(args[0] as String, mCustomToastMsgTv)
                }
            }
            // Needs a message string and a second argument that may be a no-argument callback. If
            // the callback is null or of the wrong type, the toast is still shown, with role set
            // to null.
            559 -> {
                if (args.isNotEmpty() && args.size >= 2) {
                    val toastString = args[0] as? String
                    val callback = args[1] as? (() -> Unit)
                    if (toastString != null) {
                        // The action label always uses the default quality-switch description
                        // string.
                        val actionDescription = activity.getString(ResourceIds2.StringIds.live_player_switch_quality_action_description_default)


                        showToast(createActionToast(toastString, actionDescription, role = callback), mCustomToastMsgTv)
                    }
                }
            }
            // Chooses between the success and failure strings according to args[0]. A missing
            // string resource is logged instead of crashing the event handler.
            560 -> {
                if (args.isNotEmpty() && args.size >= 1) {
                    val result = (args[0] as? Boolean) ?: false
                    try {
                        val stringIdOnSuccess = activity.getString(ResourceIds2.StringIds.live_player_switch_quality_toast_result_successful)
                        val stringIdOnFail = activity.getString(ResourceIds2.StringIds.live_player_switch_quality_toast_result_fail)
                        showToast(createResultToast(stringIdOnSuccess, stringIdOnFail, result), mCustomToastMsgTv)
                    } catch (e: Resources.NotFoundException) {
                        BLog.e("liveplayertoast", "resources (string) not found")
                    }
                }
            }
            561 -> {
                if (args.isNotEmpty() && args.size >= 3) {
                    val leftIconUrl = args[0] as? String
                    val textTop = args[1] as? String
                    val textBottom = args[2] as? String

                    // tipsShowTime stays 10000 unless a fourth argument of type Long is given. For
                    // example, (url, top, bottom, 3000L) uses 3000, but an Int 3000 fails the Long
                    // check and 10000 is kept.
                    var tipsShowTime = 10000L
                    if (args.size >= 4 && args[3] is Long) {
                        tipsShowTime = args[3] as Long
                    }
                    var callback: (() -> Unit)? = null
                    // The optional fifth argument becomes the toast callback, or null if it has
                    // another type.
                    if (args.size >= 5) {
                        callback = args[4] as? (() -> Unit)
                    }

                    // All three strings must be non-null; otherwise nothing is shown.
                    if (leftIconUrl != null && textTop != null && textBottom != null) {
                        showToast(createDetailedToast(leftIconUrl, textTop, textBottom, tipsShowTime, role = callback), mCustomToastMsgTv)
                    }
                }
            }
        }
    }


    /**
     * Every subscription uses the tag "LiveRoomVPlayerView". The lifecycle-bound ones take the
     * activity as owner. The observeForever registrations below must match the removals in
     * onDestroy.
     */
    private fun bindViewModels() {
        playerViewModel.showFeedBack.observe(activity, "LiveRoomVPlayerView") {
            // Only true opens the dialog. The feedback button sets this value to true in onClick.
            if (it != null && it) {
                showFeedbackDialog(playerViewModel)
            }
        }

        basicViewModel.guardNum.observe(activity, "LiveRoomVPlayerView") {
            it?.let { setFleetCount(it) }
        }
        basicViewModel.guardAchievement.observe(activity, "LiveRoomVPlayerView") {
            it?.let { ImageLoader.getInstance().loadImage(it.headmapUrl, mAnchorAvatarFrame) }
        }
        // Any non-null value counts as a follow request, whatever its content.
        playerViewModel.followClick.observe(activity, "LiveRoomVPlayerView") {
            if (it != null) {
                userViewModel.onFollowBtnClicked()
            }
        }
        // showLoadingTips, recommendData and, further down, showRoundWaitingTips are observed
        // forever. onDestroy removes these three observers.
        playerViewModel.showLoadingTips.observeForever("LiveRoomVPlayerView", booleanObserver)
        // 推荐直播间
        playerViewModel.roomData.recommendData.observeForever("LiveRoomVPlayerView", recommendObserver)
        playerViewModel.hideFeedback.observe(activity, "LiveRoomVPlayerView") {
            if (it == true) {
                hideFeedbackEntrance()
            }
        }
        // Each shield observer combines its new value with the other flag's current value, so the
        // magic button shows the OR of the two.
        rootViewModel.roomData.shieldGift.observe(activity, "LiveRoomVPlayerView") {
            if (it != null) {
                updateMagicBtnState(it || rootViewModel.roomData.shieldLotteryDanmu.getValue())
            }
        }
        rootViewModel.roomData.shieldLotteryDanmu.observe(activity, "LiveRoomVPlayerView") {
            if (it != null) {
                updateMagicBtnState(it || rootViewModel.roomData.shieldGift.getValue())
            }
        }

        // May pass null; updateAnchor then leaves the anchor views as they are.
        rootViewModel.roomData.anchorInfo.observe(activity, "LiveRoomVPlayerView") {
            updateAnchor(it)
        }
        rootViewModel.roomData.roomInitInfo.observe(activity, "LiveRoomVPlayerView") {
            it?.let(this::updateFrameBadgeInfo)
        }

        // Resolved here only for the online-count observer. A missing entry throws, just as it
        // does for the fields.
        val socketViewModel = rootViewModel.viewModelMap[LiveRoomSocketViewModel::class.java] as? LiveRoomSocketViewModel
                ?: throw IllegalStateException(LiveRoomSocketViewModel::class.java.getName() + " was not injected !")
        socketViewModel.onlineText.observe(activity, "LiveRoomVPlayerView") { v1 ->
            v1?.let {
                // Visibility is re-evaluated on every text update. INVISIBLE keeps the slot
                // occupied when the room hides its online count.
                mOnlineNumberTv.visibility = if (shouldHideOnlineNumber(rootViewModel.roomData)) View.INVISIBLE else View.VISIBLE
                mOnlineNumberTv.text = it
            }
        }
        observeRank()
        // On each follow change: both follow buttons are restyled, a visible bubble is closed once
        // following, and FollowHelper is rebound with the new state.
        rootViewModel.roomData.isFollowed.observe(activity, "LiveRoomVPlayerView") {
            it?.let {
                changeFollowState(it)

                if (it) {
                    dismissPopupWindow()
                }

                layoutAnimator.bind(mFollowBtn, it, getAnchorUid(rootViewModel.roomData), true, 36, followCallback)
            }

        }
        playerViewModel.showRoundWaitingTips.observeForever("LiveRoomVPlayerView", textObserver)
        // A liveStatus of 2 clears the cover, the recommendation list and the hint, and brings the
        // controller back. Other values are ignored here.
        playerViewModel.roomData.liveStatus.observe(activity, "LiveRoomVPlayerView") {
            it?.let { l ->
                if (l == 2) {
                    hideOverlays()
                }
            }
        }
        playerViewModel.reportInfo.observe(activity, "LiveRoomVPlayerView") {
            // Opens the report dialog with the captured bitmap and playerViewModel.lastCid.
            // showBitmapReport then resets lastCid to 0.
            it?.let { showBitmapReport(it, playerViewModel.lastCid) }
        }
        // The worn medal may be null; updateMedalInput then shows the no-medal background.
        userViewModel.getCurrentWearedModel().observe(activity, "LiveRoomVPlayerView") {
            updateMedalInput(it)
        }
        userViewModel.sendDanmakuResult.observe(activity, "LiveRoomVPlayerView") {
            it?.let {
                // The pair's second value goes into a LivePlayerEventLiveRoomAppendDanmaku player
                // event. Its first value is posted as a raw message.
                playerViewModel.playerEvents.setValue(MessageArgsEvent("LivePlayerEventLiveRoomAppendDanmaku", it.second))
                postRawMessage(it.first)
            }
        }
        userViewModel.getFollowTipBubble().observe(activity, "LiveRoomVPlayerView") {
            // Bubble requests are handled only in VERTICAL_FULLSCREEN, and are skipped while
            // another bubble is still showing.
            if (it == null || getScreenMode(this) != PlayerScreenMode.VERTICAL_FULLSCREEN) return@observe
            if (popupWindow?.isShowing == true) return@observe
            // The bubble anchors on mFollowBtn, so hidden controls are toggled back on before it
            // is shown.
            if (mBottomControllersGroup.visibility == View.INVISIBLE) {
                toggleControlsOnTap()
            }
            popupWindow = LiveFollowTipsPopupWindow(
                BiliContext.application(),
                PlayerScreenMode.LANDSCAPE
            )
            popupWindow?.setListener(bubbleListener)
            popupWindow?.show(mFollowBtn)

            // Resetting to null means a later redelivery of this value reaches the null check and
            // returns early.
            userViewModel.getFollowTipBubble().setValue(null)

        }

        // A null skin clears the image; a non-null skin shows the bitmap held by the skin view
        // model.
        skinViewModel.skinLiveValue.observe(activity, "LiveRoomVPlayerView") { changeSkinInfo(it) }


        rootViewModel.roomData.verticalDanmu.observe(activity, "LiveRoomVPlayerView") {
            if (it != null) {
                // rebindParamsObserver only sets mSkinIv visibility from this flag.
                rebindParamsObserver(it)
            }
        }
        playerViewModel.updateBackgroundStatus.observe(activity, "LiveRoomVPlayerView") {
            if (it != null) {
                // true shows the background status text and false clears and hides it; see
                // setPkState.
                setPkState(it)
            }
        }
    }

    /**
     * For a non-null item, the image fades out and then shows skinViewModel.verticalBitmap rather
     * than anything read from the item. A null item fades out and clears the bitmap.
     */
    private fun changeSkinInfo(value: NorraRiaSkinItem?) {
        value?.run {
            mSkinIv.fadeOutThenRun(activity, {
                mSkinIv.setImageBitmap(skinViewModel.verticalBitmap)
            })

            // Visibility is set right away rather than after the fade. It follows the
            // vertical-danmaku preference, which counts as true when unset.
            val isDanmuVertical = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(ResourceIds2.StringIds.pref_key_danmaku_orientation_vertical), true)
            mSkinIv.visibility = if (isDanmuVertical) View.VISIBLE else View.GONE
        } ?: mSkinIv.fadeOutThenRun(activity, {
            mSkinIv.setImageBitmap(null)
        }
        )
    }

    private fun rebindParamsObserver(it: Boolean) {
        mSkinIv.visibility = if (it) View.VISIBLE else View.GONE
    }

    /**
     * Shows the controller unless shouldReset is set, then hides the cover, the list and the hint.
     * Hiding the hint also restores the normal background.
     */
    private fun hideOverlays() {
        onPlayerResumed()
        hideUserCover()
        hideRecommendView()
        hideHintLayout()
    }

    private fun hideRecommendView() {
        recommendView?.visibility = View.GONE
    }

    private fun hideUserCover() {
        mUserCover.visibility = View.GONE
    }

    /**
     * Caps the count at 999+. 0 or less gives the bare fleet label, 42 gives the label plus " 42",
     * and 1500 gives the label plus " 999+".
     */
    private fun setFleetCount(fleetCount: Int) {
        val fleet = activity.getString(ResourceIds2.StringIds.fleet)
        mTextGuard.text =
                if (fleetCount <= 0) fleet else fleet + " " + (if (fleetCount <= 999) fleetCount.toString() else "999+")
    }

    private fun observeRank() {
        // A non-empty rankDesc reports a show event, shows the pill and tints it with the parsed
        // theme colour. mutate() keeps the tint from spreading to other drawables that share the
        // same state. An empty rankDesc hides the pill.
        basicViewModel.roomRankInfo.observe(activity, "LiveRoomVPlayerView", object : Observer<NorraRiaRoomRankInfo> {
            override fun onChanged(t: NorraRiaRoomRankInfo?) {
                if (t == null) return
                if (t.rankDesc.isNotEmpty()) {
                    val params = rootViewModel.buildReporterMap(getScreenStatusParams())
                            .addParams("area_id", getAreaId(rootViewModel.roomData))
                    reportCommonEvent("room_hotlist_show", params, false)

                    mOperationRankTv.visibility = View.VISIBLE
                    mOperationRankTv.text = t.rankDesc
                    val color = ColorParser.parseThemeColor(t.color)
                    mOperationRankTv.background?.let {
                        DrawableCompat.setTint(it.mutate(), color)
                    }
                } else {
                    mOperationRankTv.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Loads the frame only when its value is non-empty. The guardAchievement observer also loads
     * into mAnchorAvatarFrame, so whichever fires last sets the frame.
     */
    private fun updateFrameBadgeInfo(info: NorraRiaRoomEssentialInfo) {
        info.pendants?.frame?.value?.takeIf { it.isNotEmpty() }?.run {
            ImageLoader.getInstance().loadImage(this, mAnchorAvatarFrame)
        }
    }

    /**
     * Keeps the main follow button and the recommendation attention button in the same state. Only
     * the main button gets the followed icon; passing 0 for every side clears it.
     */
    private fun changeFollowState(isFollowed: Boolean) {
        mFollowBtn.visibility = View.VISIBLE
        mFollowBtn.isSelected = isFollowed
        mFollowBtn.setText(if (isFollowed) ResourceIds2.StringIds.live_is_followed else ResourceIds2.StringIds.live_follow)

        attentionBtn?.apply {
            visibility = View.VISIBLE
            isSelected = isFollowed
            setText(if (isFollowed) ResourceIds2.StringIds.live_is_followed else ResourceIds2.StringIds.live_follow)
        }

        if (isFollowed) {
            mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(ResourceIds2.DrawableIds.ic_live_followed_state, 0, 0, 0)
        } else {
            mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Null data or a null baseInfo changes nothing. Role 0 and role 1 each pick their own
     * certification drawable, and any other role hides the badge. A null officialInfo leaves the
     * badge as it was.
     */
    private fun updateAnchor(data: NorraRiaAnchorInfo?) {
        data?.run {
            val face = baseInfo?.face
            if (face != null && face.isNotEmpty()) {
                // an empty avatar url skips only the avatar load
                ImageLoader.getInstance().loadImage(face, mAnchorAvatarImage)
            }
            baseInfo?.run {
                mAnchorNicknameTv.text = uName
                if (officialInfo != null) {
                    when (officialInfo?.role) {
                        0 -> {
                            mAnchorOfficialType.visibility = View.VISIBLE
                            mAnchorOfficialType.setImageResource(ResourceIds2.DrawableIds.live_ic_certification_official)
                        }
                        1 -> {
                            mAnchorOfficialType.visibility = View.VISIBLE
                            mAnchorOfficialType.setImageResource(ResourceIds2.DrawableIds.live_ic_certification_enterprise)
                        }
                        else -> mAnchorOfficialType.visibility = View.GONE
                    }
                }
            }
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////Override////////////////////////////////////////////////

    override fun createPlayerFragment(): PlayerListener2 = VerticalPlayerFragment()

    /**
     * Wraps a new VerticalPlayerFragment, separate from the one that createPlayerFragment returns.
     */
    override fun createPlayerBuilder(): PlayerComponent2<Any> {
        return PlayerComponent2(VerticalPlayerFragment())
    }

    /**
     * Clears every end-of-live overlay and syncs the danmaku orientation before the base class
     * attaches, so a reattached player starts with no cover, hint or list on top of it.
     */
    override fun attachPlayer(playerParams: PlayerParams, playerListener: IntEventCallback) {
        onPlayerResumed()
        hideRecommendView()
        hideHintLayout()
        hideUserCover()
        playerViewModel.syncDanmakuVertical()
        super.attachPlayer(playerParams, playerListener)
    }


    override fun onPlayerViewAttached(view: View) {

        // Below Lollipop no padding is applied at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val marginLeft = ScreenUtils.dpToPx(activity, 10f)
            // With a cutout, the status bar is painted black and only the left inset is set.
            // Otherwise the view also moves down by the status bar height.
            if (hasDisplayCutout()) {
                this.setStatusBarColor(android.R.color.black)
                view.setPadding(marginLeft, 0, 0, 0)
            } else {
                view.setPadding(marginLeft, StatusBarHelper.getStatusBarHeight(activity), 0, 0)
            }
        }
    }

    /**
     * Applied once, to the newly inflated recommendation layout. With a cutout it only paints the
     * status bar black; otherwise it adds top padding. Unlike onPlayerViewAttached, it has no SDK
     * check and no left inset.
     */
    private fun applyPlayerPadding(recommendView: View) {
        if (hasDisplayCutout()) {
            this.setStatusBarColor(android.R.color.black)
        } else {
            recommendView.setPadding(0, StatusBarHelper.getStatusBarHeight(activity), 0, 0)
        }
    }

    fun showSettings(v: View) {
        liveRoomSettingsHelper.showEllipsisMenu(v)
    }

    /**
     * Clears shouldReset before calling onPlayerResumed, so the controller is always made visible
     * here. The rending bar stays hidden while the player is shown.
     */
    override fun onPlayerShown() {
        shouldReset = false
        mTopRendingBarLayout.visibility = View.GONE
        onPlayerResumed()
    }

    override fun onPlayerHidden() {
        mTopRendingBarLayout.visibility = View.VISIBLE
    }

    /**
     * Does nothing while shouldReset is set. Otherwise it shows the controller and publishes
     * controllerShow = true.
     */
    override fun onPlayerResumed() {
        if (shouldReset) return
        mRoomControllerView.visibility = View.VISIBLE
        playerViewModel.controllerShow.setValue(true)
    }

    override fun onPlayerPaused() {
        mRoomControllerView.visibility = View.GONE
    }

    /**
     * Compares the clicked view by identity with each bound control.
     */
    override fun onClick(v: View?) {
        when (v) {
            mSendDanmakuBtn -> {
                LiveLog.logInfo(logTag) { "sendDanmakuBtn clicked" }
                dispatchPlayerEvent("panel_input")
            }
            mMenuMoreIv -> {
                LiveLog.logInfo(logTag) { "menuMore clicked" }
                showSettings(mMenuMoreIv)
            }
            mMagicBtn -> {
                LiveLog.logInfo(logTag) { "magicBtn clicked" }
                showMagicMenu(mMagicBtn)
            }
            mSendGiftBtn -> {
                LiveLog.logInfo(logTag) { "send gift btn clicked" }
                giftViewModel.onGiftClick()
            }
            // The top back button, the close icon and the recommendation close button all act like
            // the system back key.
            mMenuBackIv, closeButton, mCloseIv -> {
                LiveLog.logInfo(logTag) { "onBack button clicked" }
                activity.onBackPressed()
            }
            mTopRank -> {
                LiveLog.logInfo(logTag) { "top rank clicked" }
                TabPageLandFragment.show(activity)
            }
            // Opens the same tab page as the rank button, but with the true flag.
            mTextGuard -> {
                LiveLog.logInfo(logTag) { "text guard clicked" }
                TabPageLandFragment.show(activity, true)
            }
            attentionBtn -> {
                LiveLog.logInfo(logTag) { "recommendFollowBtn clickec" }
                // Blocks repeat taps on the recommendation follow button for 400 before asking the
                // view model to follow. Unlike mFollowBtn, this does not touch the bubble.
                ClickDelay.disableClicksFor(v, 400)
                userViewModel.onFollowBtnClicked()
            }
            mFollowBtn -> {
                LiveLog.logInfo(logTag) { "followBtn clicked" }
                userViewModel.onFollowBtnClicked()
                if (popupWindow?.isShowing == true) {
                    userViewModel.reportFollowBubbleVanish(3)
                    dismissPopupWindow()
                }
            }

            mAnchorAvatarImage, mAnchorNicknameTv -> {
                LiveLog.logInfo(logTag) { "avatar, nickname clicked" }
                // Looked up on every tap; throws if the card view model is missing.
                val cardViewModel = rootViewModel.viewModelMap[LiveRoomCardViewModel::class.java] as? LiveRoomCardViewModel
                        ?: throw IllegalStateException(LiveRoomCardViewModel::class.java.getName() + " was not injected !")
                cardViewModel.loadUpCardInfo()
            }
            mOperationRankTv -> {
                // In teenager mode, a toast blocks the rank page and nothing is reported.
                // Otherwise any h5Url is sent to the hybrid view model, the click is reported, and
                // the rank info is reloaded.
                if (TeenagerModeManager.getInstance().isLimited("live")) {
                    ToastUtils.showShort(activity, ResourceIds2.StringIds.live_teenagers_mode_limit_tips)
                    LiveLog.logInfo(logTag) { "mOperationRankTv click but live_teenagers_mode_limit" }
                } else {
                    LiveLog.logInfo(logTag) { "operation rank clicked" }
                    basicViewModel.roomRankInfo.getValue()?.h5Url?.run {
                        val request = UrlRequest(this, 0)
                        val hybridViewModel = rootViewModel.viewModelMap[LiveRoomHybridViewModel::class.java] as? LiveRoomHybridViewModel
                                ?: throw IllegalStateException(LiveRoomHybridViewModel::class.java.getName() + " was not injected !")
                        hybridViewModel.dispatchUriEvent.setValue(request)
                    }
                    reportCommonEvent("room_hotlist_click", basicViewModel.buildReporterMap(getScreenStatusParams(), getSubareaParams()), false)
                    basicViewModel.loadLiveRoomOperationRankInfo()
                }
            }

            mInputMedal -> {
                LiveLog.logInfo(logTag) { "input medal clicked" }
                // Opens the medal panel through the player view model, with no login check.
                playerViewModel.showPanel("panel_medal")
            }
            mFeedBackTv -> {
                LiveLog.logInfo(logTag) { "feedBack clicked" }
                playerViewModel.showFeedBack.setValue(true)
            }
        }
    }

    /**
     * Level 1 when any shield is on and 0 otherwise; the level selects the drawable state of the
     * button image.
     */
    private fun updateMagicBtnState(shield: Boolean) {
        LiveLog.logDebug(logTag) { "updateMagicBtnStatus, shield:$shield" }
        mMagicBtn.setImageLevel(if (shield) 1 else 0)
    }


    /**
     * Reuses one popup. Dismissing it posts LivePlayerEventLiveHideMediaController. Showing it
     * posts the matching show event and reports a gift-effect click. Its two toggles call the
     * danmaku and gift shield setters.
     */
    private fun showMagicMenu(v: View) {
        LiveLog.logInfo(logTag) { "onMagicBtnClicked()" }
        val listener = PopupWindow.OnDismissListener {
            playerViewModel.playerEvents.setValue(MessageArgsEvent("LivePlayerEventLiveHideMediaController"))
        }
        val magicMenuListener = object : PropShieldPopup.ShieldPopupListener {
            override fun onDanmuChanged(isChecked: Boolean) {
                this@LiveRoomVPlayerView.setDanmuShieldEnabled(isChecked)
            }

            override fun onEffectChanged(isChecked: Boolean) {
                this@LiveRoomVPlayerView.setGiftShieldEnabled(isChecked)
            }
        }

        if (mediaController == null) {
            mediaController = PropShieldPopup(v, magicMenuListener, listener)
        }
        mediaController?.run {
            // The popup keeps the view it was created with, so a different anchor is applied
            // before it is shown.
            if (this.isAnchorChanged(v)) {
                this.setAnchorView(v)
            }
            // the popup reads both shield states from the preferences each time it shows
            show(getScreenMode())
            playerViewModel.playerEvents.setValue(MessageArgsEvent("LivePlayerEventLiveShowMediaController", true))
            reportCommonEvent("live_room_gifteffect_click", playerViewModel.buildReporterMap(getScreenStatusParams(), getPkIdParams()))
        }
    }

    /**
     * For logged-in users only, opens the input panel with the given code and reports the danmaku
     * click. Otherwise nothing happens.
     */
    override fun dispatchPlayerEvent(code: String) {
        if (playerViewModel.checkLogin()) {
            showInputPanel(code)
            reportCommonEvent("danmu_send_click", playerViewModel.buildReporterMap(getScreenStatusParams(), getPkIdParams()))
        }
    }

    private fun toggleControlsOnTap() {
        LiveLog.logInfo(logTag) { "onPlayerSingleTapd()" }
        // Picks the opposite of the bottom group's current visibility and publishes the result as
        // controllerShow.
        val newVisibility = if (mBottomControllersGroup.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        playerViewModel.controllerShow.setValue(newVisibility == View.VISIBLE)
        // The bubble is dismissed only when the controls are about to hide, since it is anchored
        // to the follow button inside them.
        if (mBottomControllersGroup.visibility == View.VISIBLE && popupWindow?.isShowing == true) {
            dismissPopupWindow()
        }
        // The skin frame, both controller groups and the banner container always share one
        // visibility.
        mSkinFl.visibility = newVisibility
        mBottomControllersGroup.visibility = newVisibility
        mTopControllersGroup.visibility = newVisibility
        mOperationContainerV3.visibility = newVisibility
    }

    private fun onLiveStoppedTips(switchCarousel: Boolean) {
        // Shows a toast, removes the player fragment, shows the cover and the controls, and shows
        // the carousel loading hint when switchCarousel is true.
        ToastUtils.showShort(BiliContext.application(), ResourceIds2.StringIds.live_stop_live_player_tips)
        removePlayerFragment2()
        // An unknown cover becomes an empty url. loadCover then skips the image loads but still
        // shows mUserCover, because player is already null by then.
        val cover = rootViewModel.roomData.roomInitInfo.getValue()?.cover ?: ""
        loadCover(cover)
        onPlayerResumed()
        if (switchCarousel) {
            val hintText = activity.resources.getString(ResourceIds2.StringIds.live_room_carousel_loding_tip)
            showHint(hintText)
        }
    }

    /**
     * Calls onPlayerShown first, which clears shouldReset and hides the rending bar, then inflates
     * the hint on demand. The PK background is applied only when the hint becomes visible, so
     * later hints just replace the text.
     */
    private fun showHint(hintText: CharSequence) {
        onPlayerShown()
        onPlayerResumed()
        ensureHintView()
        this.hintText?.text = hintText
        if (hintLayout?.getVisibility() != View.VISIBLE) {
            this.updatePkBackground(true)
            hintLayout?.setVisibility(View.VISIBLE)
        }
    }

    private fun updatePkBackground(isPKRoom: Boolean) = changeToPKBackground(isPKRoom)

    /**
     * Paints the controller's parent: the PK drawable while a hint is visible, and the day/night
     * window colour after hideHintLayout. Nothing happens when the parent is not a ViewGroup.
     */
    private fun changeToPKBackground(isPKRoom: Boolean) {
        LiveLog.logInfo(logTag) { "changeToPKBackground:isPKRoom:$isPKRoom" }
        val parent = mRoomControllerView.parent
        if (parent is ViewGroup) {
            if (isPKRoom) {
                parent.setBackgroundResource(ResourceIds2.DrawableIds.ic_live_pk_room_bg)
            } else {
                parent.setBackgroundColor(ContextCompat.getColor(activity, ResourceIds2.ColorIds.daynight_color_window_background))
            }
        }
    }


    /**
     * A stub can be inflated only once, so the null check keeps later calls on the view that
     * already exists.
     */
    private fun ensureHintView() {
        if (hintLayout == null) {
            hintLayout = mSwitchWaitingStub.inflate() as ViewGroup
            hintText = hintLayout?.findViewById(ResourceIds2.Ids.tv_hint)
        }
    }

    /**
     * Shows mUserCover only when there is no player. The same url, with the arguments 1 and 10, is
     * loaded into it and, when it exists, into the recommendation cover.
     */
    private fun loadCover(coverUrl: String) {
        this.coverUrl = coverUrl

        if (player == null) {
            mUserCover.visibility = View.VISIBLE
        } else {
            mUserCover.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(this.coverUrl)) {

            LiveImageLoader.loadResizedImage(mUserCover, this.coverUrl, 1, 10)


            if (coverImage != null) {

                LiveImageLoader.loadResizedImage(coverImage, this.coverUrl, 1, 10)
            }


        }
    }

    /**
     * Returns early when there is no player. The listener is cleared and playback paused before
     * removal. commitNowAllowingStateLoss removes the fragment at once, even after the state has
     * been saved, before player is cleared.
     */
    private fun removePlayerFragment2() {
        if (player == null) return
        player?.setPlayerListener(null)
        player?.pause()
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.remove(player as Fragment).commitNowAllowingStateLoss()
        player = null
    }


    /**
     * Returns when the activity has no window. Each call looks up the close and attention buttons
     * again, matches the attention button to isFollowed, and points both at this listener.
     */
    private fun showRecommendList(v1: NorraRiaRecommendListV2) {

        activity.window ?: return
        LiveLog.logDebug(logTag) { "showRecommendView()" }
        ensureRecommendView()
        bindRoomCover()
        bindAnchorAvatar()
        closeButton = recommendView?.findViewById(ResourceIds2.Ids.close_live_room)
        closeButton?.setOnClickListener(this)
        attentionBtn = recommendView?.findViewById<TextView>(ResourceIds2.Ids.attention_btn)
        attentionBtn?.apply {
            visibility = View.VISIBLE
            isSelected = playerViewModel.roomData.isFollowed.getValue()
            setText(if (isSelected) ResourceIds2.StringIds.live_is_followed else ResourceIds2.StringIds.live_follow)
            setOnClickListener(this@LiveRoomVPlayerView)
        }

        setRecommendTitle(v1.title)
        val list = v1.list
        // A non-empty list shows the recycler and the "other" header. An empty list hides them,
        // reports no-live with the area id, and shows the empty view. The waiting hint is hidden
        // in both cases.
        if (list.isNotEmpty()) {
            recommendView?.findViewById<View?>(ResourceIds2.Ids.empty_view)?.visibility = View.GONE
            recommendView?.findViewById<View?>(ResourceIds2.Ids.recommend_other)?.visibility = View.VISIBLE
            recommendRecycler?.visibility = View.VISIBLE
            bindRecommendList(list, v1.areaId)
        } else {
            recommendRecycler?.visibility = View.GONE
            recommendView?.findViewById<View?>(ResourceIds2.Ids.recommend_other)?.visibility = View.GONE

            playerViewModel.reportNoLiveShow(v1.areaId)
            recommendView?.findViewById<View?>(ResourceIds2.Ids.empty_view)?.visibility = View.VISIBLE
        }

        hideHintLayout()
    }

    /**
     * Inflates on the first call and afterwards only makes the layout visible again. The touch
     * listener returns true, which consumes every touch so none reach the views behind the layout.
     */
    private fun ensureRecommendView() {
        if (recommendView == null) {
            val viewStub = mRecommendStub
            recommendView = viewStub?.inflate()
            recommendView?.let { applyPlayerPadding(it) }
            recommendView?.findViewById<View?>(ResourceIds2.Ids.recommend_live_layout)?.visibility = View.VISIBLE
        } else {
            recommendView?.visibility = View.VISIBLE
        }
        recommendView?.setOnTouchListener { _, _ -> true }
    }

    /**
     * Looks up the cover view every time and loads the room cover with the arguments 2 and 20, but
     * only for a non-empty url.
     */
    private fun bindRoomCover() {
        coverImage = recommendView?.findViewById(ResourceIds2.Ids.live_room_cover)
        val cover = playerViewModel.roomData.roomInitInfo.getValue()?.cover ?: ""
        if (!TextUtils.isEmpty(cover)) {
            DraweeImageLoader.load(coverImage, cover, 2, 20)
        }
    }

    /**
     * An empty avatar url skips the avatar load. The nickname is set even when it is null.
     */
    private fun bindAnchorAvatar() {
        avatarImage = recommendView?.findViewById(ResourceIds2.Ids.user_avatar)
        val avatar = playerViewModel.roomData.anchorInfo.getValue()?.baseInfo?.face ?: ""
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().loadImage(avatar, avatarImage)
        }
        nickNameView = recommendView?.findViewById(ResourceIds2.Ids.nick_name)
        nickNameView?.run {
            text = playerViewModel.roomData.anchorInfo.getValue()?.baseInfo?.uName
        }
    }

    /**
     * A null or empty title falls back to the live_recommend_live string.
     */
    private fun setRecommendTitle(label: String?) {
        val tip = recommendView?.findViewById<TextView>(ResourceIds2.Ids.tip)
        if (!TextUtils.isEmpty(label)) {
            tip?.text = label
        } else {
            tip?.setText(ResourceIds2.StringIds.live_recommend_live)
        }
    }


    /**
     * The first call finds the recycler, adds 16 dp horizontal and 6 dp vertical spacing, and
     * installs an adapter. Later calls get the adapter back from the recycler. The click listener
     * keeps the areaId from the first call.
     */
    private fun bindRecommendList(list: ArrayList<NorraRiaRecommendListV2.RecommendItem>, areaId: Long) {
        val itemCount = list.size

        val horMargin = ScreenUtils.dpToPx(activity, 16f)
        val verMargin = ScreenUtils.dpToPx(activity, 6f)
        var adapter: RecommendGridAdapter? = recommendRecycler?.adapter as? RecommendGridAdapter
        if (recommendRecycler == null) {
            recommendRecycler = recommendView?.findViewById(ResourceIds2.Ids.recommend_recycler)
            recommendRecycler?.addItemDecoration(RecommendSpacingDecoration(horMargin, verMargin))
            adapter = RecommendGridAdapter().apply {
                setListener(object : OnItemClickListener {
                    override fun onClick(item: NorraRiaRecommendListV2.RecommendItem, position: Int) {

                        //上报
                        playerViewModel.reportRecommendClick("player_recommend_click", item, position, areaId, this@LiveRoomVPlayerView.getFocusPendantFlag(item), item.pendentRu)

                        // Opens the tapped room with its id, play url and broadcast type. The
                        // value 28000 is passed on unchanged.
                        activity.startActivity(LiveRoomRoutes.createLiveRoomIntentWithUrl(activity, item.roomId, item.playUrl, 28000, item.broadcastType))
                    }
                })
            }

            recommendRecycler?.adapter = adapter
        }
        // Two or fewer items use a single-column list, and three or more use a two-column grid.
        // For example, 2 items give a LinearLayoutManager and 5 give a GridLayoutManager(2). The
        // manager is replaced on every call.
        if (itemCount <= 2) {
            recommendRecycler?.layoutManager = LinearLayoutManager(activity)
        } else {
            recommendRecycler?.layoutManager = GridLayoutManager(activity, 2)
        }
        adapter?.setItems(list)
        // Reports show events for at most indices 0 to 3. With 6 items, it reports 0, 1, 2 and 3,
        // then breaks; with 2 items, only 0 and 1.
        for (i in 0 until itemCount) {
            val item = list[i]
            playerViewModel.reportRecommendClick("player_recommend_show", item, i, areaId, getFocusPendantFlag(item), item.pendentRu)
            if (i == 3) {
                break
            }
        }
    }

    /**
     * Hiding the feedback entrance also makes the rending bar visible.
     */
    private fun hideFeedbackEntrance() {
        mTopRendingBarLayout.visibility = View.VISIBLE
        mFeedBackTv.visibility = View.GONE
    }

    /**
     * Acts only when the hint exists and is not already GONE, so the normal background is restored
     * once per hide.
     */
    private fun hideHintLayout() {
        if (hintLayout != null && hintLayout?.visibility != View.GONE) {
            updatePkBackground(false)
            hintLayout?.visibility = View.GONE
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////举报逻辑////////////////////////////////////////////////

    private fun showBitmapReport(screen: Bitmap, cid: Long) {
        // A cid of 0 falls back to the current room id. For example, 0 reports the room and 12345
        // reports 12345. lastCid is then reset to 0 for the next capture.
        val roomId = if (cid == 0L) getRoomId(rootViewModel.roomData) else cid
        val dialog = LiveReportDialog()
        dialog.setPlayerInfo(rootViewModel.roomData.screenMode.getValue(), screen, roomId)
        dialog.show(activity.supportFragmentManager, "LiveReportDialog")
        playerViewModel.lastCid = 0L
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////勋章////////////////////////////////////////////////

    private fun updateMedalInput(medal: BiliLiveUserMedalInfo?) {
        // The entry is always shown. No medal, or a count of 0, gives the empty-medal background.
        // Otherwise a non-empty medal span replaces the background, and an empty span falls back
        // to the un-worn background.
        LiveLog.logDebug(logTag) { "updateInputMedal()" }
        mInputMedal.visibility = View.VISIBLE
        if (medal == null || medal.count == 0) {
            mInputMedal.setBackgroundResource(ResourceIds2.DrawableIds.ic_live_medal_none_medal_enter_full)
            mInputMedal.text = ""
        } else {
            val builder = LiveSpanBuilder.buildMedalSpan(medal.getCardMedal())
            if (!TextUtils.isEmpty(builder)) {
                mInputMedal.setBackgroundDrawable(null)
                mInputMedal.text = builder
            } else {
                mInputMedal.setBackgroundResource(ResourceIds2.DrawableIds.ic_live_medal_un_wear_fullscreen_enter)
                mInputMedal.text = ""
            }
        }
    }

    /**
     * true shows the live_room_vertical_net_background text; false empties and hides it.
     */
    private fun setPkState(isPk: Boolean) {
        if (isPk) {
            mBackgroundStatusTv.text = activity.getString(ResourceIds2.StringIds.live_room_vertical_net_background)
            mBackgroundStatusTv.visibility = View.VISIBLE
        } else {
            mBackgroundStatusTv.text = ""
            mBackgroundStatusTv.visibility = View.GONE
        }
    }

    /**
     * Does nothing when no bubble has been created.
     */
    private fun dismissPopupWindow() = popupWindow?.dismiss()

    /**
     * Clears pending handler messages, closes the bubble, and removes the three observeForever
     * observers before the base class tears down.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        playerViewModel.mUiHandler.removeCallbacksAndMessages(null)
        dismissPopupWindow()
        playerViewModel.showLoadingTips.removeObserver(booleanObserver)
        playerViewModel.roomData.recommendData.removeObserver(recommendObserver)
        playerViewModel.showRoundWaitingTips.removeObserver(textObserver)
        super.onDestroy(owner)
        LiveLog.logInfo(logTag) { "onDestroy()" }
    }

    companion object

}
