/*
 * Holds a live room's basic display data and keeps it in step with the room. On construction it
 * observes room-init and login state, and subscribes to the shared mainRxData subject once per
 * event class, routing each event into its own LiveData field or into roomData. initBasicData
 * takes one room-info response and hands each part to a setup method, which writes roomData or
 * this class's LiveData and posts player params or events. While the user is logged in, a Runnable
 * heartbeat re-posts itself on refreshHandler; onCleared removes the pending task and drops the
 * handler, which ends the loop.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base.extra

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.Handler
import app.player.HandlerFactory
import app.player.LiveUserRoutes
import app.player.EventReporter2
import app.player.ResourceIds6
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext as ApplicationProvider
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMediatorLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityReceiveInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardAchievement
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHourRankAwards
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomInit
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomTips
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaAnchorInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomGuardBuyInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomStudioInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.BasicInfoChangeHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.DummyEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.FollowCountEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GuardAchievementEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.HourRankAwardsHolder
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.ParcelableEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.RoomIdEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.RoomRankEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getParentAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.isLive
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postKeyValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.reportPageVisit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.MainRxData.ClassFilter
import com.bilibili.okretro.ApiCallback
import rx.functions.Action1
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge

/**
 * 用于负责直播间中的底层数据设置,基本数据设置,如:banner、tab、操作排行等等
 *
 */
