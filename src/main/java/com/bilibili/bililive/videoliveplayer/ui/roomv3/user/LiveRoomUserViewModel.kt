/*
 * Holds the signed-in viewer's state for a live room and runs the follow, danmaku sending, fan
 * medal, title and renewal card flows. The init block connects event-bus subscriptions and
 * LiveData observers on the shared room data to request methods. Their callbacks write results
 * into the room data, into local storage through UserInfoPersister and LiveSettingsUtils, and into
 * SafeMutableLiveData fields that the UI observes. When room init info arrives, user info and the
 * attention config are loaded. The config then schedules a delayed follow bubble on a handler and
 * sets the exit delay that shouldRetainData uses for a one-time follow reminder. Private flags
 * drop overlapping requests, and they hold medal and title dialogs back until a buy-guard dialog
 * or the current title dialog is dismissed.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.roomIdValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.anchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.userId
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import android.arch.lifecycle.Observer
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.TextUtils
import app.player.ApiCall
import app.player.CaptchaCallback
import app.player.CaptchaDialogManager
import app.player.DanmakuFactory2
import app.player.DanmakuSendCallback
import app.player.FrequencyDispatcher
import app.player.GuardResources
import app.player.HandlerFactory
import app.player.LiveApiObservables
import app.player.LiveCaptchaEvent
import app.player.LiveLog
import android.support.v4.util.ArrayMap
import app.player.R
import app.player.ToastHelper
import app.player.LiveWearedMedalBean
import com.bilibili.api.BiliApiException
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBarrageSetting
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuColorV3
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuConfigV3
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuModeV3
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRelation
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewCardInBox
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewTitleList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomMedal
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewTitle
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserExtraInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveBuyGuardNotice
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveEntryEffect
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserMedalInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserPrivilege
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isLandscape
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.isVerticalThumb
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.reportCommonEvent
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.RedAlarm
import com.bilibili.bililive.videoliveplayer.ui.resendWithCaptcha
import com.bilibili.norraria.videoliveplayer.ui.live.base.LivePageHelper
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.*
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.*
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.MedalPanel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg.EnterRoomMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.title.renew.LiveUseRenewalTitleCardDialog
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import com.bilibili.bililive.videoliveplayer.ui.utils.UserInfoPersister
import com.bilibili.norraria.videoliveplayer.utils.AttentionConfigState
import com.bilibili.bililive.videoliveplayer.utils.LiveRoomTimeRecorder
import com.bilibili.bililive.videoliveplayer.utils.RndGenerator
import com.bilibili.commons.StringUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku
import tv.danmaku.android.log.BLog
import java.io.IOException
import java.util.concurrent.LinkedBlockingDeque
import retrofit2.HttpException

/**
 * Every log helper at the end of the class writes under the logTag declared here, which the
 * LogTagProvider interface requires.
 */
class LiveRoomUserViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    override val logTag: String = "LiveRoomUserViewModel"

    companion object

    /**
     * Receives UiDialogShow(true) after a follow succeeds through requestFollowUp or
     * onFollowResult. Receives UiDialogDismiss with the throwable when a follow or unfollow
     * request fails.
     */
    val followResult = SafeMutableLiveData<Result<Boolean, Throwable>>("LiveRoomUserViewModel_followResult")
    /**
     * Set to true only by shouldRetainData, and at most once, because exitDialogShown blocks any
     * repeat.
     */
    val showFollowRemind = SafeMutableLiveData<Boolean>("LiveRoomUserViewModel_showFollowRemind")
    /**
     * Set when the follow button is pressed while the anchor is already followed. The actual
     * unfollow then goes through requestUnFollowUp.
     */
    val showUnFollowConfirmView = SafeMutableLiveData<Boolean>("LiveRoomUserViewModel_showUnFollowConfirmView")
    /**
     * The medal the viewer currently wears. It becomes null when the viewer is logged out or the
     * medal fetch fails. applyUserInfo leaves it unchanged when the user info has no medal.
     */
    private val currentWearedModel = SafeMutableLiveData<BiliLiveUserMedalInfo?>("LiveRoomUserViewModel_currentWearedModel")
    /**
     * Pairs the sent text, after line breaks are stripped, with a locally built danmaku marked as
     * mine, so the UI can show the message without waiting for the server echo.
     */
    val sendDanmakuResult = SafeMutableLiveData<Pair<String, Danmaku>>("LiveRoomUserViewModel_sendDanmakuResult")
    /**
     * Carries the API error code of a failed danmaku send, and only when that code is 1001 or
     * 1002.
     */
    val invokeBindPhone = SafeMutableLiveData<Int>("LiveRoomUserViewModel_invokeBindPhone")
    val showCaptchaDialog = SafeMutableLiveData<LiveCaptchaEvent>("LiveRoomUserViewModel_showCaptchaDialog")
    val updateDanmuConfig = SafeMutableLiveData<NorraRiaDanmuConfigV3>("LiveRoomUserViewModel_updateDanmuConfig")
    /**
     * Receives a non-empty medal list, or null when the request fails. An empty list is never
     * posted here; it leads to updateNoneMedalPanel instead.
     */
    private val updateMedalList = SafeMutableLiveData<ArrayList<NorraRiaRoomMedal>?>("LiveRoomUserViewModel_updateMedalList")
    val updateNoneMedalPanel = SafeMutableLiveData<LiveWearedMedalBean>("LiveRoomUserViewModel_updateNoneMedalPanel")
    private val cancelMedal = SafeMutableLiveData<Boolean>("LiveRoomUserViewModel_cancelMedal")
    private val wearMedal = SafeMutableLiveData<MedalPanel.LiveInputPanelMedalEvent>("LiveRoomUserViewModel_wearMedal")
    private val followTipBubble = SafeMutableLiveData<Int>("LiveRoomUserViewModel_followTipBubble")
    /**
     * Nullable because the BuyGuardDialogDismissEvent handler may post pendingMedal. That handler
     * only posts it after a non-null check.
     */
    private val showNewBoardMedalDialog = SafeMutableLiveData<NorraRiaRoomNewFansMedal?>("LiveRoomUserViewModel_showNewBoardMedalDiaLog")
    private val showNewMedalDialog = SafeMutableLiveData<NorraRiaRoomNewFansMedal>("LiveRoomUserViewModel_showNewMedalDiaLog")
    private val showNewMedalWithPanel = SafeMutableLiveData<NorraRiaRoomNewFansMedal>("LiveRoomUserViewModel_showNewMedalWithPanel")
    val showBuyGuardNoticeDialog = SafeMutableLiveData<BiliLiveBuyGuardNotice>("LiveRoomUserViewModel_showBuyGuardNoticeDialog")
    private val showNewTitleDialog = SafeMutableLiveData<NorraRiaRoomNewTitle>("LiveRoomUserViewModel_showNewTitleDialog")
    /**
     * Pairs the fetched renewal card list with titleRenewalCardListener, so the dialog can report
     * which card was used.
     */
    private val showTitleRenewalCardDialog = SafeMutableLiveData<Pair<NorraRiaRenewTitleList, LiveUseRenewalTitleCardDialog.OnCardUsedListener>>("LiveRoomUserViewModel_showTitleRenewalCardDialog")
    val updateRealGuardLevel = SafeMutableLiveData<Int>("LiveRoomUserViewModel_updateRealGuardLevel")
    val shouldShowMyUserCardEntrance = SafeMutableLiveData<Boolean>("LiveRoomUserViewModel_shouldShowMyUserCardEntrance")
    val myUserCardBadgeUpdated = SafeMutableLiveData<Boolean>("LiveRoomUserViewModel_myUserCardBadgeUpdated")

    /**
     * Limits how often danmaku can be sent. sendLiveDanmaku checks hasElapsed and calls reset only
     * after a send passes the check.
     */
    private val mFrequencyDispatcher by lazy(FrequencyDispatcherInitializer)

    /**
     * Title dialogs waiting to be shown. push adds at the head of the deque and poll takes from
     * the head, so the newest title goes first. Example: titles A and B arrive while a dialog is
     * open; after it closes, B is shown, then A.
     */
    private val pendingTitles = LinkedBlockingDeque<NorraRiaRoomNewTitle>()

    /**
     * Toggled by FollowBubbleSwitchEvent. showFollowBubble only consults it when the screen is in
     * landscape.
     */
    private var bubbleAllowed: Boolean = true

    /**
     * When a captcha code is returned, the code is stored in CaptchaDialogManager and the last
     * danmaku call is enqueued again with the saved callback. Both mDanmakuBiliCall and
     * captchaCallback are set by sendLiveDanmaku before any captcha dialog is requested.
     */
    private val captchaListener = object : CaptchaCallback {
        override fun onCodeReady(code: String?) {
            logi { "LiveDanmakuSendHelper -> onLiveCaptchaCallback -> onCaptchaResult" }
            code?.let { CaptchaDialogManager.code = it }
            resendWithCaptcha(mDanmakuBiliCall, captchaCallback) { call, callback -> call.enqueue(callback) }
        }
    }

    /**
     * Keeps the viewer's unsent input text in the view model. It is only read and written through
     * getUserInputStauts and setUserInputStauts.
     */
    private var userInputStauts: CharSequence = ""

    private val handler = HandlerFactory.getHandler(0)

    /**
     * Turns a used renewal card into a CardRecordIdEvent on the bus. The rest count and expiry
     * time are only logged.
     */
    private val titleRenewalCardListener: LiveUseRenewalTitleCardDialog.OnCardUsedListener = object : LiveUseRenewalTitleCardDialog.OnCardUsedListener {
        override fun onCardUsed(cardRecordId: Int, restNum: Int, expireDateTime: String) {
            logd { "use title renewal card success, card_record_id is " + cardRecordId + ", rest_num is " + restNum + ", expire_date_time is " + expireDateTime }
            postEvent(CardRecordIdEvent(cardRecordId))
        }
    }

    /**
     * While true, dispatchMyUserCardBadgeUpdate does not raise the badge flag.
     */
    private var isPanelShowing: Boolean = false

    // 从未被置为 true
    private var followBubbleBlocked: Boolean = false

    /**
     * Set on the first showFollowBubble call. After that it stops further countdown bubbles
     * (fromType 1), but medal bubbles (fromType 2) ignore it.
     */
    private var bubbleShown: Boolean = false

    private var enterTime: Long = 0 // SystemClock.elapsedRealtime 毫秒
    private var exitDelay: Long = 0 // 毫秒

    /**
     * Set when an unfollow request starts. Nothing in this class clears it, so after any unfollow
     * attempt shouldRetainData no longer shows the follow reminder.
     */
    private var unFollowPending: Boolean = false

    /**
     * Replaced by every sendLiveDanmaku call. The captcha resend reads it, so it must only run
     * after at least one send has taken place.
     */
    private lateinit var mDanmakuBiliCall: ApiCall<GeneralResponse<String>>
    /**
     * The send callback that received the captcha URL. It is kept so the resend reports to the
     * same handlers as the first attempt.
     */
    private var captchaCallback: DanmakuSendCallback<String>? = null

    /**
     * True from a BuyGuardSuccessEvent until the matching dismiss event. Medals arriving in
     * between are stored in pendingMedal, and each new one overwrites the last, so only the latest
     * is shown afterwards.
     */
    private var medalDialogBlocked: Boolean = false
    /**
     * Ensures the follow reminder on exit appears at most once per view model.
     */
    private var exitDialogShown: Boolean = false
    private var pendingMedal: NorraRiaRoomNewFansMedal? = null
    /**
     * True while a title dialog is on screen. It is cleared only by onTitleDialogDismissed.
     */
    private var titleQueueBusy: Boolean = false
    /**
     * These two flags drop overlapping relation and extra-info requests. Each is cleared in both
     * the success and the error callback.
     */
    private var relationRequesting = false
    private var extraInfoRequesting = false

    /**
     * Each bus subscription passes an empty error lambda, so a stream error is swallowed without
     * any logging.
     */
    init {
        roomData.mainRxData.subject.ofType(RefreshUserSeedsEvent::class.java).subscribe({
            loadUserSeeds()
        }, { })
        // Runs each time room init info arrives. It restarts the time-in-room clock, derives the
        // exit delay, loads user info or clears the worn medal, and then checks the attention
        // config.
        roomData.roomInitInfo.observe(this, "LiveRoomUserViewModel", Observer<NorraRiaRoomEssentialInfo> { info ->
            if (info != null) {
                enterTime = SystemClock.elapsedRealtime()
                if (AttentionConfigState.isShowAttentionAlert) {
                    // The wait time is in milliseconds and is cut to whole seconds here. Example:
                    // 4500 becomes 4, and exitDelay becomes 4000. A wait under 1000 leaves
                    // exitDelay unchanged.
                    val delaySeconds = AttentionConfigState.attentionAlertWaitTime / 1000
                    if (delaySeconds > 0) {
                        exitDelay = delaySeconds * 1000L
                    }
                }
                if (roomData.isLogin.value) {
                    logd { "loadUserInfo start" }
                    loadUserInfo()
                } else {
                    currentWearedModel.value = null
                }
                // scheduleAttentionBubble, reached through this call, may overwrite the exitDelay
                // set just above with the untruncated wait time.
                checkAttentionConfig()
                LiveRoomTimeRecorder.setTime(0L)
            }
        })
        // Reloads user info on every change of the login state, whatever the new value is.
        roomData.isLogin.observe(this, "LiveRoomUserViewModel", Observer<Boolean> {
            logd { "loadUserInfo start" }
            loadUserInfo()
        })
        // Copies only the follow flag into isFollowed. setValueIfChanged avoids notifying
        // observers again with the same value.
        roomData.followState.observe(this, "LiveRoomUserViewModel", Observer<Pair<Boolean, Int>> { state ->
            if (state != null) {
                roomData.isFollowed.setValueIfChanged(state.first)
            }
        })
        roomData.mainRxData.subject.ofType(RefreshWearedMedalEvent::class.java).subscribe({
            loadInputWearedMedal()
        }, { })
        roomData.mainRxData.subject.ofType(SendDanmakuEvent::class.java).subscribe({
            sendLiveDanmaku(it.text)
        }, { })
        roomData.mainRxData.subject.ofType(RefreshUserExtraInfoEvent::class.java).subscribe({
            loadUserExtraInfo()
        }, { })
        // After a guard purchase, the local privilege level is updated first. Then barrage
        // settings and extra info are fetched again, since both are persisted per user.
        roomData.mainRxData.subject.ofType(BuyGuardSuccessEvent::class.java).subscribe({
            updatePrivilegeType(it.guardLevel)
            loadBarrageSetting()
            loadUserExtraInfo()
        }, { })
        // Only follows when the anchor is not yet followed. onFollowBtnClicked still runs its
        // login and anchor checks.
        roomData.mainRxData.subject.ofType(RequestFollowEvent::class.java).subscribe({
            if (!roomData.isFollowed.value) {
                onFollowBtnClicked()
            }
        }, { })
        // A second subscriber to the same event. It blocks medal dialogs until
        // BuyGuardDialogDismissEvent arrives.
        roomData.mainRxData.subject.ofType(BuyGuardSuccessEvent::class.java).subscribe({
            medalDialogBlocked = true
        }, { })
        // Shows the medal held back during the purchase, releases the block, and re-checks the
        // relation with fromGuard true, so a follow made by the purchase gets its own toast.
        roomData.mainRxData.subject.ofType(BuyGuardDialogDismissEvent::class.java).subscribe({
            if (pendingMedal != null) {
                showNewBoardMedalDialog.value = pendingMedal
            }
            medalDialogBlocked = false
            pendingMedal = null
            if (!roomData.isFollowed.value) {
                loadFollowRelation(true)
            }
        }, { })
        // Medal and title events go to handleNewMedal and to the title queue; the queue shows a
        // title at once only when no title dialog is open.
        roomData.mainRxData.subject.ofType(NewFansMedalEvent::class.java).subscribe({
            handleNewMedal(it.newMedal)
        }, { })
        roomData.mainRxData.subject.ofType(NewTitleEvent::class.java).subscribe({
            pendingTitles.push(it.title)
            showNextTitle()
        }, { })
        roomData.mainRxData.subject.ofType(FollowBubbleSwitchEvent::class.java).subscribe({
            bubbleAllowed = it.enable
        }, { })
        roomData.mainRxData.subject.ofType(TitleRenewalCardEvent::class.java).subscribe({
            showTitleRenewalCardDialog(it.title, it.cardRecordId)
        }, { })
        roomData.mainRxData.subject.ofType(MyUserCardBadgeUpdateEvent::class.java).subscribe({
            dispatchMyUserCardBadgeUpdate()
        }, { })
    }

    /**
     * Posted by scheduleAttentionBubble after the configured wait. It is removed when a follow is
     * confirmed, when a medal bubble replaces it, and in onCleared.
     */
    private val mAttentionBubbleRunnable = Runnable {
        tryShowFollowBubble(1)
    }

    private val showRenewCardInBoxDialogData = SafeMutableLiveData<Boolean>("LiveRoomUserViewModel_showRenewCardInBoxDialogData")

    private val mailInBoxData = SafeMutableLiveData<Pair<NorraRiaRenewCardInBox?, Throwable?>>("LiveRoomUserViewModel_mailInBoxData")

    /**
     * Returns true while the reported total page count is above the helper's current page.
     * Example: totalPage 3 with page 2 gives true; totalPage 2 with page 2 gives false. A missing
     * pageInfo counts as 0.
     */
    private val mMailPredicate: (NorraRiaRenewCardInBox) -> Boolean = {
        (it.pageInfo?.totalPage ?: 0) > mailLoadHelper.page
    }

    /**
     * The first lambda requests one page of 20 renewal cards. The second posts data and error
     * together as one pair, so observers get both fields even when one is null.
     */
    val mailLoadHelper: LivePageHelper<NorraRiaRenewCardInBox> = LivePageHelper(
            { page, callback ->
                logi { "start get renew card in box list" }
                LiveApiClient.getInstance().getRenewCardInBoxList(page, 20, callback)
            },
            { data, error ->
                if (error != null) {
                    loge(error) { "get renew card in box error" }
                }
                if (data != null) {
                    logi { "get renew card in box success" }
                }
                mailInBoxData.value = Pair(data, error)
            },
            mMailPredicate
    )

    private val useRenewCardCallbackData = SafeMutableLiveData<Pair<Boolean, Int>?>("LiveRoomUserViewModel_useRenewCardCallbackData")

    private val deleteRenewCardCallbackData = SafeMutableLiveData<Pair<Boolean, Int>?>("LiveRoomUserViewModel_deleteRenewCardCallbackData")

    private val inboxIconTitleData = SafeMutableLiveData<Pair<String, String>>("LiveRoomUserViewModel_inboxIconTitleData")

    fun setIsPanelShowing(isPanelShowing: Boolean) {
        this.isPanelShowing = isPanelShowing
    }

    fun getUserInputStauts(): CharSequence = userInputStauts
    fun setUserInputStauts(inputStauts: CharSequence) {
        userInputStauts = inputStauts
    }

    /**
     * The badge LiveData is only set while the panel is hidden. The log line runs in both cases.
     */
    private fun dispatchMyUserCardBadgeUpdate() {
        if (!isPanelShowing) {
            myUserCardBadgeUpdated.value = true
        }

        logi { "dispatchMyUserCardBadgeUpdate() panel is showing:" + isPanelShowing }
    }

    /**
     * The guards run in order: login, then a known anchor uid (otherwise the loading toast), then
     * not following oneself. After that, a followed anchor gets the unfollow confirmation and an
     * unfollowed one gets a follow request.
     */
    fun onFollowBtnClicked() {
        logi { "onFollowBtnClicked: loginStatus = " + roomData.isLogin.value + ", isFollowed = " + roomData.isFollowed.value }

        // 检查登录
        if (!checkLogin()) return
        // 检查主播 uid
        if (roomData.anchorUid <= 0) {
            showToast(R.string.live_player_loading)
            return
        }
        // 不能关注自己
        if (roomData.anchorUid == roomData.userId) {
            showToast(R.string.forbid_follow_self)
            return
        }
        if (roomData.isFollowed.value) {
            showUnFollowConfirmView.value = true
        } else {
            requestFollowUp()
        }
    }

    /**
     * With fromGuard false, a success only cancels the pending bubble. Follow state and
     * followResult are left to the caller. The default is true.
     */
    fun requestFollowUp(fromGuard: Boolean = true) {
        if (roomData.anchorUid <= 0) return
        LiveApiClient.getInstance().followUp(roomData.anchorUid,
            object : ApiCallback<List<Void>>() {
                override fun onDataSuccess(data: List<Void>?) {
                    logi { "request follow up success" }
                    if (fromGuard) {
                        setFollowState(true)
                        followResult.value = Result.UiDialogShow(true)
                    }
                    handler.removeCallbacks(mAttentionBubbleRunnable)
                }

                override fun onError(t: Throwable) {
                    loge { "requestFollowUp error: ${t.message}" }
                    followResult.value = Result.UiDialogDismiss(t)
                }
            })
    }

    /**
     * On success only the follow state changes. followResult is written only on failure.
     */
    fun requestUnFollowUp() {
        if (roomData.anchorUid <= 0) return
        unFollowPending = true
        LiveApiClient.getInstance().unFollowUp(roomData.anchorUid,
            object : ApiCallback<List<Void>>() {
                override fun onDataSuccess(data: List<Void>?) {
                    logi { "request un follow up success" }
                    setFollowState(false)
                }

                override fun onError(t: Throwable) {
                    loge { "requestUnFollowUp error: ${t.message}" }
                    followResult.value = Result.UiDialogDismiss(t)
                }
            })
    }

    /**
     * Applies a follow or unfollow result without a network call, with the same effects as the
     * request callbacks.
     */
    fun onFollowResult(follow: Boolean) {
        if (follow) {
            logi { "follow up success" }
            setFollowState(true)
            followResult.value = Result.UiDialogShow(true)
            handler.removeCallbacks(mAttentionBubbleRunnable)
        } else {
            logi { "un follow up success" }
            setFollowState(false)
        }
    }

    /**
     * Updates both room LiveData fields, reports the click, stores the flag in the player params
     * and shows the matching toast. Every successful follow or unfollow in this class goes through
     * here.
     */
    private fun setFollowState(follow: Boolean) {
        roomData.isFollowed.value = follow
        // The second element is 1 for changes made by the viewer here, while applyUserInfo writes
        // 0 for state loaded from the server.
        roomData.followState.value = Pair(follow, 1)
        // 上报按钮点击状态
        reportFollowClick(follow)
        // 更新 PlayerParams 中的关注状态
        putPlayerParam("bundle_key_player_params_live_is_followed", follow)
        showToast(if (follow) R.string.live_room_follow_success else R.string.attention_unfollow_success)
    }

    private fun reportFollowClick(follow: Boolean) {
        // Sends the result as "fo" or "unfo" together with room, anchor, click, jump-from and
        // session parameters.
        reportCommonEvent("live_room_myfollow_click", buildReporterMap(roomIdParams(), anchorIdParams(), clickIdParams(), jumpFromParams())
                .addParams("result", if (follow) "fo" else "unfo")
                .addParams("roomid", roomData.roomIdValue)
                .addParams("session_id", roomData.roomParam.sessionId))
    }

    /**
     * On failure, the persisted user info and barrage setting are reset and the guard danmaku
     * level is set to 0, so stale values from another account or room are not reused.
     */
    private fun loadUserInfo() {
        LiveApiObservables.getRoomUserInfo(roomData.roomParam)
                .subscribe({ data ->
                    applyUserInfo(data)
                    logi { "loadUserInfo success , data is null? ${data == null}" }
                }, { error ->
                    UserInfoPersister.resetUserInfo(BiliContext.application())
                    UserInfoPersister.resetBarrageSetting(BiliContext.application())
                    UserInfoPersister.saveGuardDanmuLevel(BiliContext.application(), 0)
                    loge(error) { "loadUserInfo error" }
                })
    }

    /**
     * A null response only resets the user info and guard level. Otherwise, in order: the badge
     * flag, the persisted info, the welcome message, follow state, room property, privilege, entry
     * effect and worn medal.
     */
    private fun applyUserInfo(data: BiliLiveRoomUserInfo?) {
        if (data == null) {
            UserInfoPersister.resetUserInfo(BiliContext.application())
            UserInfoPersister.saveGuardDanmuLevel(BiliContext.application(), 0)
            return
        }
        roomData.userInfo.value = data
        // A missing badge counts as false, so the badge flag is cleared rather than kept from an
        // earlier value.
        myUserCardBadgeUpdated.value = data.myUserCardEntranceBadge?.shouldShow() ?: false
        UserInfoPersister.saveRoomUserInfo(BiliContext.application(), data)
        /** 自己进来出现欢迎语 */
        if (data.extraConfig?.showVipBroadCast != true || (data.vipInfo?.isVip() == false)) {
            logi { "user is not vip or close showVipBroadCast" }
        } else {
            val entryMsg = EnterRoomMsg()
            entryMsg.setRoleTpye(data.vipInfo?.vip ?: 0)
            entryMsg.setIdentityTpye(data.vipInfo?.svip ?: 0)
            // Reads roomData.userInfo, which was set to data above, so the admin flag and name
            // come from this response.
            entryMsg.setManagerFlag(if (roomData.userInfo.value?.isCurrentUserAdmin() == true) 1 else 0)
            entryMsg.setName(roomData.userInfo.value?.info?.uName ?: "")
            entryMsg.senderUid = roomData.userId
            entryMsg.setShowCloseTip(true)
            postEvent(entryMsg)
        }
        val relation = data.relation
        if (relation != null) {
            roomData.isFollowed.value = relation.isFollowed
            roomData.followState.value = Pair(relation.isFollowed, 0)
            putPlayerParam("bundle_key_player_params_live_is_followed", relation.isFollowed)
            // A viewer who already follows should not get the countdown bubble, so the pending
            // runnable is cancelled.
            if (relation.isFollowed) {
                handler.removeCallbacks(mAttentionBubbleRunnable)
            }
        }
        val property = data.property
        if (property != null) {
            UserInfoPersister.saveRoomProperty(BiliContext.application(), property)
        } else {
            // Without a room property, the danmu defaults are reset instead of keeping old values.
            UserInfoPersister.resetDanmuDefaults(BiliContext.application())
        }
        val privilege = data.privilege
        if (privilege != null) {
            applyPrivilege(privilege)
        }
        applyEntryEffect(data.userReward?.entryEffect)
        val medalInfo = data.medal
        if (medalInfo != null) {
            // A response without a medal leaves the previously worn medal in place.
            currentWearedModel.value = medalInfo
        }
    }

    /**
     * When checkLogin(false) fails, the worn medal is cleared without a request. A failed fetch
     * also clears it.
     */
    fun loadInputWearedMedal() {
        if (!checkLogin(false)) {
            currentWearedModel.value = null
            return
        }
        LiveApiClient.getInstance().getWearedMedal(roomData.userId, roomData.anchorUid,
                object : ApiCallback<BiliLiveUserMedalInfo>() {
                    override fun onDataSuccess(data: BiliLiveUserMedalInfo?) {
                        currentWearedModel.value = data
                    }

                    override fun onError(t: Throwable) {
                        currentWearedModel.value = null
                        loge { "loadInputWearedMedal error: $t" }
                    }
                })
    }

    private fun loadUserExtraInfo() {
        if (extraInfoRequesting) return
        extraInfoRequesting = true
        LiveApiClient.getInstance().getUserExtraInfo(roomData.roomIdValue, object : ApiCallback<NorraRiaUserExtraInfo>() {
            override fun onDataSuccess(data: NorraRiaUserExtraInfo?) {
                extraInfoRequesting = false
                // A null response is persisted as null, the same as an error. Old extra info is
                // never kept after a refresh.
                if (data != null) {
                    UserInfoPersister.saveUserExtraInfo(BiliContext.application(), data)
                } else {
                    UserInfoPersister.saveUserExtraInfo(BiliContext.application(), null)
                }
            }

            override fun onError(t: Throwable) {
                extraInfoRequesting = false
                loge { "loadUserExtraInfo error: ${t.message}" }
                UserInfoPersister.saveUserExtraInfo(BiliContext.application(), null)
            }
        })
    }

    private fun loadBarrageSetting() {
        LiveApiClient.getInstance().getBarrageSetting(roomData.roomIdValue, object : ApiCallback<NorraRiaBarrageSetting>() {
            override fun onDataSuccess(data: NorraRiaBarrageSetting?) {
                UserInfoPersister.saveBarrageSetting(BiliContext.application(), data)
            }

            override fun onError(t: Throwable) {
                loge { "loadBarrageSetting error: ${t.message}" }
                UserInfoPersister.resetBarrageSetting(BiliContext.application())
            }
        })
    }

    /**
     * Only isFollowed is updated, and only if it changed; followState is not touched here. The
     * guard toast is shown only when the relation reports follow == 1 and fromGuard is true.
     */
    private fun loadFollowRelation(fromGuard: Boolean) {
        if (relationRequesting) {
            return
        }
        relationRequesting = true
        LiveApiClient.getInstance().getRelation(roomData.anchorUid, object : ApiCallback<NorraRiaRelation>() {
            override fun onDataSuccess(data: NorraRiaRelation?) {
                relationRequesting = false
                if (data != null) {
                    roomData.isFollowed.setValueIfChanged(data.follow == 1)
                    putPlayerParam("bundle_key_player_params_live_is_followed", data.follow == 1)
                    if (data.follow == 1) {
                        handler.removeCallbacks(mAttentionBubbleRunnable)
                        if (fromGuard) {
                            showToast(R.string.live_room_follow_success_from_guard)
                        }
                    }
                }
            }

            override fun onError(t: Throwable) {
                relationRequesting = false
                // Only API errors get a toast through handleRequestError. Other failures are just
                // logged.
                if (t is BiliApiException) {
                    handleRequestError(t)
                }
                loge { "loadUserRelation error: ${t.message}" }
            }
        })
    }

    /**
     * A non-null seed is always persisted, but it is published to roomData.userSeed only when
     * mVipMsgViewStatus is 1 and the user is a VIP. A null seed or an error resets the persisted
     * user info.
     */
    private fun loadUserSeeds() {
        LiveApiClient.getInstance().getUserSeeds(object : ApiCallback<NorraRiaUserSeed>() {
            override fun onDataSuccess(data: NorraRiaUserSeed?) {
                if (data != null) {
                    UserInfoPersister.saveUserSeed(BiliContext.application(), data)
                } else {
                    UserInfoPersister.resetUserInfo(BiliContext.application())
                }
                if (data != null && data.mVipMsgViewStatus == 1 && data.isVip()) {
                    roomData.userSeed.value = data
                }
            }

            override fun onError(t: Throwable) {
                UserInfoPersister.resetUserInfo(BiliContext.application())
                loge { "loadUserSeeds error: ${t.message}" }
            }
        })
    }

    /**
     * Privilege type 0 stores level 0 and may show the buy-guard notice. Any other type is stored
     * as the level, and type 1 also posts the privilege notice if one exists.
     */
    private fun applyPrivilege(info: BiliLiveUserPrivilege) {
        if (info.privilegeType == 0) {
            UserInfoPersister.saveGuardDanmuLevel(BiliContext.application(), 0)
            handleBuyGuardNotice(info.buyGuardNotice)
        } else {
            UserInfoPersister.saveGuardDanmuLevel(BiliContext.application(), info.privilegeType)
            if (info.privilegeType == 1) {
                val notice = info.notice
                if (notice != null) {
                    postEvent(notice)
                }
            }
        }
    }

    /**
     * The effect is posted only when mockEffect is non-zero and bgUrl is either null or non-empty.
     * An empty bgUrl skips it. setMe(true) marks the effect as the viewer's own before posting.
     */
    private fun applyEntryEffect(entryEffect: BiliLiveEntryEffect?) {
        if (entryEffect != null && entryEffect.mockEffect != 0) {
            val bgUrl = entryEffect.bgUrl
            if (bgUrl == null || bgUrl.isNotEmpty()) {
                entryEffect.setMe(true)
                postEvent(entryEffect)
            }
        }
    }

    /**
     * 调用这里更新本地的权限
     */
    private fun updatePrivilegeType(newPrivilege: Int) {
        var newPrivilege = newPrivilege
        val appContext = BiliContext.application() ?: return
        // A stored level of 0 lets the new level through unchanged. Otherwise the smaller number
        // wins. Example: stored 2, new 3 gives 2; stored 0, new 3 gives 3.
        val oldPrivilege = LiveSettingsUtils.getGuardDanmuLevel(appContext)
        if (oldPrivilege != 0) {
            newPrivilege = Math.min(oldPrivilege, newPrivilege)
        }
        // The new level is written to the cached user info, published on updateRealGuardLevel and
        // persisted, in that order.
        roomData.userInfo.value?.privilege?.privilegeType = newPrivilege
        updateRealGuardLevel.value = newPrivilege
        LiveSettingsUtils.setGuardDanmuLevel(appContext, newPrivilege)
    }

    override fun shouldRetainData(): Boolean {
        // All conditions must hold. Example: entered at elapsed time 10000 with exitDelay 30000;
        // leaving at 45000 gives 35000 >= 30000, so the reminder is shown once and true is
        // returned.
        if (exitDelay > 0L && SystemClock.elapsedRealtime() - enterTime >= exitDelay &&
                //没有取关的行为
                !unFollowPending &&
                //没有关注
                !roomData.isFollowed.value &&
                //主播的id大于0
                roomData.anchorUid > 0 &&
                //没有展示过询问是否关注的 dialog
                !exitDialogShown) {
            // The exit event is reported with value 1 when the reminder is shown and 0 otherwise.
            // In the second case the decision is left to the base class.
            EventReporter.report(LiveClickEventTask.Builder().setEventId("live_room_exit").setValue("1").build())
            showFollowRemind.value = true
            exitDialogShown = true
            return true
        }
        EventReporter.report(LiveClickEventTask.Builder().setEventId("live_room_exit").setValue("0").build())
        return super.shouldRetainData()
    }

    /**
     * The steps run in order: reject blank text, strip line breaks, check the send frequency, read
     * the mode and color, post a started state with a fresh rnd, then send. The same text, mode
     * and color are reused to build the local danmaku on success.
     */
    fun sendLiveDanmaku(message: String) {
        if (StringUtils.isBlank(message)) {
            ToastHelper.showLong(BiliContext.application(), R.string.live_chat_room_empty_danmu)
            return
        }

        var text = message
        // Carriage returns and newlines are removed, not replaced. Example: "a\r\nb" becomes "ab".
        if (text.contains("\r")) {
            text = text.replace("\r", "")
        }
        if (text.contains("\n")) {
            text = text.replace("\n", "")
        }
        // A send that comes too soon is rejected before any state event is posted. The timer
        // restarts only for sends that pass.
        if (!mFrequencyDispatcher.hasElapsed()) {
            ToastHelper.showShort(BiliContext.application(), R.string.live_hot_word_frequency)
            return
        }
        mFrequencyDispatcher.reset()

        val danmuMode = LiveSettingsUtils.getDanmuMode(BiliContext.application())
        val danmuColor = LiveSettingsUtils.getDanmuColor(BiliContext.application())
        // The same rnd is sent to the server and used in the started and failed state events, so
        // listeners can match the two.
        val rnd = RndGenerator.next().toString()

        postEvent(DanmakuSendStateEvent(true, rnd))

        // The font size is fixed at 25 and the play time at 0. The returned call is kept for a
        // possible captcha resend.
        mDanmakuBiliCall = LiveApiClient.getInstance().sendDanmaku(buildDanmakuParams(roomData.roomIdValue.toString(), 25, text, 0,
                danmuColor, danmuMode, rnd),
                object : DanmakuSendCallback<String>() {
                    override fun onSuccess(data: String?) {
                        val danmaku = DanmakuFactory2.createDanmaku(danmuMode, text, 0, 25, danmuColor)
                        if (danmaku != null) {
                            danmaku.mine = true
                            sendDanmakuResult.value = Pair(text, danmaku)
                        }
                    }

                    // A null URL is ignored. Otherwise this callback is saved for the resend, and
                    // the captcha dialog gets the room id, type "1" and the text.
                    override fun onVerifyUrl(url: String?) {
                        if (url == null) return
                        captchaCallback = this
                        BLog.i("LiveCaptchaTag", "onCaptcha();" + "captchaUrl:$url,roomId:${roomData.roomIdValue}, type:1,message:$text")
                        showCaptchaDialog.value = LiveCaptchaEvent(url, captchaListener, roomData.roomIdValue.toString(), "1", text)
                    }

                    override fun onError(t: Throwable) {
                        // Only the API error branch posts the failed send state and reports the
                        // failure code. HTTP and IO errors show a network toast, and every error
                        // is logged.
                        if (t is BiliApiException) {
                            val code = t.mCode
                            if (code == 1001 || code == 1002) {
                                invokeBindPhone.value = code
                            }
                            postEvent(DanmakuSendStateEvent(false, rnd))
                            ToastHelper.showLong(BiliContext.application(), t.message)
                            reportDanmakuSendFail(code)
                        } else if (t is HttpException) {
                            ToastHelper.showShort(BiliContext.application(), R.string.network_unavailable)
                        } else if (t is IOException) {
                            ToastHelper.showShort(BiliContext.application(), R.string.no_network)
                        }
                        loge { "sendLiveDanmaku.onError = $t" }
                    }
                })

    }

    private fun reportDanmakuSendFail(code: Int) {
        EventReporter.report(LiveClickEventTask.Builder()
                .setEventId("live_danmaku_send_fail")
                .setValue("304")
                .setParams(ReporterMap()
                        .addParams("room_id", roomData.roomIdValue)
                        .addParams("type", 1)
                        .addParams("build", BiliConfig.getBuildNumber())
                        .addParams("error_code", code)
                        .addParams("jump_from", roomData.roomParam.jumpFrom))
                .build())
    }

    /**
     * playTime is divided by 1000 as a double, so 0 becomes "0.0". mid is added only for a
     * logged-in account, and rnd only when it is non-empty.
     */
    private fun buildDanmakuParams(roomId: String, fontSize: Int, message: String, playTime: Int, color: Int, mode: Int, rnd: String): Map<String, String> {
        val playTimeSeconds = playTime.toDouble() / 1000
        val params = ArrayMap<String, String>()
        if (BiliAccount.get(BiliContext.application()).isLoggedIn()) {
            params["mid"] = BiliAccount.get(BiliContext.application()).mid.toString()
        }
        params["type"] = "json"
        params["cid"] = roomId
        params["playTime"] = playTimeSeconds.toString()
        params["color"] = color.toString()
        params["msg"] = message
        params["fontsize"] = fontSize.toString()
        params["mode"] = mode.toString()
        params["pool"] = "0"
        params["bubble"] = LiveSettingsUtils.getBubbleLevel(BiliContext.application()).toString()
        if (!TextUtils.isEmpty(rnd)) {
            params["rnd"] = rnd
        }
        return params
    }

    /**
     * Only the low 24 bits are sent to the server, while the full color is stored locally after
     * success. Example: 0xFFFF0000 is sent as 16711680 and stored as it is.
     */
    fun setDanmakuColor(color: Int, timeOut: Boolean) {

        val params = HashMap<String, String>()
        params["color"] = (color and 0xffffff).toString()
        params["roomid"] = roomData.roomIdValue.toString()
        LiveApiClient.getInstance().setBarrageSetting(params, object : ApiCallback<NorraRiaV2>() {
            override fun onDataSuccess(data: NorraRiaV2?) {
                LiveSettingsUtils.setDanmuColor(BiliContext.application(), color)
            }

            override fun onError(t: Throwable) {
                handleRequestError(t)
            }
        })
    }

    /**
     * 切换弹幕模式
     */
    fun setDanmakuMode(mode: Int) {
        val params = HashMap<String, String>()
        params["mode"] = mode.toString()
        params["roomid"] = roomData.roomIdValue.toString()
        LiveApiClient.getInstance().setBarrageSetting(params, object : ApiCallback<NorraRiaV2>() {
            override fun onDataSuccess(data: NorraRiaV2?) {
                logi { "onDanmuModeCheck setBarrageSetting onDataSuccess = $data" }
                LiveSettingsUtils.setDanmuMode(BiliContext.application(), mode)
            }

            override fun onError(t: Throwable) {
                loge { "onDanmuModeCheck setBarrageSetting onError = $t" }
                handleRequestError(t)
            }
        })
    }

    /**
     * API errors show their own message, HTTP and IO errors show fixed strings, and any other
     * throwable or null shows nothing.
     */
    private fun handleRequestError(error: Throwable?) {
        if (error is BiliApiException) {
            ToastHelper.showShort(BiliContext.application(), error.message)
        } else if (error is HttpException) {
            ToastHelper.showShort(BiliContext.application(), R.string.live_medal_operation_network_error)
        } else if (error is IOException) {
            ToastHelper.showShort(BiliContext.application(), R.string.no_network)
        }
    }


    /**
     * A config holding only the built-in defaults, with no network call.
     */
    fun getDanmuConfigV3(): NorraRiaDanmuConfigV3 {
        val configV3 = NorraRiaDanmuConfigV3()
        configV3.color = getDefaultColors()
        configV3.mode = getDefaultModes()
        return configV3
    }

    private fun getDefaultColors(): MutableList<NorraRiaDanmuColorV3> {
        val defaultColor = ArrayList<NorraRiaDanmuColorV3>()
        val colorV3 = NorraRiaDanmuColorV3()
        colorV3.colorName = "white"
        // 16777215 is 0xFFFFFF, the value that setDanmakuColor sends for this color after masking.
        colorV3.colorValue = 16777215
        colorV3.status = 1
        defaultColor.add(colorV3)
        return defaultColor
    }

    /**
     * Two modes are built: "scroll" with mode 1 and status 1, and "top" with mode 5 and status 0.
     */
    private fun getDefaultModes(): MutableList<NorraRiaDanmuModeV3> {
        val defaultColor = ArrayList<NorraRiaDanmuModeV3>()
        val modeV3 = NorraRiaDanmuModeV3()
        modeV3.name = "scroll"
        modeV3.mode = 1
        modeV3.status = 1
        defaultColor.add(modeV3)

        val modeV31 = NorraRiaDanmuModeV3()
        modeV31.name = "top"
        modeV31.mode = 5
        modeV31.status = 0
        defaultColor.add(modeV31)

        return defaultColor
    }

    /**
     * A response with no color or mode list gets the defaults for that part alone. A null response
     * posts nothing.
     */
    fun loadDanmuConfig() {
        logi { "start get danmu config v3" }
        LiveApiClient.getInstance().getDanmuConfigV3(roomData.roomIdValue, object : ApiCallback<NorraRiaDanmuConfigV3>() {
            override fun onDataSuccess(data: NorraRiaDanmuConfigV3?) {
                logi { "get danm config v3, on data success, data is null? -> ${data == null}" }
                data?.let {
                    it.color = it.color ?: getDefaultColors()
                    it.mode = it.mode ?: getDefaultModes()
                    updateDanmuConfig.value = it
                }
            }

            override fun onError(t: Throwable?) {
                loge { "getDanmuConfig getDanmakuConfig onError $t" }
                handleRequestError(t)
            }
        })
    }

    /**
     * An empty list leads to a fetch of the worn medal for the no-medal panel. A null response
     * posts nothing, and an error posts null.
     */
    fun loadMedalList() {
        LiveApiClient.getInstance().getMedalListInRoom(roomData.userId, roomData.anchorUid, object : ApiCallback<ArrayList<NorraRiaRoomMedal>>() {
            override fun onDataSuccess(data: ArrayList<NorraRiaRoomMedal>?) {
                logi { "getMedalList getMedalListInRoom onDataSuccess ${data?.size}" }
                if (data != null) {
                    if (data.isEmpty()) {
                        updateNoneMedalPanelFromRoom()
                    } else {
                        updateMedalList.value = data
                    }
                }
            }

            override fun onError(t: Throwable?) {
                loge { "getMedalList getMedalListInRoom onError $t" }
                updateMedalList.value = null
                handleRequestError(t)
            }
        })
    }

    /**
     * The panel event is sent with true on both success and error; on error the medal is null.
     */
    private fun updateNoneMedalPanelFromRoom() {
        LiveApiClient.getInstance().getWearedMedal(roomData.userId, roomData.anchorUid, object : ApiCallback<BiliLiveUserMedalInfo>() {
            override fun onDataSuccess(data: BiliLiveUserMedalInfo?) {
                logi { "getInputWearedMedal getWearedMedal onDataSuccess $data" }
                updateNoneMedalPanel.value = LiveWearedMedalBean(data, true)
            }

            override fun onError(t: Throwable) {
                loge { "getInputWearedMedal getWearedMedal onError $t" }
                updateNoneMedalPanel.value = LiveWearedMedalBean(null, true)
                handleRequestError(t)
            }
        })
    }

    /**
     * Returns null for a null model. Otherwise the span is built from the medal's color, name,
     * level and target id.
     */
    fun getSpannedMedalText(model: NorraRiaRoomMedal?): SpannableStringBuilder? {
        return if (model != null) {
            LiveTextFormatter.buildSpannableText(model.medalColor, model.medalName, model.medalLevel,
                    GuardResources.paddingSmall, GuardResources.paddingTiny, model.targetId)
        } else {
            null
        }
    }

    /**
     * The panel event carries both ids and a success flag on either outcome. Only a success is
     * reported.
     */
    fun wearMedal(medalId: Int, targetId: Int) {
        LiveApiClient.getInstance().wearMedal(medalId, object : ApiCallback<List<Void>>() {
            override fun onDataSuccess(data: List<Void>?) {
                logi { "wearMedal onDataSuccess $data" }
                wearMedal.value = MedalPanel.LiveInputPanelMedalEvent(medalId, targetId, true)
                reportCommonEvent("room_wearmedal_click", buildReporterMap(anchorIdParams()))
            }

            override fun onError(t: Throwable?) {
                loge { "wearMedal onError $t" }
                wearMedal.value = MedalPanel.LiveInputPanelMedalEvent(medalId, targetId, false)
                handleRequestError(t)
            }
        })
    }

    /**
     * Posts true on success and false on failure. Only a success is reported.
     */
    fun cancelMedal() {
        LiveApiClient.getInstance().cancelMedal(object : ApiCallback<List<Void>>() {
            override fun onDataSuccess(data: List<Void>?) {
                logi { "cancelMedal onDataSuccess $data" }
                cancelMedal.value = true
                reportCommonEvent("room_removemedal_click", buildReporterMap(anchorIdParams()))
            }

            override fun onError(t: Throwable?) {
                loge { "cancelMedal onError $t" }
                cancelMedal.value = false
                handleRequestError(t)
            }
        })
    }

    /**
     * The attention config is shared through AttentionConfigState and fetched only until
     * loaded. If the fetch fails or returns null, no bubble or card entrance is set up for this
     * room.
     */
    private fun checkAttentionConfig() {
        // Both branches run the same two steps; only the source of the shared config differs.
        if (AttentionConfigState.isConfigLoaded) {
            scheduleAttentionBubble()
            initMyUserCardEntrance()
        } else {
            LiveApiClient.getInstance().getRoomAttentionConfig(
                    object : ApiCallback<NorraRiaRoomAttention>() {
                        override fun onDataSuccess(data: NorraRiaRoomAttention?) {
                            logi { "checkAttentionConfig getRoomAttentionConfig onDataSuccess $data" }
                            if (data != null) {
                                AttentionConfigState.updateFromConfig(data.roomAttention)
                                scheduleAttentionBubble()
                                initMyUserCardEntrance()
                            }
                        }

                        override fun onError(t: Throwable) {
                            loge { "checkAttentionConfig getRoomAttentionConfig onError $t" }
                        }
                    })
        }
    }

    /**
     * Does nothing when the viewer is the room's own anchor. The bubble is scheduled only if it is
     * enabled, its wait time is positive and the anchor is not followed.
     */
    private fun scheduleAttentionBubble() {
        if (roomData.roomInitInfo.value?.uid != roomData.userId) {
            if (AttentionConfigState.isShowAttentionAlert) {
                // Overwrites the whole-second value set in the roomInitInfo observer. Example: a
                // 4500 wait first gives 4000 there and becomes 4500 here.
                exitDelay = AttentionConfigState.attentionAlertWaitTime
            }
            if (AttentionConfigState.isShowAttentionBubble && AttentionConfigState.attentionBubbleWaitTime > 0 &&
                    !roomData.isFollowed.value) {
                handler.postDelayed(mAttentionBubbleRunnable,
                        AttentionConfigState.attentionBubbleWaitTime)
            }
        }
    }

    /**
     * Only ever sets the entrance flag to true; a disabled config leaves the current value as it
     * is.
     */
    private fun initMyUserCardEntrance() {
        if (AttentionConfigState.isShowMyAvatar) {
            shouldShowMyUserCardEntrance.value = true
        }

        logd { "initMyUserCardEntranceConfig(), shouldShow:" + AttentionConfigState.isShowMyAvatar }
    }

    // fromType: 1 倒计时触发，2 获得勋章触发
    private fun tryShowFollowBubble(fromType: Int) {
        // In vertical fullscreen, a live status of 0 suppresses the bubble. A null status does
        // not.
        if (screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            val anchorStatus = roomData.liveStatus.value
            if (anchorStatus != null && anchorStatus == 0) {
                return
            }
        }

        if (roomData.isFollowed.value) {
            return
        }
        // Countdown bubbles (type 1) need followBubbleBlocked false and no bubble shown before.
        // Medal bubbles (type 2) always proceed, and any other value does nothing.
        when (fromType) {
            1 -> {
                if (!followBubbleBlocked && !bubbleShown) {
                    showFollowBubble(fromType)
                }
            }
            2 -> showFollowBubble(fromType)
            else -> {
            }
        }
    }

    private fun showFollowBubble(fromType: Int) {
        // Set before the landscape check, so a bubble suppressed in landscape by bubbleAllowed
        // still counts as shown and blocks later countdown bubbles.
        bubbleShown = true
        // Outside landscape the bubble always shows. In landscape it shows only when bubbleAllowed
        // is true, and the show is reported with its source type.
        if (!isLandscape(screenMode) || bubbleAllowed) {
            followTipBubble.value = fromType
            val params = buildReporterMap(pageParams(), pkIdParams(), anchorIdParams(), screenStatusParams(), jumpFromParams())
            params.addParams("area_id", roomData.roomInitInfo.value?.parentAreaId)
            params.addParams("bubblefrom", fromType)
            reportCommonEvent("room_followbubble_show", params)
        }
    }

    /**
     * Removes the pending bubble runnable so it cannot run after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacks(mAttentionBubbleRunnable)
    }

    /**
     * A medal for this room's anchor first posts a SpareEvent. Type 1 medals with a non-empty key
     * go to the board medal dialog. All other types may replace the countdown bubble with a medal
     * bubble, then show a dialog or panel depending on screen mode.
     */
    private fun handleNewMedal(medal: NorraRiaRoomNewFansMedal) {
        if (medal.mUpUid == roomData.anchorUid) {
            postEvent(SpareEvent())
        }
        if (medal.type == 1) {
            if (NorraRiaRoomNewFansMedal.checkTheKeyIsNotEmpty(medal)) {
                showPendingMedal(medal)
            }
        } else {
            if (AttentionConfigState.isShowAttentionBubbleWithMedal) {
                if (!roomData.isFollowed.value) {
                    handler.removeCallbacks(mAttentionBubbleRunnable)
                    tryShowFollowBubble(2)
                }
            }
            if (isVerticalThumb(screenMode)) {
                showNewMedalDialog.value = medal
            } else {
                showNewMedalWithPanel.value = medal
            }
        }
    }

    /**
     * The notice time is stored only when the dialog is actually shown. isNeedNotice compares
     * against the last stored time for this user and room.
     */
    private fun handleBuyGuardNotice(buyGuardNotice: BiliLiveBuyGuardNotice?) {
        if (buyGuardNotice == null) {
            return
        }
        if (!buyGuardNotice.shouldNotice()) {
            return
        }
        val application = BiliContext.application() ?: return
        val time = LiveSettingsUtils.getGuardNoticeTime(application, roomData.userId, roomData.roomIdValue)
        if (buyGuardNotice.isNeedNotice(time)) {
            LiveSettingsUtils.setGuardNoticeTime(application, roomData.userId, roomData.roomIdValue, buyGuardNotice.now)
            showBuyGuardNoticeDialog.value = buyGuardNotice
        }
    }

    /**
     * The medal is dropped when anchor info or its base info is not loaded. During a guard
     * purchase it is held in pendingMedal instead of shown.
     */
    private fun showPendingMedal(medal: NorraRiaRoomNewFansMedal) {
        if (roomData.anchorInfo.value == null || roomData.anchorInfo.value?.baseInfo == null) {
            return
        }
        if (medalDialogBlocked) {
            pendingMedal = medal
        } else {
            showNewBoardMedalDialog.value = medal
        }
    }

    /**
     * On success, a title holding only this id and an empty activity is saved locally in its
     * string form. Then a toast and a report follow.
     */
    fun wearTitle(titleId: String) {
        LiveApiClient.getInstance().wearTitle(titleId, object : ApiCallback<List<Void>>() {
            override fun onDataSuccess(data: List<Void>?) {
                logi { "wearTitle wearTitle onDataSuccess $data" }
                val title = NorraRiaUserSeed.Title()
                title.mTitleId = titleId
                title.mActivity = ""
                LiveSettingsUtils.setTitle(BiliContext.application(), title.toString())
                showToast(R.string.live_room_new_title_wear_success_toast)
                val params = buildReporterMap(pageParams(), pkIdParams(), anchorIdParams())
                params.addParams("area_id", roomData.roomInitInfo.value?.parentAreaId ?: 0)
                params.addParams("title_id", titleId)
                reportCommonEvent("title_hint_click", params)
            }

            override fun onError(t: Throwable) {
                showToast(R.string.live_room_new_title_wear_fail_toast)
                loge { "wearTitle error $t" }
            }
        })
    }

    /**
     * The title dialog must call this when it closes. Otherwise titleQueueBusy stays true and no
     * further title is shown.
     */
    fun onTitleDialogDismissed() {
        titleQueueBusy = false
        showNextTitle()
    }

    /**
     * Shows at most one title at a time. An empty queue leaves titleQueueBusy false.
     */
    private fun showNextTitle() {
        if (titleQueueBusy) {
            return
        }
        val title = pendingTitles.poll()
        if (title != null) {
            showNewTitleDialog.value = title
            titleQueueBusy = true
        }
    }

    /**
     * A null title is logged and no request is made.
     */
    private fun showTitleRenewalCardDialog(title: NorraRiaTitle?, renewalId: Int) {
        if (title == null) {
            logi { "title is null, cancel request user renewal card with titleId " }
        }
        if (title == null) {
            return
        }
        val titleId = title.mId
        logi { "start get renewal card, title id is " + titleId }
        LiveApiClient.getInstance().getRenewalCardWithTitle(titleId, object : ApiCallback<NorraRiaRenewTitleList>() {
            override fun onDataSuccess(data: NorraRiaRenewTitleList?) {
                logi { "get renewal card with title success, data is null ? -> ${data == null}" }
                if (data != null) {
                    // The dialog data gets the title image (empty when missing), the shimmer flag
                    // from GiftPropsCache, and the card record id to preselect.
                    data.titleUrl = title.mTitleImg ?: ""
                    data.setShimmerTitle(GiftPropsCache.isTitleShimmer(titleId))
                    data.selectedCardRecordId = renewalId
                    showTitleRenewalCardDialog.value = Pair(data, titleRenewalCardListener)
                }
            }

            override fun onError(t: Throwable?) {
                loge(t) { "get renewal card with title error, title id is " + title.toString() }
            }
        })
    }

    /**
     * The list position is sent back with the result, so the UI can update that item. Only API
     * errors show their message as a toast.
     */
    fun useRenewCardInMail(mailId: Int, position: Int) {
        logi { "start use renew card in mail, mailId is $mailId, position is $position" }
        LiveApiClient.getInstance().useRenewalCardInMail(mailId, object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                logi { "use renew card in mail success" }
                showToast(R.string.live_title_renewal_get_success)
                useRenewCardCallbackData.value = Pair(true, position)
            }

            override fun onError(t: Throwable?) {
                loge(t) { "use renew card in mail error" }
                useRenewCardCallbackData.value = Pair(false, position)
                if (t is BiliApiException) {
                    showToast(t.message)
                }
            }
        })
    }

    /**
     * Works like useRenewCardInMail but with no success toast.
     */
    fun deleteRenewCardInMail(mailId: Int, position: Int) {
        logi { "start delete renew card in mail, mailId is $mailId, position is $position" }
        LiveApiClient.getInstance().deleteRenewalCardInMail(mailId, object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                logi { "delete renew card in mail success" }
                deleteRenewCardCallbackData.value = Pair(true, position)
            }

            override fun onError(t: Throwable?) {
                loge(t) { "delete renew card in mail error" }
                deleteRenewCardCallbackData.value = Pair(false, position)
                if (t is BiliApiException) {
                    showToast(t.message)
                }
            }
        })
    }

    /**
     * Missing icon or title values are posted as empty strings.
     */
    fun updateInboxIconTitle() {
        inboxIconTitleData.value = Pair(AttentionConfigState.mailIconUrl ?: "", AttentionConfigState.mailTitle ?: "")
    }

    /**
     * Both callbacks are empty, so neither the result nor an error changes any state here.
     */
    fun getEraseRedAlarm() {
        LiveApiClient.getInstance().getOrUpdateRedAlarm("live_prop_mail", object : ApiCallback<List<RedAlarm>>() {
            override fun onDataSuccess(data: List<RedAlarm>?) {
            }

            override fun onError(t: Throwable?) {
            }
        })
    }

    /**
     * These getters expose the private LiveData fields by returning the field objects themselves.
     */
    fun getShowRenewCardInBoxData(): SafeMutableLiveData<Boolean> {
        return showRenewCardInBoxDialogData
    }

    fun getMailInBoxData(): SafeMutableLiveData<Pair<NorraRiaRenewCardInBox?, Throwable?>> {
        return mailInBoxData
    }

    fun getUseRenewCardCallbackData(): SafeMutableLiveData<Pair<Boolean, Int>?> {
        return useRenewCardCallbackData
    }

    fun getDeleteRenewCardCallbackData(): SafeMutableLiveData<Pair<Boolean, Int>?> {
        return deleteRenewCardCallbackData
    }

    fun getInboxIconTitleData(): SafeMutableLiveData<Pair<String, String>> {
        return inboxIconTitleData
    }

    fun getCancelMedal(): SafeMutableLiveData<Boolean> = cancelMedal

    fun getUpdateMedalList(): SafeMutableLiveData<ArrayList<NorraRiaRoomMedal>?> = updateMedalList

    fun getShowNewBoardMedalDialog(): SafeMutableLiveData<NorraRiaRoomNewFansMedal?> = showNewBoardMedalDialog

    fun getShowNewTitleDialog(): SafeMutableLiveData<NorraRiaRoomNewTitle> = showNewTitleDialog
    fun getFollowTipBubble(): SafeMutableLiveData<Int> = followTipBubble
    internal fun getWearMedal(): SafeMutableLiveData<MedalPanel.LiveInputPanelMedalEvent> = wearMedal


    fun getShowNewMedalWithPanel(): SafeMutableLiveData<NorraRiaRoomNewFansMedal> = showNewMedalWithPanel

    fun getCurrentWearedModel(): SafeMutableLiveData<BiliLiveUserMedalInfo?> = currentWearedModel

    fun getShowTitleRenewalCardDialog(): SafeMutableLiveData<Pair<NorraRiaRenewTitleList, LiveUseRenewalTitleCardDialog.OnCardUsedListener>> = showTitleRenewalCardDialog

    fun getShowNewMedalDialog(): SafeMutableLiveData<NorraRiaRoomNewFansMedal> = showNewMedalDialog

    /**
     * The message lambda is only evaluated when level 3 is enabled. If building the message
     * throws, the exception is logged under "LiveLog" and an empty info line is written.
     */
    private inline fun logi(message: () -> String) {
        if (LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, text ?: "")
        }
    }

    /**
     * With forced logging the message goes out at debug level. Otherwise it goes out at info
     * level, and only when levels 4 and 3 are both enabled.
     */
    private inline fun logd(message: () -> String) {
        if (LiveLog.isForceLog()) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(logTag, text ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, text ?: "")
        }
    }

    /**
     * Same lazy evaluation as logi, gated on level 1 and written as an error.
     */
    private inline fun loge(message: () -> String) {
        if (LiveLog.isLevelEnabled(1)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.e(logTag, text ?: "")
        }
    }

    /**
     * Attaches the throwable to the log entry when it is non-null, and otherwise logs the message
     * alone.
     */
    private inline fun loge(error: Throwable?, message: () -> String) {
        if (LiveLog.isLevelEnabled(1)) {
            val text = try {
                message()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            if (error == null) {
                BLog.e(logTag, text ?: "")
            } else {
                BLog.e(logTag, text ?: "", error)
            }
        }
    }
}
