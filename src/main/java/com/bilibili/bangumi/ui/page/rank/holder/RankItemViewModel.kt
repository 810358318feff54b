/*
 * Holds one ranked item's display fields as LiveData for the row layout and handles its click.
 * bindRankItem stores the item and posts each field, so the values reach observers later on the
 * main thread. onClick builds an analytics event from the stored item, then emits the item's URL
 * through openUrlEvent, which the holder observes.
 */
package com.bilibili.bangumi.ui.page.rank.holder

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import app.player.CountFormatter2
import app.player.InfoEyesReporter
import app.player.PgcClickEvent
import com.bilibili.bangumi.data.page.rank.RankItem
import com.bilibili.bangumi.logic.common.viewmodel.SingleLiveData
import com.bilibili.commons.StringUtils

class RankItemViewModel : ViewModel() {
    val coverUrl = MutableLiveData<String>()
    val badgeType = MutableLiveData<Int>()
    val badge = MutableLiveData<String>()
    val badgeVisible = MutableLiveData<Boolean>()
    val rankIndex = MutableLiveData<Int>()
    val rankIndexText = MutableLiveData<String>()
    val title = MutableLiveData<String>()
    val subtitle = MutableLiveData<String>()
    val pts = MutableLiveData<Int>()
    val openUrlEvent = SingleLiveData<String>()

    private var rankItem: RankItem? = null

    /**
     * Set synchronously so pts has a value before the first posted update arrives.
     */
    init {
        pts.setValue(0)
    }

    fun bindRankItem(rankItem: RankItem) {
        this.rankItem = rankItem
        val newestEp = rankItem.newestEp
        // The newest episode's cover wins when non-empty; otherwise the item's own cover is used.
        coverUrl.postValue(if (StringUtils.isEmpty(newestEp?.cover)) rankItem.cover else newestEp?.cover)
        badgeType.postValue(rankItem.badgeType)
        badge.postValue(rankItem.badge)
        badgeVisible.postValue(!StringUtils.isEmpty(rankItem.badge))
        pts.postValue(rankItem.pts)
        title.postValue(rankItem.title)
        // Movies show the formatted danmaku count, with a missing count taken as 0. Other types
        // show the newest episode's update text, or "".
        subtitle.postValue(if (rankItem.rankType == "movie") {
            CountFormatter2.formatCount(rankItem.countInfo?.danmaku ?: 0L) + ""
        } else {
            rankItem.newestEp?.updateText ?: ""
        })
        rankIndex.postValue(rankItem.rankIndex)
        rankIndexText.postValue(rankItem.rankIndex.toString())
    }

    fun onClick() {
        val rankItem = rankItem
        // With no bound item, the event still sends an empty id, "0" as position and an empty
        // title.
        val id = rankItem?.seasonId?.toString() ?: ""
        val sliding = rankItem?.rankIndex?.toString() ?: "0"
        val name = rankItem?.title ?: ""
        // Rank type becomes the module type code; a null or unlisted type gives "0".
        val type = when (rankItem?.rankType) {
            "tv" -> "5"
            "jp" -> "1"
            "movie" -> "2"
            "cn" -> "4"
            else -> "0"
        }
        InfoEyesReporter.send(PgcClickEvent("pgc_ranking", "click_works", id, sliding, title = name, moduleType = type))

        // setValue must run on the main thread; the URL may be null.
        openUrlEvent.setValue(rankItem?.url)
    }
}
