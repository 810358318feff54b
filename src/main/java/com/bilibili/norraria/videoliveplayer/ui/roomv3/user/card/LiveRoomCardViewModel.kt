/*
 * Backs the cards shown for a user and for the room anchor. It loads card data through
 * LiveApiClient and publishes the results in SafeMutableLiveData fields for the UI. It also sends
 * follow, room-admin, silence and tip-off requests for the user whose card is open.
 * loadUserCardInfo must run first, because it records cardUid and the chat message the card was
 * opened from. The later actions read those two fields and do nothing when cardUid is null.
 * Results return through BiliApiDataCallback objects, mostly as toasts, and the anchor's follow
 * state is mirrored into roomData. The report methods only send events through LiveEventReporter,
 * built from the room's screen and PK parameters.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card

import android.text.TextUtils
import android.text.format.DateUtils
import app.player.LiveLog
import app.player.R
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAdminInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilentPeriodInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTipOffReason
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpCard
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReport
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.buildReporterMap
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getPkIdParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenStatusParams
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postKeyValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.BiliApiDataCallback
import retrofit2.HttpException
import java.io.IOException

/**
 * Card state lives in mutable fields, so one instance serves one card at a time. Each new
 * loadUserCardInfo call overwrites cardUid and tipOffDanmuBean.
 */
class LiveRoomCardViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    companion object {}

    override val logTag get() = "LiveRoomCardViewModel"

    /**
     * Receives the Throwable from a failed followUp or followDown alike, so the value alone does
     * not say which request failed.
     */
    val followError = SafeMutableLiveData<Throwable>("LiveRoomCardViewModel_followError")
    /**
     * Holds the new follow state after a successful request rather than a plain success flag: true
     * after followUp, false after followDown.
     */
    val followSuccess = SafeMutableLiveData<Boolean>("LiveRoomCardViewModel_followSuccess")

    val userCardInfo = SafeMutableLiveData<NorraRiaUserCard>("LiveRoomCardViewModel_userCardInfo")
    val upCardInfo = SafeMutableLiveData<NorraRiaUpCard>("LiveRoomCardViewModel_upCardInfo")
    /**
     * silentPeriod and tipOffReasons are posted only with non-empty lists. A null or empty
     * response shows a toast instead and leaves the previous value in place.
     */
    val silentPeriod = SafeMutableLiveData<ArrayList<NorraRiaSilentPeriodInfo>>("LiveRoomCardViewModel_silentPeriod")
    val tipOffReasons = SafeMutableLiveData<ArrayList<NorraRiaTipOffReason>>("LiveRoomCardViewModel_tipOffReason")

    /**
     * The chat message the current card was opened from. It is null when the card was opened from
     * anything other than a LiveChatMessage. postDanmuReport and postUserSilent read its content
     * and createTime.
     */
    var tipOffDanmuBean: LiveChatMessage? = null
        private set
    /**
     * Uid of the card last requested by loadUserCardInfo. It is set before the response arrives,
     * so it keeps that uid even if the request fails.
     */
    var cardUid: Long? = null
        private set
    /**
     * Lets only one user-card request run at a time. Both callbacks of that request reset it.
     */
    private var inNetworking: Boolean = false

    fun reportRoomTitleClick() {
        // Area, subarea and status fall back to 0 while roomInitInfo has no value.
        LiveEventReporter.reportCommonEvent(
            "room_title_click", this.buildReport(getScreenStatusParams()).addParams("room_id", roomData.getRoomId())
            .addParams("area_id", roomData.roomInitInfo.value?.parentAreaId ?: 0)
            .addParams("subarea_id", roomData.roomInitInfo.value?.areaId ?: 0)
            .addParams("status", roomData.roomInitInfo.value?.liveStatus ?: 0),
            false
        )
    }

    fun reportTipOffClick() {
        LiveEventReporter.reportCommonEvent(
            "tipoff_click",
            buildReporterMap(getScreenStatusParams(), getPkIdParams())
        )
    }

    fun reportCardTypeClick(eventId: String, isRoomAdmin: Boolean) {
        LiveEventReporter.reportCommonEvent(
            eventId,
            this.buildReport(getScreenStatusParams())
            .addParams("cardtype", if (isRoomAdmin) 0 else 1)
        )

    }

    fun reportAssignManagerClick(isRoomAdmin: Boolean, tagUid: Long?) {
        LiveEventReporter.reportCommonEvent("aucard_assignmanager_click",
            this.buildReport()
            .addParams("ifassign", if (isRoomAdmin) 0 else 1)
            .addParams("assign_uid", tagUid)
            )
    }

    fun reportTitleClick(eventId: String, titleId: String) {
        val reporter = this.buildReport()
        // screen_status is added only for the room_usercard_mytitle_click event, and title_id is
        // left out when it is empty.
        if ("room_usercard_mytitle_click" == eventId) {
            reporter.addParams("screen_status", LiveClickEventTask.getScreenStatus(getScreenMode()))
        }
        if (!TextUtils.isEmpty(titleId)) {
            reporter.addParams("title_id", titleId)
        }
        LiveEventReporter.reportCommonEvent(
            eventId,
            reporter
        )
    }

    fun reportUpIdClick(eventId: String, upId: Long) {
        LiveEventReporter.reportCommonEvent(
            eventId, this.buildReport()
            .addParams("up_id", upId)
        )
    }

    fun reportTipUidClick(eventId: String, tipUid: Long?) {
        LiveEventReporter.reportCommonEvent(
            eventId,
            this.buildReport(getScreenStatusParams())
            .addParams("tip_uid", tipUid)
        )
    }

    fun reportSilentClick(eventId: String, forbidUid: Long?, period: Float) {
        val reporter = this.buildReport(getScreenStatusParams())
        // A null forbidUid counts as 0, so a null or non-positive uid is left out of the event.
        if ((forbidUid ?: 0L) > 0L) {
            reporter.addParams("forbid_uid", forbidUid)
        }
        // period is multiplied by 60 before sending, e.g. 1.5 becomes 90.0. A zero or negative
        // period is left out.
        if (period > 0) {
            reporter.addParams("period", period * 60)
        }
        LiveEventReporter.reportCommonEvent(
            eventId,
            reporter
        )
    }

    fun reportUserCardClick(eventId: String, from: String = "", cardtype: Int = 0) {
        val reporter = this.buildReport(getScreenStatusParams())
        // click_id is attached only to the room_upcard_focus_click event.
        if (eventId == "room_upcard_focus_click") {
            reporter.addParams("click_id", roomData.roomParam.clickId)
        }
        // cardtype is sent only together with a non-empty from. With the default from = "", the
        // cardtype argument has no effect.
        if (!TextUtils.isEmpty(from)) {
            reporter.addParams("sub_page", from)
            reporter.addParams("cardtype", cardtype)
        }
        LiveEventReporter.reportCommonEvent(eventId, reporter)
    }

    fun reportPhotoOrNickname(type: String) {
        // An access key is required. It is sent to the tip-off API and also handed to
        // PostTipOffCallback as its content.
        val accountInfo = BiliAccount.get(BiliContext.application()).accessKey
        // With no access key, no request is sent and the user sees the API-failure toast.
        if (accountInfo == null) {
            LiveLog.logInfo(logTag) { "card reportPhotoOrNickname key == null" }
            ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_api)
        } else {
            // Nothing is sent while no card has been loaded (cardUid is null).
            cardUid?.let {
                LiveApiClient.getInstance().postTipOffPhotoOrName(it, type, accountInfo,
                    PostTipOffCallback(
                        it,
                        this@LiveRoomCardViewModel,
                        type,
                        accountInfo
                    )
                )
            }
        }
    }

    /**
     * Adds or removes the current card user as room admin. Both directions share
     * roomAdminCallback, so the result toast does not say which one was done.
     */
    fun postRoomAdmin(isAdd: Boolean) {
        LiveLog.logInfo(logTag) { "card postRoomAdmin $isAdd" }
        cardUid?.let {
            if (isAdd) {
                LiveApiClient.getInstance().postAddRoomAdmin(it, roomAdminCallback)
            } else {
                LiveApiClient.getInstance().postRemoveRoomAdmin(it, roomAdminCallback)
            }
        }
    }

    fun postDanmuReport(bean: NorraRiaTipOffReason) {

        // A null reason is sent as an empty string, while the reason id is sent unchanged.
        val reason = bean.mReason.takeIf { it != null } ?: ""

        // A chat tip-off needs the message the card was opened from. Without it, the call only
        // logs and sends nothing.
        if (tipOffDanmuBean == null) {
            LiveLog.logInfo(logTag) { "card postDanmuReport tipOffDanmuBean == null" }
        } else {

            cardUid?.let {
                LiveApiClient.getInstance()
                    .postDanmuReport(roomData.getRoomId(),
                        it,
                        tipOffDanmuBean?.content ?: "",
                        reason,
                        bean.mReasonId,
                        tipOffDanmuBean?.createTime ?: 0L,
                        tipOffDanmuBean?.tag ?: "",
                        PostDanmuReportCallback(
                            it,
                            this@LiveRoomCardViewModel,
                            reason,
                            bean
                        )
                    )
            }
        }
    }

    /**
     * Unlike postDanmuReport, silencing does not need a source message. Without one it sends an
     * empty message and a timestamp of 0.
     */
    fun postUserSilent(period: Float) {
        val danmuMsg = tipOffDanmuBean?.content ?: ""
        // createTime is divided by DateUtils.SECOND_IN_MILLIS (1000) using integer division, e.g.
        // 5_432 becomes 5.
        val ts = (tipOffDanmuBean?.createTime ?: 0L) / DateUtils.SECOND_IN_MILLIS

        // The uid goes to the API as a string, but the callback keeps it as a Long for the
        // forbid_uid event.
        cardUid?.let { uid ->
            LiveApiClient.getInstance()
                .postUserSilent(roomData.getRoomId(),
                    uid.toString(),
                    period,
                    danmuMsg,
                    ts,
                    PostUserSilentCallback(
                        uid,
                        this@LiveRoomCardViewModel,
                        period,
                        danmuMsg,
                        ts
                    )
                )
        }
    }

    private fun updateFollowState(uid: Long, isFollowed: Boolean) {
        // Only the room anchor's follow state is copied into roomData and the player params.
        // Following anyone else changes only followSuccess.
        if (uid == getAnchorUid(roomData)) {
            roomData.isFollowed.postValue(isFollowed)
            roomData.followState.postValue(Pair(isFollowed, 2))
            postKeyValue("bundle_key_player_params_live_is_followed", isFollowed)
        }
    }

    fun getUpCardUid(): Long {
        // Returns 0 until loadUpCardInfo has posted a card.
        return upCardInfo.value?.mUid ?: 0L
    }


    @JvmOverloads
    fun loadUserCardInfo(cardUid: Long,
                         from: String,
                         followerMsg: BaseClickableMsg? = null,
                         anchorId: Long = getAnchorUid(roomData)) {
        LiveLog.logDebug(logTag) {
            "getUserCardInfo cardUid = $cardUid, " +
                    "from = $from, danmu = ${followerMsg?.displayText}" +
                    ", anchorId:$anchorId"
        }
        // A call made while a request is pending is dropped, even for a different uid, so that
        // call posts no card.
        if (inNetworking) {
            LiveLog.logInfo(logTag) { "getUserCardInfo InNetworking return" }
            return
        }
        inNetworking = true
        // A message that is not a LiveChatMessage sets this to null, so a message from an earlier
        // card cannot be reported against this one.
        tipOffDanmuBean = followerMsg as? LiveChatMessage
        this.cardUid = cardUid

        LiveApiClient.getInstance()
            .getUserCardInfo(
                cardUid,
                anchorId,
                object : BiliApiDataCallback<NorraRiaUserCard>() {
                    override fun onDataSuccess(data: NorraRiaUserCard?) {
                        LiveLog.logInfo(logTag) { "getUserCardInfo onDataSuccess = ${data?.mUid ?: "null"}" }
                        if (data != null) {
                            // cardtype is 1 when the card belongs to the uid from getUid(roomData)
                            // and 0 for anyone else. The show event is sent only when data
                            // arrived.
                            val cardtype = if (cardUid == getUid(roomData)) 1 else 0
                            reportUserCardClick("room_aucard_show", from, cardtype)
                            userCardInfo.postValue(data)
                        }
                        // The flag is reset even when data is null, so a null response unblocks
                        // the next request without posting a card.
                        inNetworking = false
                    }

                    override fun onError(t: Throwable) {
                        LiveLog.logError(logTag) { "getUserCardInfo onError = $t" }
                        inNetworking = false
                    }
                })
    }

    /**
     * Defaults to the room anchor. Unlike loadUserCardInfo, it has no in-flight guard, so
     * overlapping calls each post their own result.
     */
    fun loadUpCardInfo(uid: Long = getAnchorUid(roomData)) {
        LiveApiClient.getInstance()
            .getAuthorCardInfo(uid,
               object : BiliApiDataCallback<NorraRiaUpCard>() {
                   override fun onDataSuccess(data: NorraRiaUpCard?) {
                       LiveLog.logInfo(logTag) { "getUpCardInfo onDataSuccess = ${data?.mUid ?: "null"}" }
                       // A null body is ignored, and upCardInfo keeps its previous value.
                       if (data != null) {
                           upCardInfo.postValue(data)
                       }
                   }

                   override fun onError(t: Throwable) {
                       LiveLog.logError(logTag) { "getUpCardInfo onError = $t" }
                   }
               })
    }

    fun followUp(uid: Long) {
        LiveApiClient.getInstance()
            .followUp(uid, object : BiliApiDataCallback<List<Void>>() {
                override fun onError(t: Throwable) {
                    LiveLog.logInfo(logTag) { "card followUp onError = $t" }
                    followError.postValue(t)
                }

                override fun onDataSuccess(data: List<Void>?) {
                    LiveLog.logError(logTag) { "card followUp onDataSuccess" }
                    followSuccess.postValue(true)
                    updateFollowState(uid, true)
                }
            })
    }

    fun followDown(uid: Long) {
        LiveApiClient.getInstance()
            .unFollowUp(uid, object : BiliApiDataCallback<List<Void>>() {
                override fun onError(t: Throwable) {
                    LiveLog.logInfo(logTag) { "card followDown onError = $t" }
                    followError.postValue(t)
                }

                override fun onDataSuccess(data: List<Void>?) {
                    LiveLog.logError(logTag) { "card followDown onDataSuccess" }
                    followSuccess.postValue(false)
                    updateFollowState(uid, false)
                }
            })
    }

    fun loadSilentPeriod() {
        LiveApiClient.getInstance()
            .getSilentPeriod(object : BiliApiDataCallback<ArrayList<NorraRiaSilentPeriodInfo>>() {
                override fun onDataSuccess(data: ArrayList<NorraRiaSilentPeriodInfo>?) {
                    LiveLog.logInfo(logTag) { "card getSilentPeriod onDataSuccess" }
                    // An empty list is treated like a failure and shows the reason-error toast.
                    if (data.isNullOrEmpty()) {
                        ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_reason_error)
                    } else {
                        silentPeriod.postValue(data)
                    }
                }

                override fun onError(t: Throwable) {
                    LiveLog.logError(logTag) { "card getSilentPeriod onError = $t" }
                    // Server-side errors (BiliApiException) get the API-failure toast, and every
                    // other Throwable gets the network-failure toast.
                    if (t is BiliApiException) {
                        ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_api)
                    } else {
                        ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_fail_for_network)
                    }
                }
            })
    }

    fun removeUserSilent() {
        cardUid?.let {
            LiveApiClient.getInstance()
                .rmUserSilent(roomData.getRoomId(), it, object : BiliApiDataCallback<String>() {
                    override fun onDataSuccess(data: String?) {
                        LiveLog.logInfo(logTag) { "card rmUserSilent onDataSuccess" }
                        ToastHelper.showToastShort(BiliContext.application(), R.string.live_card_silent_rm_success)
                    }

                    override fun onError(t: Throwable) {
                        LiveLog.logError(logTag) { "card rmUserSilent onError = $t" }
                        // A server error shows the server's own message, and HTTP and I/O failures
                        // show fixed network messages. Any other Throwable is only logged.
                        when (t) {
                            is BiliApiException -> ToastHelper.showToastShort(BiliContext.application(), t.message)
                            is HttpException -> ToastHelper.showToastShort(BiliContext.application(), R.string.network_unavailable)
                            is IOException -> ToastHelper.showToastShort(BiliContext.application(), R.string.no_network)
                        }
                    }
                })
        }
    }

    fun loadTipOffReasons() {
        LiveApiClient.getInstance()
            .getTipOffReasons(object : BiliApiDataCallback<ArrayList<NorraRiaTipOffReason>>() {
                override fun onDataSuccess(data: ArrayList<NorraRiaTipOffReason>?) {
                    LiveLog.logInfo(logTag) { "card getTipOffReasons onDataSuccess" }
                    if (data.isNullOrEmpty()) {
                        ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_reason_error)
                    } else {
                        tipOffReasons.postValue(data)
                    }
                }

                override fun onError(t: Throwable) {
                    LiveLog.logError(logTag) { "card getTipOffReasons onError = $t" }
                    // Every failure, from the server or the network, shows the same reason-error
                    // toast used for an empty list.
                    ToastHelper.showToastShort(BiliContext.application(), R.string.live_report_reason_error)
                }
            })
    }

    /**
     * Created on first use and then shared by every postRoomAdmin call, whether adding or
     * removing.
     */
    private val roomAdminCallback by lazy {
        object : BiliApiDataCallback<NorraRiaRoomAdminInfo>() {
            override fun onDataSuccess(data: NorraRiaRoomAdminInfo?) {
                LiveLog.logInfo(logTag) { "roomAdminCallback onDataSuccess" }
                ToastHelper.showToastShort(BiliContext.application(), R.string.live_room_operation_success)
            }

            override fun onError(t: Throwable) {
                LiveLog.logError(logTag) { "roomAdminCallback onError = $t" }
                // Uses the same mapping as removeUserSilent: the server message for
                // BiliApiException, fixed texts for HTTP and I/O failures, and only a log line for
                // anything else.
                when (t) {
                    is BiliApiException -> ToastHelper.showToastShort(BiliContext.application(), t.message)
                    is HttpException -> ToastHelper.showToastShort(BiliContext.application(), R.string.network_unavailable)
                    is IOException -> ToastHelper.showToastShort(BiliContext.application(), R.string.no_network)
                }
            }
        }
    }

}
