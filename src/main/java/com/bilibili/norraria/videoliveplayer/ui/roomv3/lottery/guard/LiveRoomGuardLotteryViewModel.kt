/*
 * Keeps a live room's guard lottery and guard avatar state and publishes it to the UI through
 * LiveData fields. Lotteries arrive in two ways: the room's lottery info gives a full list, which
 * setGuardLotteries sorts into three privilege lists, and the room's Rx subject gives single
 * broadcasts, which onLotteryBroadcast inserts. joinGuardLottery joins the entry chosen by
 * getFirstLottery, removes it once a result or error comes back, and republishes the level and
 * counts. The avatar list comes from the room's guard buy info and is edited in place when a
 * privilege-1 broadcast arrives or the user closes their own avatar.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard

import app.player.LiveLog
import app.player.R

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.api.BiliApiException
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.arch.refresh
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLottery
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLotteryResult
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLotteryBroadcast
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomGuardBuyInfo
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.base.logd
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GuardLotteryHolder
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.UserIdEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.showToast
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.okretro.ApiCallback

import java.util.Collections
import java.util.Comparator

import rx.functions.Action1

class LiveRoomGuardLotteryViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    override fun getLogTag(): String {
        return "LiveRoomGuardLotteryViewModel"
    }

    val governorAvatarData = DefaultValueLiveData<ArrayList<NorraRiaRoomGuardBuyInfo.Guard>>(ArrayList(), "LiveRoomGuardLotteryViewModel_governorAvatarData") // 大航海头像数据
    val governorAvatarRemove = SafeMutableLiveData<Boolean>("LiveRoomGuardLotteryViewModel_governorAvatarRemove") // 关闭大航海头像展示
    val showGovernorLottery = SafeMutableLiveData<Pair<Int, Int>>("LiveRoomGuardLotteryViewModel_showGovernorLottery") // 抽奖等级与抽奖总数
    val showGuardLotteryDialog = SafeMutableLiveData<Boolean>("LiveRoomGuardLotteryViewModel_showGuardLotteryDialog") // 显示抽奖弹窗
    val guardLotteryTypeNum = SafeMutableLiveData<Pair<Int, Int>>("LiveRoomGuardLotteryViewModel_guardLotteryTypeNum") // 抽奖等级与该等级数量
    val showGovernorLotteryResult = SafeMutableLiveData<NorraRiaGuardLotteryResult>("LiveRoomGuardLotteryViewModel_showGovernorLotteryResult") // 抽奖结果
    val addGovernorAvatarBox = SafeMutableLiveData<NorraRiaRoomGuardBuyInfo.Guard>("LiveRoomGuardLotteryViewModel_addGovernorAvatarBox") // 新增大航海头像

    /**
     * Each of the three lists holds entries of one privilege value (1, 2 or 3). They are rebuilt
     * by setGuardLotteries, grown by broadcasts and kept in ascending mEndSystemTime order after
     * every insert.
     */
    private val governorLotteryList: MutableList<NorraRiaGuardLottery> = ArrayList() // 总督抽奖
    private val commanderLotteryList: MutableList<NorraRiaGuardLottery> = ArrayList() // 提督抽奖
    private val captainLotteryList: MutableList<NorraRiaGuardLottery> = ArrayList() // 舰长抽奖
    /**
     * Blocks a second join while a request is in flight; every callback path of joinGuardLottery
     * sets it back to false.
     */
    private var requesting = false

    init {
        // Runs on each room init emission and does nothing for a null one; the avatar list is read
        // from roomData.roomInfo, not from the emitted value.
        roomData.roomInitInfo.observe(this, "LiveRoomGuardLotteryViewModel") { roomInfo ->
            roomInfo?.run {
                logi { " start loadGovernorList loadGuardLottery" }

                // 获取已开通大航海的头像列表
                roomData.roomInfo?.guardBuyInfo?.let {
                    updateGovernorList(it)
                }
            }
        }

        roomData.lotteryInfo.observe(this, "LiveRoomGuardLotteryViewModel") {
            logi { "lotteryInfoForOnce callback with guardList size:" + it?.guardList?.size }
            // A null lottery info or guardList still reaches setGuardLotteries, which then clears
            // all three lists and publishes level 0.
            setGuardLotteries(it?.guardList)
        }

        // Only GuardLotteryHolder events pass the filter; stream errors go to ErrorLogger, which
        // only logs them.
        roomData.mainRxData.subject
                .filter { GuardLotteryHolder::class.java.isInstance(it) }
                .cast(GuardLotteryHolder::class.java)
                .subscribe({ holder -> val guardLottery = holder.guardLottery
                    logi { " receive guard lottery $guardLottery" }
                    onLotteryBroadcast(guardLottery)
                }, ErrorLogger)
        roomData.isLogin.observe(this, "LiveRoomGuardLotteryViewModel") {
            if (true == it) {
                // 登录后刷新头像数据
                governorAvatarData.refresh()
            }
        }
    }

    private object ErrorLogger : Action1<Throwable> {
        override fun call(error: Throwable) {
            LiveLog.logError("mainRxData") { "handle ${GuardLotteryHolder::class.java.simpleName} onerror:${error.message}" }
        }
    }

    /**
     * Keeps only guards whose isOpen is true. A null or empty guardList leaves the previous avatar
     * value unchanged, while a non-empty list with no open guards sets an empty list.
     */
    private fun updateGovernorList(guardBuyInfo: NorraRiaRoomGuardBuyInfo) {
        logd(enableConsole = true) { "loadGovernorList success data size: ${guardBuyInfo.guardList?.size ?: 0}" }
        guardBuyInfo.guardList?.let {
            if (it.isNotEmpty()) {
                val list = ArrayList<NorraRiaRoomGuardBuyInfo.Guard>()
                for (item in it) {
                    if (item.isOpen) {
                        list.add(item)
                    }
                }
                governorAvatarData.setValueIfChanged(list)
            }
        }
    }

    /**
     * Searches the avatar list linearly for the current uid and returns that guard's endTime, or 0
     * when the uid is not there.
     */
    fun getMyAvatarTime(): Long {
        val uid = getUid(roomData)
        governorAvatarData.value?.let { list ->
            for (guard in list) {
                if (guard.uid == uid) {
                    logd(enableConsole = true) { "get my avatar time ${guard.endTime}" }
                    return guard.endTime
                }
            }
        }

        loge { "get my avatar time error" }
        return 0
    }

    /**
     * 关闭大航海头像展示
     */
    fun requestCloseGovernorShow() {
        val uid = getUid(roomData)
        // The response is untyped, so on success it is serialized back to JSON and parsed again to
        // read its success field. Only a true value removes the user's avatar entry, emits
        // governorAvatarRemove and shows the toast.
        LiveApiClient.getInstance().closeGovernorShow(uid, getAnchorUid(roomData), object : ApiCallback<Any>() {
            override fun onSuccess(o: Any?) {
                o?.let {
                    val json: JSONObject = JSON.parseObject(JSON.toJSONString(it))
                    val success = try {
                        json.getBoolean("success")
                    } catch (e: NumberFormatException) {
                        loge(throwable = e) { "get success data error" }
                        false
                    }

                    if (success == true) {
                        removeMyAvatarEntry()
                        governorAvatarRemove.value = true
                        showToast(this@LiveRoomGuardLotteryViewModel, "关闭成功")
                        logd(enableConsole = true) { "closeGovernorShow success" }
                    }
                }
            }

            // Only BiliApiException messages are shown to the user; any other error is only
            // logged.
            override fun onError(t: Throwable) {
                if (t is BiliApiException) {
                    showToast(this@LiveRoomGuardLotteryViewModel, t.message)
                }

                loge(throwable = t) { "closeGovernorShow error" }
            }
        })
    }

    /**
     * Removes the first entry whose uid matches the current user, editing the list held by the
     * LiveData in place.
     */
    private fun removeMyAvatarEntry() {
        for (guard in governorAvatarData.value) {
            if (guard.uid == getUid(roomData)) {
                governorAvatarData.value.remove(guard)
                break
            }
        }
    }

    /**
     * Rebuilds the three lists from scratch: an entry with status 1 goes to the list for its
     * privilege 1, 2 or 3, and anything else is dropped. Example: two captain entries and one
     * commander entry give level 2, guardLotteryTypeNum (2, 1) and showGovernorLottery (2, 3).
     */
    fun setGuardLotteries(list: List<NorraRiaGuardLottery>?) {
        governorLotteryList.clear()
        commanderLotteryList.clear()
        captainLotteryList.clear()

        if (list != null) {
            for (guardLottery in list) {
                if (guardLottery.mStatus == 1) {
                    when (guardLottery.mPrivilege) {
                        1 -> governorLotteryList.add(guardLottery)
                        2 -> commanderLotteryList.add(guardLottery)
                        3 -> captainLotteryList.add(guardLottery)
                        else -> {
                        }
                    }
                }
            }

            // Ascending order by end time puts the entry that ends soonest at index 0, which is
            // the one getFirstLottery returns.
            Collections.sort(governorLotteryList, lotteryComparator)
            Collections.sort(commanderLotteryList, lotteryComparator)
            Collections.sort(captainLotteryList, lotteryComparator)
        }

        val level = getGuardLevel()
        guardLotteryTypeNum.value = Pair(level, getGuardSize(level))
        showGovernorLottery.value = Pair(level, getGuardCount())
        // The dialog opens only when a lottery exists and the room was entered from a lottery notice of type 2 (live_lottery_type).
        if (level != 0 && roomData.roomParam.noticePanelType == 2) {
            showGuardLotteryDialog.value = true
        }


        logd(enableConsole = true) { "guard lottery size ${getGuardCount()}" }
    }

    private fun getGuardCount(): Int {
        return governorLotteryList.size + commanderLotteryList.size + captainLotteryList.size
    }

    /**
     * The checks run from 3 down to 1 and each non-empty list overwrites level. Governor entries
     * give 1, otherwise commander entries give 2, otherwise captain entries give 3, and all lists
     * empty gives 0.
     */
    fun getGuardLevel(): Int {
        var level = 0
        if (!captainLotteryList.isEmpty()) {
            level = 3
        }

        if (!commanderLotteryList.isEmpty()) {
            level = 2
        }

        if (!governorLotteryList.isEmpty()) {
            level = 1
        }

        logd(enableConsole = true) { "getGuardLevel: $level" }
        return level
    }

    /**
     * Returns the size of the list for the given level; 0 or any other unknown level yields 0.
     */
    private fun getGuardSize(level: Int): Int {
        val size = when (level) {
            1 -> governorLotteryList.size
            2 -> commanderLotteryList.size
            3 -> captainLotteryList.size
            else -> 0
        }

        logd(enableConsole = true) { "getGuardSize : $size" }
        return size
    }

    /**
     * Returns silently when the login check fails, a request is pending or no lottery exists. The
     * level is captured before the call, so the success and failure reports use the joined level
     * even if broadcasts change the lists meanwhile.
     */
    fun joinGuardLottery() {
        if (!checkLogin(this)) {
            logd(enableConsole = true) { "onGetLottery no login" }
            return
        }

        if (requesting) {
            logd(enableConsole = true) { "onGetLottery isLotteryGovernorRequesting true" }
            return
        }

        val first = getFirstLottery()
        if (first != null) {
            val level = getGuardLevel()
            reportRewardClick(level, getGuardCount(), roomData.roomParam.noticePanelType)
            // Set only after a lottery is found, so the early returns above never leave it stuck
            // at true.
            requesting = true
            LiveApiClient.getInstance().joinGuardLottery(getRoomId(roomData), first.mId, object : ApiCallback<NorraRiaGuardLotteryResult>() {
                override fun onSuccess(result: NorraRiaGuardLotteryResult?) {
                    logd(enableConsole = true) { "onGetLottery success $result" }
                    onLotteryResult(first.mId, result)
                    // Reports 1 when the award id is intimacy, and 2 for any other id or a null
                    // result.
                    reportRewardSuccess(level, if ("intimacy" == result?.mAwardId) 1 else 2)
                    requesting = false
                }

                override fun onError(t: Throwable) {
                    loge(throwable = t) { "joinGuardLottery error" }
                    reportRewardFailure(level)
                    // The joined lottery is dropped on any error, so a failing entry is not retried
                    // on the next click.
                    removeLottery(first.mId)
                    if (t is BiliApiException) {
                        // A 404 becomes a locally built result with type 404 and the error
                        // message. It is posted through showGovernorLotteryResult instead of a
                        // toast, and the method returns early.
                        if (t.mCode == 404) {
                            val lotteryResult = NorraRiaGuardLotteryResult()
                            lotteryResult.mType = "404"
                            lotteryResult.mMessage = t.message
                            postLotteryResult(lotteryResult)
                            requesting = false
                            return
                        }

                        showToast(this@LiveRoomGuardLotteryViewModel, t.message)
                    } else {
                        showToast(this@LiveRoomGuardLotteryViewModel, R.string.live_award_governor_lottery_join_fail)
                    }

                    // Republishes the level and counts after removeLottery, so the UI no longer
                    // counts the failed entry.
                    guardLotteryTypeNum.value = Pair(getGuardLevel(), getGuardSize(getGuardLevel()))
                    showGovernorLottery.value = Pair(getGuardLevel(), getGuardCount())
                    requesting = false
                }
            })
        }
    }

    private fun removeLottery(id: Int) {
        // removeAll reports whether anything was removed, so the search stops at the first list
        // that held the id. The captain list is searched only when neither of the other two
        // matched.
        if (!governorLotteryList.removeAll { it.mId == id } && !commanderLotteryList.removeAll { it.mId == id }) {
            captainLotteryList.removeAll { it.mId == id }
        }
    }

    /**
     * The joined entry is removed before the level is recomputed, so the published pairs already
     * exclude it; a null result is still posted as the lottery result.
     */
    private fun onLotteryResult(joinedId: Int, result: NorraRiaGuardLotteryResult?) {
        removeLottery(joinedId)
        val level = getGuardLevel()
        guardLotteryTypeNum.value = Pair(level, getGuardSize(level))
        showGovernorLotteryResult.value = result
        showGovernorLottery.value = Pair(level, getGuardCount())
    }

    private fun postLotteryResult(result: NorraRiaGuardLotteryResult?) {
        showGovernorLotteryResult.value = result
    }

    /**
     * Checks governor, then commander, then captain, the same order in which getGuardLevel settles
     * its answer, so the returned entry belongs to the level currently published.
     */
    private fun getFirstLottery(): NorraRiaGuardLottery? {
        return when {
            governorLotteryList.isNotEmpty() -> governorLotteryList[0]
            commanderLotteryList.isNotEmpty() -> commanderLotteryList[0]
            captainLotteryList.isNotEmpty() -> captainLotteryList[0]
            else -> {
                loge { "getFirstGuardData but null" }
                null
            }
        }
    }

    /**
     * 大航海抽奖广播处理函数
     *
     * @param broadcast 收到的抽奖广播
     */
    private fun onLotteryBroadcast(broadcast: NorraRiaLotteryBroadcast?) {
        logd(enableConsole = true) { "onReceiveGuardLotteryEvent ${broadcast?.mLottery}" }
        val lottery = broadcast?.mLottery
        if (lottery != null) {
            // mTime is multiplied by 1000 and added to the current time in milliseconds, so a
            // value of 30 gives an end time 30000 ms from now; the comparator sorts on this field.
            lottery.mEndSystemTime = lottery.mTime * 1000 + System.currentTimeMillis()
            lottery.mPrivilege = broadcast.mPrivilege
            // Privilege is copied from the broadcast onto the lottery before branching. Values
            // other than 1, 2 or 3 are not stored, but the level and counts are still republished
            // below.
            when (lottery.mPrivilege) {
                1 -> {
                    // Only privilege 1 also creates or extends an avatar and emits it through
                    // addGovernorAvatarBox.
                    val avatar = NorraRiaRoomGuardBuyInfo.copyFrom(lottery)
                    extendAvatarDuration(avatar)
                    addGovernorAvatarBox.value = avatar

                    // A UserIdEvent with the sender's uid is posted only when the broadcast's
                    // guardProductId differs from the room parameter.
                    if (roomData.roomParam.guardProductId != broadcast.guardProductId) {
                        postEvent(this, UserIdEvent(lottery.mSender.mUid))
                    }
                    governorLotteryList.add(broadcast.mLottery)
                    Collections.sort(governorLotteryList, lotteryComparator)
                }
                2 -> {
                    commanderLotteryList.add(broadcast.mLottery)
                    Collections.sort(commanderLotteryList, lotteryComparator)
                }
                3 -> {
                    captainLotteryList.add(broadcast.mLottery)
                    Collections.sort(captainLotteryList, lotteryComparator)
                }
                else -> {
                }
            }

            val level = getGuardLevel()
            showGovernorLottery.value = Pair(level, getGuardCount())
            guardLotteryTypeNum.value = Pair(level, getGuardSize(level))
        }
    }

    /**
     * Does nothing when the room has no guard buy info. An existing entry with the same uid gets
     * duration added to its endTime, and the passed guard is not added. Otherwise the guard's
     * endTime is set to the current time in seconds plus duration and the guard is appended; with
     * duration 600 at 1000 s, endTime becomes 1600.
     */
    private fun extendAvatarDuration(guard: NorraRiaRoomGuardBuyInfo.Guard) {
        val buyInfo = roomData.roomInfo?.guardBuyInfo ?: return
        val duration = buyInfo.duration
        // 已有头像时延长结束时间，否则新增头像（时间单位为秒）
        for (item in governorAvatarData.value) {
            if (item.uid == guard.uid) {
                item.endTime += duration
                return
            }
        }

        guard.endTime = System.currentTimeMillis() / 1000 + duration
        governorAvatarData.value.add(guard)
    }

    /**
     * Orders lotteries by mEndSystemTime, ascending. Equal times compare as 0, and
     * Collections.sort is stable, so ties keep their insertion order.
     */
    private object lotteryComparator : Comparator<NorraRiaGuardLottery> {
        override fun compare(lotteryInfo: NorraRiaGuardLottery, t1: NorraRiaGuardLottery): Int {
            return compareByEndTime(lotteryInfo, t1)
        }

        fun compareByEndTime(lotteryInfo: NorraRiaGuardLottery, t1: NorraRiaGuardLottery): Int {
            val t0 = lotteryInfo.mEndSystemTime
            val t11 = t1.mEndSystemTime

            if (t0 < t11) {
                return -1
            }
            return if (t0 == t11) 0 else 1
        }
    }

    companion object
}
