/*
 * Holds the data for a live-room PK battle panel as LiveData and starts its loads. Each load
 * method passes one of its LiveData holders to PkBattlePanelRepository, whose callbacks later post
 * a Result into it. The derived properties read the latest entry-info result on every access, so
 * they fall back to null or zero until loadEntryInfo has delivered data. userId is read from the
 * account once, when the view model is created, and is used for the entry and task loads.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel

import android.arch.lifecycle.MutableLiveData
import app.player.Result
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LivePkBattlePanelEntryInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleRecordInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleSeasonInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleTaskInfo
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel
import com.bilibili.lib.account.BiliAccount
import kotlin.Pair

class LivePkBattlePanelViewModel(val roomId: Long) : LiveStreamingBaseViewModel() {

    val entryInfoData = MutableLiveData<Result<LivePkBattlePanelEntryInfo>>()
    var seasonInfoData = MutableLiveData<Result<LivePkBattleSeasonInfo>>()
    /**
     * The Pair's first value is the anchor id that the record list belongs to, so observers can
     * tell which anchor's records arrived.
     */
    val recordItemsData = MutableLiveData<Result<Pair<Long, MutableList<LivePkBattleRecordInfo.RecordItem>>>>()
    var taskInfoData = MutableLiveData<Result<LivePkBattleTaskInfo>>()
    val pkStatusData = MutableLiveData<Boolean>()

    private val repository = PkBattlePanelRepository()

    /**
     * This is read only once, so an account change after construction is not seen by later loads.
     */
    private val userId: Long = BiliAccount.getInstance(BiliContext.application()).mid

    val anchorRankInfo: LivePkBattlePanelEntryInfo.AnchorRankInfo?
        get() = entryInfoData.value?.value?.anchorRankInfo

    val anchorScoreInfo: LivePkBattlePanelEntryInfo.AnchorScoreInfo?
        get() = entryInfoData.value?.value?.anchorScoreInfo

    /**
     * 今日pk进度文案
     */
    val pkProgressText: String?
        get() {
            // With 2 done out of 5 this gives "2/5". A total of 0 or missing entry info gives
            // null, so no text is shown.
            val todayDonePkNum = entryInfoData.value?.value?.todayDonePkNum ?: 0
            val todayTotalNum = entryInfoData.value?.value?.todayTotalPkNum ?: 0
            return if (todayTotalNum > 0) "$todayDonePkNum/$todayTotalNum" else null
        }

    /**
     * 是否已经完成所有次数的pk
     */
    val isAllPkDone: Boolean
        get() {
            val todayDonePkNum = entryInfoData.value?.value?.todayDonePkNum ?: 0
            val todayTotalPkNum = entryInfoData.value?.value?.todayTotalPkNum ?: 0
            // True only when the total is at least 1 and done has reached it: done 3 of total 3 is
            // true, and total 0 is always false.
            return todayTotalPkNum in 1..todayDonePkNum
        }

    fun loadEntryInfo() {
        repository.fetchEntryInfo(userId, roomId, entryInfoData)
    }

    fun loadSeasonInfo() {
        repository.fetchSeasonInfo(seasonInfoData)
    }

    fun loadRecords(anchorId: Long) {
        // A non-positive anchor id sends no request, and recordItemsData keeps its previous value.
        if (anchorId > 0) {
            // This starts at page 1 as a fresh load, so the repository first drops any records it
            // holds for this anchor.
            repository.fetchRecords(roomId, anchorId, 1, recordItemsData)
        }
    }

    fun loadTaskInfo() {
        repository.fetchTaskInfo(userId, taskInfoData)
    }
}