class LiveRoomBasicViewModel(roomData: com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    /**
     * Created on the first logged-in call to startOnlineHeartIfLogin and reused after that. It is
     * null before any login and again after onCleared, and the heartbeat callbacks test that null
     * to decide whether to schedule again.
     */
    private var refreshHandler: Handler? = null
    /**
     * 1000 * 60 * 5 = 300000 ms, so heartbeats run five minutes apart, and the first one also
     * waits the full five minutes.
     */
    private val refreshIntervalMs: Long = 1000 * 60 * 5
    /**
     * Written only by setupGuardInfo, and only for a positive count, so a zero or missing count
     * keeps the previous value.
     */
    val guardNum = SafeMutableLiveData<Int>("LiveRoomBasicViewModel_guardNum")
    /**
     * Holds the tab list sorted by ascending order; it becomes null when the room info carries no
     * tab list.
     */
    val roomTabInfos = SafeMutableLiveData<List<NorraRiaRoomTabInfo>>("LiveRoomBasicViewModel_roomTabInfo")

    /**
     * 标题
     */
    val roomTitle: SafeMediatorLiveData<String> by lazy {
        // Lazy, so both sources are attached on first access. Besides these sources, the
        // basic-info change subscriber in init also writes the value directly.
        SafeMediatorLiveData<String>("LiveRoomBasicViewModel_roomTitle").apply {
            // Sets the value and posts the same title as a player param so both stay in step. The
            // basic-info change subscriber sets the value without this post.
            fun updateTitle(title: String) {
                setValueSafely(title)
                postKeyValue(this@LiveRoomBasicViewModel,
                        "bundle_key_player_params_live_room_title", title)
            }

            // Only when liveStatus is 2 is the title built from a string resource with the
            // anchor's name. If the application or the formatted string is null, the title is left
            // as it was.
            addSource(roomData.anchorInfo, Observer<NorraRiaAnchorInfo> { anchorInfo ->
                if (roomData.liveStatus.value == 2) {
                    BiliContext.application()?.let { app ->
                        app.getString(ResourceIds6.LiveStringIds.live_round_room_title, anchorInfo?.baseInfo?.uName)?.let { updateTitle(it) }
                    }
                }
            })

            // While the room is live, a non-null room init with a non-null title replaces the
            // title.
            addSource(roomData.roomInitInfo, Observer<NorraRiaRoomEssentialInfo> { roomInit ->
                if (roomData.isLive() && roomInit != null) {
                    roomInit.title?.let { updateTitle(it) }
                }
            })
        }
    }

    /**
     * 运营榜数据
     */
    val roomRankInfo = SafeMutableLiveData<NorraRiaRoomRankInfo>("LiveRoomBasicViewModel_roomRankInfo")

    /**
     * 小时榜数据
     */
    val hourRankAwards = SafeMutableLiveData<NorraRiaHourRankAwards>("LiveRoomBasicViewModel_hourRankAwards")

    /**
     * 刷新房间标志
     */
    val refreshRoom = SafeMutableLiveData<Boolean>("LiveRoomBasicViewModel_refreshRoom")

    /**
     * IP 限制时的版权提示消息
     */
    val copyRightActivityMsg = SafeMutableLiveData<String>("LiveRoomBasicViewModel_toCopyRightActivityMsg")

    /**
     * 房间基本信息发生改变 (标题、分区) 通知
     */
    val basicInfoChange = SafeMutableLiveData<Boolean>("LiveRoomBasicViewModel_basicInfoChange")

    /**
     * 大航海成就
     */
    val guardAchievement = SafeMutableLiveData<NorraRiaGuardAchievement>("LiveRoomBasicViewModel_guardAchievement")

    /**
     * Every non-null room-init value, including any later re-delivery, reports room entry,
     * (re)starts the heartbeat and fetches lottery info for that room.
     */
    init {
        roomData.roomInitInfo.observe(this, "LiveRoomBasicViewModel", Observer<NorraRiaRoomEssentialInfo> { roomInit ->
            roomInit?.let {
                sendRoomEnter()
                startOnlineHeartIfLogin()
                // 请求抽奖
                fetchLotteryInfo(roomInit.roomId)
            }
        })

        // Only a true value acts here. On logout nothing is cancelled; the heartbeat stops at its
        // next tick because startOnlineHeartIfLogin then posts nothing.
        roomData.isLogin.observe(this, "LiveRoomBasicViewModel", Observer<Boolean> { isLogin ->
            if (isLogin == true) {
                startOnlineHeartIfLogin()
                fetchLotteryInfo(roomData.getRoomId())
            }
        })

        // Each subscription below follows the same pattern: filter the shared subject by class,
        // cast, then handle. By RxJava 1 rules, an error reaching a subscriber ends that
        // subscription after its logger runs.
        roomData.mainRxData.subject
                .filter(ClassFilter(RoomRankEvent::class.java))
                .cast(RoomRankEvent::class.java)
                .subscribe({
                    val rankInfo = it.rankInfo
                    // Rewrites h5Url on the event's own object, the same rewrite setupRankInfo
                    // applies, so both paths store the same URL form.
                    rankInfo.h5Url = rankInfo.h5UrlWithRankContainerField
                    roomRankInfo.setValueSafely(rankInfo)
                    postEvent(this, MessageArgsEvent("LivePlayerEventLiveUpdateOperationRank", rankInfo))
                }, OperationRankErrorLogger)

        roomData.mainRxData.subject
                .filter(ClassFilter(HourRankAwardsHolder::class.java))
                .cast(HourRankAwardsHolder::class.java)
                .subscribe({
                    // Stored as received, with no null or empty check.
                    hourRankAwards.setValueSafely(it.hourRankAwards)
                }, HourRankErrorLogger)

        roomData.mainRxData.subject
                .filter(ClassFilter(RoomIdEvent::class.java))
                .cast(RoomIdEvent::class.java)
                .subscribe({
                    // Events for other room ids are ignored. A match always sets true; nothing
                    // here sets the flag back to false.
                    if (it.roomId == roomData.getRoomId()) {
                        refreshRoom.setValueSafely(true)
                    }
                }, RefreshRoomErrorLogger)

        roomData.mainRxData.subject
                .filter(ClassFilter(DummyEvent::class.java))
                .cast(DummyEvent::class.java)
                .subscribe({
                    // The event carries no data; each arrival starts a new room-init request used
                    // only for its error code.
                    checkIpLimit()
                }, IpLimitErrorLogger)

        roomData.mainRxData.subject
                .filter(ClassFilter(NorraRiaRoomTips::class.java))
                .cast(NorraRiaRoomTips::class.java)
                .subscribe({
                    with(it) {
                        // Tips with an empty message are dropped without a toast.
                        if (this.mMsg.isNotEmpty()) {
                            showToast(this@LiveRoomBasicViewModel, it.mMsg)
                        }
                    }
                }, TipsErrorLogger)

        // OnlineCountSubscriber copies each event's followCount into roomData.followNum.
        roomData.mainRxData.subject
                .filter(ClassFilter(FollowCountEvent::class.java))
                .cast(FollowCountEvent::class.java)
                .subscribe(OnlineCountSubscriber(roomData), OnlineCountErrorLogger)

        roomData.mainRxData.subject
                .filter(ClassFilter(BasicInfoChangeHolder::class.java))
                .cast(BasicInfoChangeHolder::class.java)
                .subscribe({
                    // The cached room-init object is changed in place and setValue is not called,
                    // so roomInitInfo observers are not notified, but later readers such as
                    // reportRoomView see the new title and area. When no room init is cached, only
                    // the flag and the title below are updated.
                    roomData.roomInitInfo.value?.let { roomInit ->
                        //更新标题，这里只更新需要显示的，没有的不动
                        roomInit.title = it.basicInfoChange.title
                        roomInit.areaId = it.basicInfoChange.areaId
                        roomInit.areaName = it.basicInfoChange.areaName
                        roomInit.parentAreaId = it.basicInfoChange.parentAreaId
                        roomInit.parentAreaName = it.basicInfoChange.parentAreaName
                    }
                    // Set to true on every change, so consumers react to each event rather than to
                    // a change of value.
                    basicInfoChange.setValueSafely(true)
                    roomTitle.setValueSafely(it.basicInfoChange.title)
                    logTag.logi {
                        "LiveRoomBasicChangeEvent title:${it.basicInfoChange.title}, " +
                                "areaId:${it.basicInfoChange.areaId}, " +
                                "parentAreaId:${it.basicInfoChange.parentAreaId}"
                    }
                }, BasicInfoErrorLogger)

        roomData.mainRxData.subject
                .filter(ClassFilter(GuardAchievementEvent::class.java))
                .cast(GuardAchievementEvent::class.java)
                .subscribe({
                    guardAchievement.setValueSafely(it.guardAchievement)
                }, GuardAchievementErrorLogger)
    }

    /**
     * Tag used by every logi/loge call in this class.
     */
    override val logTag: String
        get() = "LiveRoomBasicViewModel"

    companion object

    /**
     * Runs the setup steps in a fixed order, and a null info reaches every step. With info = null:
     * pk/battle does nothing; anchor stores nothing but still calls reportRoomView; tabs become
     * null; banner only logs; rank publishes an empty NorraRiaRoomRankInfo; guard leaves guardNum
     * alone. setupPkAndBattle runs before setupAnchorInfo, so its reportRoomView call reads the
     * anchor info already in roomData, not this response's.
     */
    fun initBasicData(info: NorraRiaRoomInfo?) {
        logTag.logi { "init basicData" }
        setupPkAndBattle(info)
        setupAnchorInfo(info?.anchorInfo)
        setupTabInfo(info?.tabInfo)
        setupBannerInfo(info?.bannerInfo)
        setupRankInfo(info?.rankInfo)
        setupGuardInfo(info?.guardInfo, info?.guardBuyInfo)
        setupStudioInfo(info?.studioInfo)
    }

    /**
     * Sends the current room id, the platform string "android" and the room's jumpFrom. No
     * callback is passed, so nothing here reads the result.
     */
    private fun sendRoomEnter() {
        LiveApiClient.getInstance().roomEntryAction(roomData.getRoomId(), "android",
                roomData.roomParam.jumpFrom)
    }

    /**
     * A non-null banner is stored in roomData and posted as a parcelable event. A null banner is
     * only logged and leaves the previous banner in place.
     */
    private fun setupBannerInfo(entity: NorraRiaRoomBanner?) {
        logTag.logi(forceLog = true, priority = 4) { "setupBannerInfo, entity:$entity" }
        if (entity != null) {
            roomData.roomBannerInfo.setValueSafely(entity)
            logTag.logi(forceLog = true, priority = 4) { "bannerInfo -> onDataSuccess()" }
            postEvent(this, ParcelableEvent(
                    "LiveRoomPlayerParamsbundle_key_player_params_live_up_session_tracker_key",
                    entity))
        } else logTag.logi { "loadBannerInfo() -> onDataSuccess() data is null" }
    }

    /**
     * Called by initBasicData and by the success path of loadLiveRoomOperationRankInfo.
     */
    private fun setupRankInfo(entity: NorraRiaRoomRankInfo?) {
        logTag.logi(forceLog = true, priority = 4) { "setupRankInfo, entity:$entity" }
        // A null entity still publishes an empty NorraRiaRoomRankInfo, so listeners always get an
        // update and can clear old rank data.
        var newEntity: NorraRiaRoomRankInfo? = null
        entity?.let {
            // Rewrites the URL on the caller's object itself, not on a copy.
            it.h5Url = entity.h5UrlWithRankContainerField
            newEntity = entity
        }
        if (newEntity == null) newEntity = NorraRiaRoomRankInfo()
        newEntity?.let { data ->
            roomRankInfo.setValueSafely(data)
            postEvent(this, MessageArgsEvent("LivePlayerEventLiveUpdateOperationRank", data))
        }
    }

    /**
     * Example: count 3 sets guardNum to 3, while count 0 or a null entity leaves guardNum as it
     * was, possibly never set.
     */
    private fun setupGuardInfo(entity: NorraRiaRoomInfo.GuardInfo?, guardBuyInfo: NorraRiaRoomGuardBuyInfo?) {
        logTag.logi(forceLog = true, priority = 4) { "setupGuardinfo, entity:$entity" }
        if (entity != null && entity.count > 0) {
            guardNum.setValueSafely(entity.count)
        }
    }

    private fun setupStudioInfo(entity: NorraRiaRoomStudioInfo?) {
        logTag.logi(forceLog = true, priority = 4) { "setupStudioInfo, entity:$entity" }
    }

    /**
     * Runs once per non-null room init and once per login. Only non-null data is stored; a null
     * result or an error leaves roomData.lotteryInfo as it was, and the error is only logged.
     */
    private fun fetchLotteryInfo(roomId: Long) {
        logTag.logi(forceLog = true, priority = 4) { "fetchLotteryInfo, roomId:$roomId" }
        LiveApiClient.getInstance().getLotteryInfo(roomId, object : ApiCallback<LiveRoomLotteryInfo>() {
            override fun onError(e: Throwable?) {
                logTag.loge(e) { "fetchLotteryInfo.onError" }
            }

            override fun onDataSuccess(data: LiveRoomLotteryInfo?) {
                logTag.logi(forceLog = true, priority = 4) { "fetchLotteryInfo complete and data isEmpty?:${null == data}" }
                val lotteryInfo = data ?: return
                roomData.lotteryInfo.setValueSafely(lotteryInfo)
            }
        })
    }

    /**
     * Each tab of type TAB_MORE_RECOMMEND posts the param, so duplicates post it again. The list
     * is then stored as a sorted copy; for example, orders [3, 1, 2] become [1, 2, 3], and
     * sortedWith is stable, so tabs with equal order keep their received order.
     */
    private fun setupTabInfo(entityList: ArrayList<NorraRiaRoomTabInfo>?) {
        logTag.logi { "load tab page info success, data is $entityList" }
        entityList?.let {
            for (item in it) {
                if (NorraRiaRoomTabInfo.TAB_MORE_RECOMMEND == item.type) {
                    postKeyValue(this,
                            "LiveRoomPlayerParamsbundle_key_player_params_more_recommend_info_tracker_key",
                            NorraRiaRoomTabInfo.TAB_MORE_RECOMMEND)
                }
            }
        }
        roomTabInfos.setValueSafely(entityList?.sortedWith(Comparator<NorraRiaRoomTabInfo> { o1, o2 -> compareValues(o1.order, o2.order) }))
    }

    /**
     * A non-null anchor goes into roomData, which also feeds the roomTitle mediator. Its follow
     * count defaults to 0L without relationInfo, and level, name and face are posted only when
     * their sub-objects exist. reportRoomView runs even when the entity is null.
     */
    private fun setupAnchorInfo(entity: NorraRiaAnchorInfo?) {
        logTag.logi(forceLog = true, priority = 4) { "setupAnchorInfo, entity is null:$entity" }

        entity?.let { anchorInfo ->
            roomData.anchorInfo.setValueSafely(anchorInfo)
            roomData.followNum.setValueSafely(
                    anchorInfo.relationInfo?.attention ?: 0L
            )
            anchorInfo.liveInfo?.let {
                postKeyValue(this,
                        "bundle_key_player_params_live_author_level",
                        it.level)
            }
            anchorInfo.baseInfo?.let {
                postKeyValue(this,
                        "bundle_key_player_params_live_author_name",
                        it.uName)
                postKeyValue(this,
                        "bundle_key_player_params_live_author_face",
                        it.face)
            }
        }
        reportRoomView()
    }

    /**
     * Does nothing without essentialInfo. With it, the page visit is reported only when pk is
     * closed, pkInfo is stored, battleInfo is posted as an event, and the exposure and room-view
     * reports follow.
     */
    private fun setupPkAndBattle(entity: NorraRiaRoomInfo?) {
        entity?.essentialInfo?.let {
            if (!it.isPkOpen) {
                reportPageVisit(this)
                logTag.logi { "is Pk false" }
            }

            entity.pkInfo?.let { roomData.pkInfo.setValueSafely(it) }
            entity.battleInfo?.let { postEvent(this, it) }
            EventReporter2.report(true, "live.live-room-detail.10000.0.show")

            LiveReporter.reportNeuronTest()
            //直播间访问数据上报
            reportRoomView()
        }
    }

    /**
     * Saves a history entry only when logged in and room init, anchor info and the anchor's
     * baseInfo are all present; otherwise it returns without doing anything.
     */
    private fun reportRoomView() {
        if (this.roomData.isLogin.value as Boolean) {
            val init = this.roomData.roomInitInfo.value
            if (init != null) {
                val anchor = this.roomData.anchorInfo.value
                if (anchor != null) {
                    val baseInfo = anchor.baseInfo
                    if (baseInfo != null) {
                        val data = Bundle()
                        data.putString("title", init.title)
                        data.putString("cover", init.cover)
                        // Falls back to the short id when the room id is not positive; for
                        // example, roomId 0 with shortId 123 stores 123.
                        data.putLong("roomId", if (init.roomId > 0) init.roomId else init.shortId)
                        data.putString("area_name", init.areaName)
                        data.putLong("area_id", init.areaId)
                        data.putString("parent_area_name", init.parentAreaName)
                        data.putLong("parent_area_id", init.parentAreaId)
                        data.putString("uname", baseInfo.uName)
                        data.putString("uface", baseInfo.face)
                        data.putLong("mid", init.uid)
                        data.putLong("view_at", System.currentTimeMillis())
                        data.putString("live_time", init.liveStartTime.toString())
                        LiveUserRoutes.saveHistory(data) //历史记录
                    }
                }
            }
        }
    }

    /**
     * Public entry point that queries by anchor uid, parent area, area and room id, all read from
     * roomData at call time. Success goes through setupRankInfo, so a null result still publishes
     * an empty rank.
     */
    fun loadLiveRoomOperationRankInfo() {
        logTag.logi(forceLog = true, priority = 4) { "loadLiveRoomOperationRankInfo() start" }

        LiveApiClient.getInstance().getRoomOperationRank(roomData.getAnchorUid(),
                roomData.getParentAreaId(), roomData.getAreaId(), roomData.getRoomId(),
                object : ApiCallback<NorraRiaRoomRankInfo>() {
                    override fun onError(e: Throwable) {

                        if (e is BiliApiException) {
                            showToast(this@LiveRoomBasicViewModel, e.message)
                        }
                        // On error the empty info is only posted as an event; roomRankInfo is not
                        // updated and keeps its last value.
                        val info = NorraRiaRoomRankInfo()
                        postEvent(this@LiveRoomBasicViewModel,
                                MessageArgsEvent("LivePlayerEventLiveUpdateOperationRank", info))
                        logTag.loge(e) { "loadLiveRoomOperationRankInfo() -> onError" }
                    }

                    override fun onDataSuccess(rankInfo: NorraRiaRoomRankInfo?) {
                        logTag.logi(forceLog = true, priority = 4) { "loadLiveRoomOperationRankInfo() -> onDataSuccess, data is null: ${null == rankInfo}" }
                        setupRankInfo(rankInfo)
                    }
                })
    }

    /**
     * 检查 IP 限制, 错误码 60005 时发出版权提示消息
     */
    private fun checkIpLimit() {
        logTag.logi(forceLog = true, priority = 4) { "checkIpLimit() start" }
        // Only the error path changes state. Codes other than 60005, and errors that are not API
        // exceptions, are only logged.
        LiveApiClient.getInstance().getRoomInitInfo(this.roomData.getRoomId(), object : ApiCallback<NorraRiaRoomInit>() {
            override fun onError(e: Throwable?) {
                if (e is BiliApiException) {
                    if (e.mCode == 60005)
                        copyRightActivityMsg.setValueSafely(e.message)
                }
                logTag.loge(e) { "checkIpLimit() -> onError" }
            }

            override fun onDataSuccess(bean: NorraRiaRoomInit?) {

            }
        })
    }

    /**
     * Public; runs on room init, on login and after each heartbeat response. removeCallbacks
     * before postDelayed keeps at most one pending task, so each call restarts the five-minute
     * delay. For example, room init and login a second apart leave one post, due five minutes
     * after the later call. When not logged in, nothing is posted, and a task already pending is
     * left in place.
     */
    fun startOnlineHeartIfLogin() {
        logTag.logi { "startOnlineHeartIfLogin, isLogin:${roomData.isLogin.value as Boolean}" }
        if (roomData.isLogin.value as Boolean) {
            if (refreshHandler == null) {
                refreshHandler = HandlerFactory.getHandler(2)
            }
            refreshHandler?.removeCallbacks(onlineHeartTask)
            refreshHandler?.postDelayed(onlineHeartTask, refreshIntervalMs)
        }
    }

    /**
     * Every response, success or error, schedules the next run through startOnlineHeartIfLogin,
     * unless onCleared has already dropped the handler.
     * The heartbeat therefore repeats while the user stays logged in, and it stops at the first
     * tick after logout, because that check fails and nothing is posted.
     */
    private val onlineHeartTask = Runnable {
        logTag.logi { "getUserOnlineHeart start, roomId:${roomData.getRoomId()}" }
        // Sends the current room id with the screen density name taken from the application.
        LiveApiClient.getInstance().getUserOnlineHeart(roomData.getRoomId(),
                LiveApiClient.getDensityName(ApplicationProvider.getApplication()!!), object : ApiCallback<NorraRiaActivityReceiveInfo>() {
            override fun onError(e: Throwable) {
                if (refreshHandler != null) startOnlineHeartIfLogin()
                logTag.loge(e) { "request getUserOnlineHeart api -> error, roomId:${roomData.getRoomId()}" }
            }

            override fun onDataSuccess(bean: NorraRiaActivityReceiveInfo?) {
                if (refreshHandler != null) startOnlineHeartIfLogin()
                logTag.logi { "getUserOnlineHeart() success, roomid:${roomData.getRoomId()}" }
            }
        })
    }

    /**
     * Clearing the handler before super makes any heartbeat response still in flight skip
     * rescheduling.
     */
    override fun onCleared() {
        refreshHandler?.removeCallbacks(onlineHeartTask)
        refreshHandler = null
        super.onCleared()
    }

    /**
     * Each error logger object below is a stateless singleton shared by all instances. It logs the
     * handled event's class name and the throwable's message under the tag "mainRxData".
     */
    object HourRankErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${HourRankAwardsHolder::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    object OperationRankErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${RoomRankEvent::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    object GuardAchievementErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${GuardAchievementEvent::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    object BasicInfoErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${BasicInfoChangeHolder::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    /**
     * A nested (not inner) class, so it holds only the roomData it is given and no reference to
     * the view model.
     */
    class OnlineCountSubscriber(private val roomData: LiveRoomData) : Action1<FollowCountEvent> {
        override fun call(onlineCountEvent: FollowCountEvent?) {
            roomData.followNum.setValueSafely(onlineCountEvent!!.followCount)
        }
    }

    object OnlineCountErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${FollowCountEvent::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    object TipsErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${NorraRiaRoomTips::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    object IpLimitErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${DummyEvent::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }

    object RefreshRoomErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable?) {
            TAG.loge { "handle ${RoomIdEvent::class.java.simpleName} onerror:${t!!.message}" }
        }

        private val TAG = "mainRxData"
    }
}
