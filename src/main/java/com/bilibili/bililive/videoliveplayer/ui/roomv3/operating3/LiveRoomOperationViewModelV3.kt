/*
 * Turns this room's data streams into LiveData for the operation area: top and bottom banners,
 * activity banners with their red notices, and the free silver box. The init block wires LiveData
 * observers on roomBannerInfo, userInfo and lotteryInfo, plus RxJava subscriptions on mainRxData
 * that are each filtered to one event class. Every handler writes into one of the lazily built
 * SafeMutableLiveData fields that the UI observes. The silver box is a loop: lotteryInfo or
 * fetchSilverBoxData sets silverBoxStatus, and fetchFreeSilverAward reads that status to claim an
 * award, then fetches the next task unless the round has ended.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.operating3

import android.arch.lifecycle.Observer
import app.player.BoxItem
import app.player.LiveLog
import android.graphics.Rect
import app.player.ResourceIds6
import app.player.ToastUtils
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerRedNotice
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilverAward
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaActivityBannerInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BannerRedNotice
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.MyUserCardEntranceBadge
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerIdHolder
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.BannerItemEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerItemHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerRedNoticeCopyHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BannerRedNoticeHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isLiveEnabled
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.okretro.ApiCallback
import retrofit2.HttpException
import java.io.IOException

/**
 * Each output field is a lazy SafeMutableLiveData built on first access; LazyThreadSafetyMode.NONE
 * takes no lock, so that first access is not synchronized.
 */
