/*
 * Wraps the live-stream API calls for the PK battle panel and posts each response into a
 * MutableLiveData the caller supplies, wrapped in a Result. The entry, season and task loads are
 * single requests whose callbacks post success or failure directly. Record loads are paged:
 * fetchRecords keeps a per-anchor list in recordItemsById, chains a request for each following
 * page, and posts the accumulated list only after the last page or on the first error.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.bilibili.okretro.ApiCallback
import app.player.Result
import com.bilibili.bilibililive.api.entity.LivePkBattlePanelEntryInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleRecordInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleSeasonInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleTaskInfo
import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import kotlin.Pair

class PkBattlePanelRepository {
    /**
     * Accumulates the record pages per anchor id. Entries are replaced on a fresh load but never
     * removed here.
     */
    private val recordItemsById: MutableMap<Long, MutableList<LivePkBattleRecordInfo.RecordItem>> = LinkedHashMap()

    fun fetchEntryInfo(userId: Long, roomId: Long, pkBattlePanelEntryInfo: MutableLiveData<Result<LivePkBattlePanelEntryInfo>>) {
        LiveStreamApi.getInstance().fetchPkBattlePanelInfo(userId, roomId, EntryInfoCallback(pkBattlePanelEntryInfo))
    }

    fun fetchSeasonInfo(pkBattleSeasonInfo: MutableLiveData<Result<LivePkBattleSeasonInfo>>) {
        LiveStreamApi.getInstance().fetchPkBattleSeasonList(SeasonInfoCallback(pkBattleSeasonInfo))
    }

    fun fetchRecords(roomId: Long, anchorId: Long, page: Int, recordItems: MutableLiveData<Result<Pair<Long, MutableList<LivePkBattleRecordInfo.RecordItem>>>>, isLoadMore: Boolean = false) {
        // Only the first call of a chain resets the list. Follow-up page calls pass isLoadMore =
        // true so they append to it.
        if (!isLoadMore) {
            recordItemsById[anchorId] = mutableListOf()
        }
        LiveStreamApi.getInstance().fetchPkBattleRecord(roomId, anchorId, page, PAGE_SIZE, object : ApiCallback<LivePkBattleRecordInfo>() {
            override fun onSuccess(info: LivePkBattleRecordInfo?) {
                // An empty or null page adds nothing, but paging still continues based on
                // totalPage.
                if (!info?.recordList.isNullOrEmpty()) {
                    recordItemsById[anchorId]?.addAll(info?.recordList.orEmpty())
                }
                // With totalPage 3, pages 1, 2 and 3 are fetched, and the post happens when 3 > 3
                // is false. A missing page count counts as 0, so it posts right away.
                if (info?.page?.totalPage ?: 0 > page) {
                    // 继续拉取下一页
                    fetchRecords(roomId, anchorId, page + 1, recordItems, true)
                } else {
                    // The map's own list is posted, not a copy.
                    recordItems.value = Result.success(Pair(anchorId, recordItemsById[anchorId] ?: mutableListOf()))
                }
            }

            override fun onError(e: Throwable?) {
                // Records from pages that already succeeded are kept. If page 2 fails, the Result
                // carries page 1's items together with the error.
                recordItems.value = Result(Pair(anchorId, recordItemsById[anchorId] ?: mutableListOf()), e)
            }
        })
    }

    // 获取pk挑战的任务完成情况
    fun fetchTaskInfo(userId: Long, pkBattleTaskInfo: MutableLiveData<Result<LivePkBattleTaskInfo>>) {
        LiveStreamApi.getInstance().fetchPkBattleTask(userId, TaskInfoCallback(pkBattleTaskInfo))
    }

    /**
     * A successful response with null info still posts Result.success(null).
     */
    class EntryInfoCallback(private val pkBattlePanelEntryInfo: MutableLiveData<Result<LivePkBattlePanelEntryInfo>>) : ApiCallback<LivePkBattlePanelEntryInfo>() {
        override fun onSuccess(info: LivePkBattlePanelEntryInfo?) {
            pkBattlePanelEntryInfo.value = Result.success(info)
        }

        override fun onError(e: Throwable?) {
            pkBattlePanelEntryInfo.value = Result.failure(e)
        }
    }

    class SeasonInfoCallback(private val pkBattleSeasonInfo: MutableLiveData<Result<LivePkBattleSeasonInfo>>) : ApiCallback<LivePkBattleSeasonInfo>() {
        override fun onSuccess(info: LivePkBattleSeasonInfo?) {
            pkBattleSeasonInfo.value = Result.success(info)
        }

        override fun onError(e: Throwable?) {
            pkBattleSeasonInfo.value = Result.failure(e)
        }
    }

    class TaskInfoCallback(private val pkBattleTaskInfo: MutableLiveData<Result<LivePkBattleTaskInfo>>) : ApiCallback<LivePkBattleTaskInfo>() {
        override fun onSuccess(info: LivePkBattleTaskInfo?) {
            pkBattleTaskInfo.value = Result.success(info)
        }

        override fun onError(e: Throwable?) {
            pkBattleTaskInfo.value = Result.failure(e)
        }
    }

    companion object {
        /**
         * Each record request asks for up to 50 items per page.
         */
        private const val PAGE_SIZE = 50
    }
}
