/*
 * Loads and holds the data behind a live room's tabs: uploader videos, related rooms, watch
 * history, guard rank, three offset-paged rank lists, fan-medal rank and an activity rank. Each
 * tab has a LivePageHelper built from three lambdas: one requests a page from LiveApiClient using
 * ids read from roomData, one publishes the result or error into a SafeMutableLiveData for
 * observers, and one is a predicate over the loaded result. The three offset-paged ranks keep
 * their own cursor fields, reset on page 1 and advanced from each response. The guard banner and
 * anchor info are separate requests that skip work already done. A private DebugLog object builds
 * log messages lazily and writes them only when LiveLog enables the level.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab

import android.arch.lifecycle.Observer
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerItem
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpInfo
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpVideoItem
import com.bilibili.norraria.videoliveplayer.net.beans.guard.BiliLiveGuardTopList
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveActivityRank
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMedalRank
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.norraria.videoliveplayer.ui.live.base.LivePageHelper
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAreaId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import com.bilibili.norraria.videoliveplayer.ui.utils.Result
import com.bilibili.okretro.ApiCallback
import app.player.LiveLog
import tv.danmaku.android.log.BLog

class LiveRoomTabViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(
    roomData
), LogTagProvider {
    /**
     * Once set, requestGuardBanner returns early, so a closed banner is never fetched again for
     * the life of this view model.
     */
    private var guardBannerClosed = false
    /**
     * Server paging cursor for the gold rank; it is reset to 0 when page 1 is requested and
     * replaced by nextOffset after each response.
     */
    private var goldRankOffset = 0
    private var todayRankOffset = 0
    private var sevenDayRankOffset = 0

    init {
        // Refreshes only when the related list has been published at least once, so a
        // recommendation update before the first load triggers no request.
        roomData.recommendData.observe(this, "LiveRoomTabViewModel", Observer {
            if (relativeRoomData.getValue() != null) {
                //当前已经加载过，并且推荐数据更新了，则尝试重新加载
                relativeRoomLoadHelper.refresh()
            }
        })
    }

    /**
     * triggerScrollToInteraction sets this to true; nothing in this class sets it back.
     */
    val scrollToInteractionData =
        SafeMutableLiveData<Boolean>("LiveRoomTabViewModel_scrollToInteraction")

    //----------- up tab -------------
    val upVideoData =
        SafeMutableLiveData<Pair<List<NorraRiaUpVideoItem>?, Throwable?>>("LiveRoomTabViewModel_upVideoData")
    /**
     * Holds the uploader's video count; requestAnchorInfo stores -1 after a failed fetch.
     */
    val upVideoCount = SafeMutableLiveData<Int>("LiveRoomTabViewModel_upVideoCount")
    val upInfoResult = SafeMutableLiveData<Result<NorraRiaUpInfo, Throwable>>("LiveRoomTabViewModel_upInfoResult")
    /**
     * Cached anchor info; while it is non-null, requestAnchorInfo skips the info request.
     */
    var upInfo: NorraRiaUpInfo? = null
    val upVideoLoadHelper: LivePageHelper<List<NorraRiaUpVideoItem>> = LivePageHelper(
        { page, callback ->
            DebugLog.d(logTag) { "do load up tab" }
            // Requests 20 videos per page for the anchor's uid.
            LiveApiClient.getInstance().getUpVideos(roomData.getAnchorUid(), page, 20, callback)
        },
        { result, throwable ->
            DebugLog.d(logTag) { "load up tab complete" }
            upVideoData.setValue(Pair(result, throwable))
        },
        { it.isNotEmpty() }
    )

    //----------- relative tab -------------
    val relativeRoomData =
        SafeMutableLiveData<Pair<List<NorraRiaHomePage.Card>?, Throwable?>>("LiveRoomTabViewModel_relativeRoomData")
    /**
     * Related rooms come from the room's area id, with a quality value from PlayUrlQualityConfig
     * and 20 rooms per page.
     */
    val relativeRoomLoadHelper: LivePageHelper<ArrayList<NorraRiaHomePage.Card>> = LivePageHelper(
        { page, callback ->
            DebugLog.d(logTag) { "do load relative data" }
            LiveApiClient.getInstance().getRelativeRecommend(
                roomData.getAreaId(),
                page,
                20,
                PlayUrlQualityConfig.getQuality(BiliContext.application()),
                callback
            )
        },
        { result, throwable ->
            DebugLog.d(logTag) { "load relative room data complete" }
            // Reads recommendData when the load completes, so the filter uses the latest
            // recommended list.
            publishRelativeRooms(roomData.recommendData.getValue(), result, throwable)
        },
        { it.isNotEmpty() })

    /**
     * Builds an exclusion set from the current room id plus every room id in v's list, then keeps
     * the rest of list in order; for example, current room 100, recommended [200] and loaded [100,
     * 200, 300] publish [300]. A null list publishes null with e; a null v excludes only the
     * current room.
     */
    private fun publishRelativeRooms(
        v: NorraRiaRecommendListV2?,
        list: ArrayList<NorraRiaHomePage.Card>?,
        e: Throwable?
    ) {
        //过滤掉当前直播间和推荐列表中重复的直播间
        val repeatRoomIds = hashSetOf(roomData.getRoomId())
        v?.list?.forEach {
            repeatRoomIds.add(it.roomId)
        }
        val set = list?.filter { !repeatRoomIds.contains(it.roomId) }
        relativeRoomData.setValue(Pair(set, e))
    }

    //----------- history tab -------------
    val historyData =
        SafeMutableLiveData<Pair<List<NorraRiaHistoryItem>?, Throwable?>>("LiveRoomTabViewModel_historyData")
    val historyLoadHelper: LivePageHelper<List<NorraRiaHistoryItem>> = LivePageHelper(
        { page, callback ->
            DebugLog.d(logTag) { "do load history tab" }
            LiveApiClient.getInstance().getLiveHistoryList(page, 20, callback)
        },
        { result, throwable ->
            DebugLog.d(logTag) { "load history tab complete" }
            //去掉当前直播间
            val set = result?.asSequence()?.filter { it.roomId.oid != roomData.getRoomId() }
                ?.sortedBy { -it.viewAt }
                ?.toList()
            // The published list drops entries whose roomId.oid is the current room and is sorted
            // on negated viewAt, so viewAt values 5, 9, 7 come out as 9, 7, 5; a null result stays
            // null.
            historyData.setValue(Pair(set, throwable))
        },
        { it.isNotEmpty() })

    //----------- guard tab -------------
    val guardBannerData =
        SafeMutableLiveData<List<NorraRiaBannerItem>?>("LiveRoomTabViewModel_guardBannerData")
    val guardRankData =
        SafeMutableLiveData<Pair<BiliLiveGuardTopList?, Throwable?>>("LiveRoomTabViewModel_guardRankData")
    /**
     * The predicate treats a null rank or a null or empty mList as false.
     */
    val guardRankLoadHelper: LivePageHelper<BiliLiveGuardTopList> = LivePageHelper(
        { page, callback ->
            DebugLog.d(logTag) { "do load guard rank tab" }
            LiveApiClient.getInstance().getGuardTopList(roomData.getAnchorUid(), page, 20, callback)
        },
        { result, throwable ->
            DebugLog.d(logTag) { "load guard rank tab complete" }
            guardRankData.setValue(Pair(result, throwable))
        },
        { it?.mList?.isNotEmpty() == true }
    )

    val goldRankData = SafeMutableLiveData<Pair<BiliLiveMobileRank?, Throwable?>>("LiveRoomTabViewModel_goldRankData")

    //----------- rank tab -------------
    val goldRankLoadHelper: LivePageHelper<BiliLiveMobileRank> = LivePageHelper({ page, callback ->
        DebugLog.d(logTag) { "do load gold rank tab" }
        // Page 1 means a fresh load, so the cursor restarts at 0 instead of continuing from the
        // previous run.
        if (page == 1) {
            goldRankOffset = 0
        }
        LiveApiClient.getInstance()
            .getMobileTabRanks(roomData.getRoomId(), roomData.getAnchorUid(), goldRankOffset, "gold-rank", callback)
    }, { result, throwable ->
        DebugLog.d(logTag) { "load gold rank tab complete" }
        // On failure the result is null and the old offset is kept, so a retry asks for the same
        // slice.
        goldRankOffset = result?.nextOffset ?: goldRankOffset
        goldRankData.setValue(Pair(result, throwable))
    }, { it.nextOffset != 0 })

    val todayRankData = SafeMutableLiveData<Pair<BiliLiveMobileRank?, Throwable?>>("LiveRoomTabViewModel_todayRankData")
    /**
     * Uses the same offset scheme as the gold rank, with its own cursor and the "today-rank" key.
     */
    val todayRankLoadHelper: LivePageHelper<BiliLiveMobileRank> = LivePageHelper({ page, callback ->
        DebugLog.d(logTag) { "do load today rank data" }
        if (page == 1) {
            todayRankOffset = 0
        }
        LiveApiClient.getInstance()
            .getMobileTabRanks(roomData.getRoomId(), roomData.getAnchorUid(), todayRankOffset, "today-rank", callback)
    }, { result, throwable ->
        DebugLog.d(logTag) { "load today rank data complete, data is $result, throwable is $throwable" }
        todayRankOffset = result?.nextOffset ?: todayRankOffset
        todayRankData.setValue(Pair(result, throwable))
    }, { it.nextOffset != 0 })

    val sevenDayRankData =
        SafeMutableLiveData<Pair<BiliLiveMobileRank?, Throwable?>>("LiveRoomTabViewModel_sevenDayRankData")
    /**
     * Uses the same offset scheme as the gold rank, with its own cursor and the "seven-rank" key.
     */
    val sevenDayRankLoadHelper: LivePageHelper<BiliLiveMobileRank> = LivePageHelper({ page, callback ->
        DebugLog.d(logTag) { "do load seven rank data" }
        if (page == 1) {
            sevenDayRankOffset = 0
        }
        LiveApiClient.getInstance()
            .getMobileTabRanks(roomData.getRoomId(), roomData.getAnchorUid(), sevenDayRankOffset, "seven-rank", callback)
    }, { result, throwable ->
        DebugLog.d(logTag) { "load seven rank data complete, data is $result, throwable is $throwable" }
        sevenDayRankOffset = result?.nextOffset ?: sevenDayRankOffset
        sevenDayRankData.setValue(Pair(result, throwable))
    }, { it.nextOffset != 0 })

    //----------- fans tab -------------
    val fansRankData = SafeMutableLiveData<Pair<BiliLiveMedalRank?, Throwable?>>("LiveRoomTabViewModel_fansRankData")
    /**
     * Compares totalPage with the helper's page; with totalPage 3 it is true at page 2 and false
     * at page 3. It reads fansRankLoadHelper only when called, after that property has been
     * assigned.
     */
    private val fansPredicate: (BiliLiveMedalRank) -> Boolean = { rank ->
        rank.totalPage > fansRankLoadHelper.page
    }
    val fansRankLoadHelper: LivePageHelper<BiliLiveMedalRank> = LivePageHelper({ page, callback ->
        DebugLog.d(logTag) { "do load fans rank data" }
        val roomId = roomData.getRoomId()
        val uid = roomData.getAnchorUid()
        LiveApiClient.getInstance().getMobileMedalRank(roomId, uid, page, callback)
    }, { result, throwable ->
        DebugLog.d(logTag) { "load fans rank data complete, data is $result, throwable is $throwable" }
        fansRankData.setValue(Pair(result, throwable))
    }, fansPredicate)

    //------ operation tab ------
    val opRankData = SafeMutableLiveData<Pair<BiliLiveActivityRank?, Throwable?>>("LiveRoomTabViewModel_opRankData")
    /**
     * Sent with each activity-rank request; null is sent as an empty string.
     */
    var opRankKey: String? = null
    /**
     * Uses the same rule as fansPredicate, against opRankLoadHelper's page.
     */
    private val opPredicate: (BiliLiveActivityRank) -> Boolean = { rank ->
        rank.totalPage > opRankLoadHelper.page
    }
    val opRankLoadHelper: LivePageHelper<BiliLiveActivityRank> = LivePageHelper({ page, callback ->
        DebugLog.d(logTag) { "do load op rank data" }
        // A request is made only when the application context is available, because it supplies
        // the density name passed to the server.
        BiliContext.application()?.let { context ->
            val roomId = roomData.getRoomId()
            val uid = roomData.getAnchorUid()
            LiveApiClient.getInstance().getMobileActivityRank(
                roomId, uid, opRankKey ?: "", page,
                LiveApiClient.getDensityName(context), callback
            )

        }
    }, { result, throwable ->
        DebugLog.d(logTag) { "load op rank data complete, data is $result, throwable is $throwable" }
        opRankData.setValue(Pair(result, throwable))
    }, opPredicate)

    override val logTag: String
        get() = "LiveRoomTabViewModel"

    /**
     * Posting null lets observers hide the banner; the flag is needed because a null value alone
     * would let requestGuardBanner fetch it again.
     */
    fun closeGuardBanner() {
        DebugLog.d(logTag) { "close guard banner" }
        guardBannerClosed = true
        guardBannerData.setValue(null)
    }

    /**
     * Returns when the banner was closed or is already loaded. An error is only logged and leaves
     * the value null, so a later call retries.
     */
    fun requestGuardBanner() {
        if (guardBannerClosed || guardBannerData.getValue() != null) {
            return
        }
        DebugLog.d(logTag) { "do request guard banner info" }
        LiveApiClient.getInstance().getLiveBanner(
            "bn:grd:shiplist", object : ApiCallback<List<NorraRiaBannerItem>>() {
                override fun onSuccess(t: List<NorraRiaBannerItem>?) {
                    DebugLog.d(logTag) { "load guard banner info success" }
                    guardBannerData.setValue(t)
                }

                override fun onError(throwable: Throwable) {
                    DebugLog.e(logTag, throwable) { "load guard banner info error" }
                }
            })
    }

    /**
     * Two independent requests. Anchor info is fetched only while upInfo is null, and the video
     * count only while no non-negative count is held.
     */
    fun requestAnchorInfo() {
        if (upInfo == null) {
            DebugLog.d(logTag) { "do request anchor info" }
            LiveApiClient.getInstance().getLiveRoomUpInfo(roomData.getAnchorUid(), object : ApiCallback<NorraRiaUpInfo>() {
                override fun onSuccess(t: NorraRiaUpInfo?) {
                    DebugLog.d(logTag) { "request anchor info success" }
                    upInfo = t
                    // A null response is still cached in upInfo, but the return inside the elvis
                    // skips posting.
                    upInfoResult.setValue(Result.UiDialogShow(t ?: return))
                }

                override fun onError(throwable: Throwable?) {
                    DebugLog.e(logTag, throwable) { "request anchor info error" }
                    // The error result always carries a throwable, using a new Throwable when the
                    // callback gives null.
                    upInfoResult.setValue(Result.UiDialogDismiss(throwable ?: Throwable()))
                }
            })
        }
        // An unset or -1 count counts as missing, so a failed fetch is retried on the next call. A
        // successful response with a null count leaves the value untouched.
        if ((upVideoCount.getValue() ?: -1) < 0) {
            DebugLog.d(logTag) { "do get video count" }
            LiveApiClient.getInstance().getUpVideoCount(roomData.getAnchorUid(), object : ApiCallback<NorraRiaUpVideoItem.VideoCount>() {
                override fun onSuccess(t: NorraRiaUpVideoItem.VideoCount?) {
                    DebugLog.d(logTag) { "get video count success" }
                    t?.count?.let { upVideoCount.setValue(it) }
                }

                override fun onError(throwable: Throwable?) {
                    DebugLog.e(logTag, throwable) { "get video count error" }
                    upVideoCount.setValue(-1)
                }

            })
        }
    }

    fun triggerScrollToInteraction() {
        scrollToInteractionData.setValue(true)
    }

    companion object
}

/**
 * Writes to [BLog] when [LiveLog] allows the level; the message is built lazily and
 * a failure while building it is logged instead of thrown.
 */
private object DebugLog {
    /**
     * Forced logging writes at debug level. Otherwise the message goes out at info level only when
     * LiveLog enables both levels checked here. Because the function is inline, the message lambda
     * runs only when something is written.
     */
    inline fun d(tag: String, message: () -> String?) {
        if (LiveLog.isForceLog()) {
            BLog.d(tag, build(message))
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(tag, build(message))
        }
    }

    /**
     * The throwable is attached to the error entry only when it is non-null.
     */
    inline fun e(tag: String, throwable: Throwable?, message: () -> String?) {
        if (LiveLog.isLevelEnabled(1)) {
            if (throwable == null) {
                BLog.e(tag, build(message))
            } else {
                BLog.e(tag, build(message), throwable)
            }
        }
    }

    /**
     * An exception thrown while building the message is logged under "LiveLog" and gives an empty
     * string, as does a null message, so the caller's log call never throws from here.
     */
    inline fun build(message: () -> String?): String {
        val text = try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
        return text ?: ""
    }
}