class LiveRoomOperationViewModelV3(
    roomData: LiveRoomData
) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    /**
     * Receives the whole banner entity on each non-null roomBannerInfo emission, but only while
     * isLiveEnabled() is false.
     */
    val topAndBottomBannerObservable by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<NorraRiaRoomBanner>("LiveRoomOperationViewModelV3_topAndBottomBannerObservable")
    }

    /**
     * Set to BoxItem(4) whenever a silver box update or fetch happens while the user is logged
     * out.
     */
    val seedBoxUnLogin by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<BoxItem>("LiveRoomOperationViewModelV3_seedBoxUnLogin")
    }

    /**
     * Holds the current silver box task; fetchFreeSilverAward reads its startTime and endTime, so
     * this must be set before an award can be claimed.
     */
    val silverBoxStatus by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<LiveRoomLotteryInfo.SilverBox>("LiveRoomOperationViewModelV3_silverBoxStatus")
    }

    /**
     * Set to true when a logged-in user's lottery box is missing or unavailable, or when the task
     * fetch fails with API code -10017.
     */
    val silverBoxGetEnd by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<Boolean>("LiveRoomOperationViewModelV3_silverBoxGetEnd")
    }

    val silverAward by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<NorraRiaSilverAward>("LiveRoomOperationViewModelV3_silverAward")
    }

    /**
     * The next three fields carry the full activity banner info, a single added banner item, and
     * the id of a closed banner.
     */
    val activityBanner by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<NorraRiaActivityBannerInfo>("LiveRoomOperationViewModelV3_activityBanner")
    }

    val activityBannerUpdate by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<LiveActivityBannerItem>("LiveRoomOperationViewModelV3_activityBannerUpdate")
    }

    val activityBannerClose by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<Long>("LiveRoomOperationViewModelV3_activityBannerClose")
    }

    val operationPaddingObservable by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<Rect>("LiveRoomOperationViewModelV3_operationPaddingObservable")
    }

    /**
     * Filled from the activity banner list in the user card badge's red notice;
     * activityBannerNoticeUpdate then carries single notices from two event types.
     */
    val activityBannerNotices by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<ArrayList<BannerRedNotice>>("LiveRoomOperationViewModelV3_activityBannerNotices")
    }

    val activityBannerNoticeUpdate by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<NorraRiaBannerRedNotice>("LiveRoomOperationViewModelV3_activityBannerNoticeUpdate")
    }

    val topBannerUpdate by lazy(LazyThreadSafetyMode.NONE) {
        SafeMutableLiveData<NorraRiaRoomBanner.BannerItem>("LiveRoomOperationViewModelV3_topBannerUpdate")
    }

    /**
     * Each call only registers observers or subscriptions, and the values arrive later.
     * roomBannerInfo is observed twice, once by observeRoomBanner and once by subscribeRoomEvents.
     */
    init {
        observeRoomBanner(roomData)
        observeSilverBoxLottery()
        subscribeRoomEvents()
    }

    private fun subscribeRoomEvents() {
        roomData.roomBannerInfo.observe(this, "LiveRoomOperationViewModelV3", Observer { banner: NorraRiaRoomBanner? ->
            if (banner != null && !isLiveEnabled()) {
                banner.activityBannerInfo?.let { activityBannerInfo ->
                    activityBanner.value = activityBannerInfo
                    // Logs 0 when the banner list is null.
                    LiveLog.logInfo(logTag) { "activity banner size: ${activityBannerInfo.list?.size ?: 0}" }
                }
            }
        })
        // The chain stops silently at a null userInfo, a null badge, a null bannerRedNotice or a
        // null activityBanner.
        roomData.userInfo.observe(
            this,
            "LiveRoomOperationViewModelV3",
            Observer { userInfo: BiliLiveRoomUserInfo? ->
                userInfo?.myUserCardEntranceBadge?.let { it: MyUserCardEntranceBadge ->
                    val activityBannerNotice = it.bannerRedNotice?.activityBanner
                    // An empty list is still posted, so observers can clear old notices.
                    if (activityBannerNotice != null) {
                        // 解析userinfo中的小运营位
                        activityBannerNotices.value = activityBannerNotice
                        LiveLog.logInfo(logTag) {
                            "activity banner notice size: ${activityBannerNotice.size}"
                        }
                    }
                }
            })

        // Every mainRxData subscription uses the same filter, cast and subscribe pattern; in
        // RxJava an onError ends that subscription, so after an error the stream is only logged
        // and stops delivering.
        roomData.mainRxData
            .subject.asObservable()
            .filter { BannerRedNoticeCopyHolder::class.java.isInstance(it) }
            .cast(BannerRedNoticeCopyHolder::class.java)
            .subscribe({ event: BannerRedNoticeCopyHolder ->
                activityBannerNoticeUpdate.value = event.notice
            }, { e: Throwable ->
                LiveLog.logError("mainRxData") { "handle ${BannerRedNoticeCopyHolder::class.java.simpleName} onerror:" + e.message }
            })

        // BannerRedNoticeHolder and BannerRedNoticeCopyHolder both feed
        // activityBannerNoticeUpdate, so observers cannot tell which one sent a notice.
        roomData.mainRxData
            .subject.asObservable()
            .filter { BannerRedNoticeHolder::class.java.isInstance(it) }
            .cast(BannerRedNoticeHolder::class.java)
            .subscribe({ event: BannerRedNoticeHolder ->
                activityBannerNoticeUpdate.value = event.notice
            }, { e: Throwable ->
                LiveLog.logError("mainRxData") { "handle ${BannerRedNoticeHolder::class.java.simpleName} onerror:" + e.message }
            })

        // Added banner items are dropped while isLiveEnabled() is true.
        roomData.mainRxData
            .subject.asObservable()
            .filter { BannerItemHolder::class.java.isInstance(it) }
            .cast(BannerItemHolder::class.java)
            .subscribe({ event: BannerItemHolder ->
                if (!isLiveEnabled()) {
                    // 运营位: 新增
                    activityBannerUpdate.value = event.bannerItem
                    LiveLog.logInfo(logTag) { "activity banner update id: ${event.bannerItem.id} " }
                }
            }, { e: Throwable ->
                LiveLog.logError("mainRxData") { "handle ${BannerItemHolder::class.java.simpleName} onerror:" + e.message }
            })

        // Banner close events carry only an id, and are also dropped while isLiveEnabled() is
        // true.
        roomData.mainRxData
            .subject.asObservable()
            .filter { BannerIdHolder::class.java.isInstance(it) }
            .cast(BannerIdHolder::class.java)
            .subscribe({ event: BannerIdHolder ->
                if (!isLiveEnabled()) {
                    // 运营位关闭
                    activityBannerClose.value = event.bannerId
                    LiveLog.logInfo(logTag) { "activity banner close id: ${event.bannerId} " }
                }
            }, { e: Throwable ->
                LiveLog.logError("mainRxData") { "handle ${BannerIdHolder::class.java.simpleName} onerror:" + e.message }
            })
    }

    //=========banner区域===========
    private fun observeRoomBanner(roomData: LiveRoomData) {
        // The null check is logged on every emission, including null ones that are then ignored.
        roomData.roomBannerInfo.observe(this, "LiveRoomOperationViewModelV3", Observer { entity: NorraRiaRoomBanner? ->
            LiveLog.logInfo(logTag) { "roomBannerInfo.observe entity is null:${entity == null}" }
            if (!isLiveEnabled() && entity != null) {
                topAndBottomBannerObservable.value = entity
            }
        })


        // Unlike the activity banner events, BannerItemEvent is not gated by isLiveEnabled(), so
        // topBannerUpdate is written in every mode.
        this.roomData.mainRxData
            .subject.asObservable()
            .filter { BannerItemEvent::class.java.isInstance(it) }
            .cast(BannerItemEvent::class.java)
            .subscribe({ event: BannerItemEvent ->
                LiveLog.logInfo(logTag) { "on LiveRoomWeekStarUpdate isInTask = ${event.bannerItem.isShowTask()}" }
                topBannerUpdate.value = event.bannerItem
            }, { e: Throwable ->
                LiveLog.logError("mainRxData") { "handle ${BannerItemEvent::class.java.simpleName} onerror:${e.message}" }
            })
    }

    /**
     * Returns true for any logged-out user, whatever the box holds. For a logged-in user it
     * returns true only for a non-null box whose isAvailable is set. Kotlin's infix or evaluates
     * both sides, so isLogin is always read. Example: logged in with a null box gives false or
     * false, which is false.
     */
    private fun isSilverBoxAvailable(silverBox: LiveRoomLotteryInfo.SilverBox?): Boolean {
        return (silverBox != null && silverBox.isAvailable) or !roomData.isLogin.value
    }

    /**
     * Logged out, the box is ignored and BoxItem(4) is posted. Logged in with a null box, nothing
     * is posted, although isSilverBoxAvailable already rules that case out on the lottery path.
     */
    private fun updateSilverBoxStatus(silverBox: LiveRoomLotteryInfo.SilverBox?) {
        if (!roomData.isLogin.value) {
            seedBoxUnLogin.value = BoxItem(4)
        } else if (silverBox != null) {
            silverBoxStatus.value = silverBox
        }
    }

    private fun markSilverBoxGetEnd() {
        silverBoxGetEnd.value = true
    }

    private fun observeSilverBoxLottery() {
        roomData.lotteryInfo.observe(this, "LiveRoomOperationViewModelV3", Observer { lotteryInfo: LiveRoomLotteryInfo? ->
            lotteryInfo?.let {
                // Example: a logged-in user with an available box updates silverBoxStatus, while a
                // logged-in user with an unavailable box marks the end. A null lotteryInfo does
                // nothing.
                when {
                    isSilverBoxAvailable(it.silverBox) -> updateSilverBoxStatus(it.silverBox)
                    else -> markSilverBoxGetEnd()
                }
            }
        })
    }

    /**
     * Asks the API for the current silver task; it is called again after each award attempt so
     * that silverBoxStatus moves on to the next task.
     */
    private fun fetchSilverBoxData() {
        if (!roomData.isLogin.value) {
            seedBoxUnLogin.value = BoxItem(4)
        } else {
            LiveApiClient
                .getInstance()
                .getFreeSilverCurrentTask(object : ApiCallback<LiveRoomLotteryInfo.SilverBox>() {
                    override fun onSuccess(freeSilverCurrentTask: LiveRoomLotteryInfo.SilverBox?) {
                        if (freeSilverCurrentTask != null) {
                            silverBoxStatus.value = freeSilverCurrentTask
                        } else {
                            // A null body leaves silverBoxStatus unchanged and is only logged.
                            LiveLog.logInfo(logTag) { "fetchSilverBoxData receive null data" }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // With no application context the error is dropped, and even the log line
                        // below is skipped.
                        val context = BiliContext.application
                        if (context == null) {
                            return
                        }
                        if (e is BiliApiException) {
                            // This code ends the silver box without a toast; any other API code
                            // shows the server's message.
                            if (e.mCode == -10017) {
                                silverBoxGetEnd.value = true
                            } else {
                                ToastUtils.showShort(context, e.message)
                            }
                        } else if (e is HttpException) {
                            ToastUtils.showShort(context, ResourceIds6.LiveStringIds.network_unavailable)

                        } else if (e is IOException) {
                            // Errors of any other type show no toast and reach only the log line.
                            ToastUtils.showShort(context, ResourceIds6.LiveStringIds.no_network)
                        }
                        LiveLog.logError(logTag) { "fetchSilverBoxData()" }
                    }
                })
        }
    }

    /**
     * Does nothing until silverBoxStatus holds a task. The task's startTime and endTime are passed
     * as the two time arguments of the award request.
     */
    fun fetchFreeSilverAward() {
        val freeSilverCurrentTask = silverBoxStatus.value ?: return
        val currentSeconds = freeSilverCurrentTask.startTime
        val totalSeconds = freeSilverCurrentTask.endTime
        LiveApiClient
            .getInstance()
            .getFreeSilverAward(currentSeconds, totalSeconds, object : ApiCallback<NorraRiaSilverAward?>() {
                override fun onSuccess(silverAward: NorraRiaSilverAward?) {
                    if (silverAward != null) {
                        // The next-task fetch is asynchronous, so the award below is posted before
                        // the new silverBoxStatus arrives. A null award posts nothing and fetches
                        // nothing.
                        if (!silverAward.isEndRound) {
                            fetchSilverBoxData()
                        }
                        // The qualified this is needed because the callback parameter silverAward
                        // shadows the field.
                        this@LiveRoomOperationViewModelV3.silverAward.value = silverAward
                    }
                }

                override fun onError(t: Throwable?) {
                    val context = BiliContext.application?: return
                    // Every API error code shows the server message in the same way, and then the
                    // task is fetched again so the box reflects the server's state.
                    if (t is BiliApiException) {
                        if (t.mCode == -903) {
                            ToastUtils.showShort(context, t.message)
                        } else if (t.mCode == -500) {
                            ToastUtils.showShort(context, t.message)
                        } else {
                            ToastUtils.showShort(context, t.message)
                        }
                        fetchSilverBoxData()
                    } else if (t is HttpException) {
                        ToastUtils.showShort(context, ResourceIds6.LiveStringIds.live_network_error)
                    } else if (t is IOException) {
                        ToastUtils.showShort(context, ResourceIds6.LiveStringIds.network_unavailable)
                    } else {
                        ToastUtils.showShort(context, ResourceIds6.LiveStringIds.bili_api_error_failed_unknown_error)
                    }
                    LiveLog.logError(logTag) { "getFreeSilverAward() occur error" }
                }
            })
    }

    /**
     * Used as the tag for most log calls here; the error handlers on mainRxData log under
     * "mainRxData" instead.
     */
    override val logTag: String
        get() = "LiveRoomOperationViewModelV3"

    companion object
}
