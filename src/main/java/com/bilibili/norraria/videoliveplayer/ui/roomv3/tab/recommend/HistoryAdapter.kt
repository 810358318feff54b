/*
 * Turns pages of watch-history items into adapter rows and puts a header before the first item of
 * each of three age groups: newer than the start of today, within the day before, and older. A
 * first page clears the list and starts over, while later pages are appended. Each item also gets
 * a dateType code of 0, 1 or 2, which HistoryItemViewHolder reads to choose how the item's time is
 * formatted.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend


import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend.RecommendPlaceholder
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend.RecommendPlaceholderAlt
import app.player.TimeUtils
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem

class HistoryAdapter : LoadMoreAdapter(
    emptyViewFactory = EmptyHistoryViewHolder.EmptyHistoryViewHolderFactory()
) {
    fun submitHistory(list: List<NorraRiaHistoryItem>, isFirstPage: Boolean, hasMore: Boolean) {
        if (isFirstPage) {
            // clearItems runs before buildItems is evaluated as the argument to setFirstPage, so
            // the containsType checks inside buildItems happen after the clear.
            clearItems()
            setFirstPage(buildItems(list), hasMore)
        } else {
            appendPage(buildItems(list), hasMore)
        }
    }

    // Groups the items under today / yesterday / earlier headers, adding each header only once
    private fun buildItems(list: List<NorraRiaHistoryItem>): List<Any> {
        val items = mutableListOf<Any>()
        var todayPlaceHolderShown = false
        var yesterdayPlaceHolderShown = false
        var earlierPlaceHolderShown = false

        // startOfToday is divided by 1000 so it can be compared with viewAt, which is in seconds.
        // For example, a today start of 172800 s gives a yesterday start of 86400 s. Because the
        // comparison is a strict >, an item at exactly 172800 falls into the yesterday group.
        val todayStartSeconds = TimeUtils.startOfToday() / 1000
        val yesterdayStartSeconds = todayStartSeconds - 86400

        for (item in list) {
            val viewAt = item.viewAt
            if (viewAt > todayStartSeconds) {
                item.dateType = 0
                if (!todayPlaceHolderShown && !containsType(RecommendPlaceholder::class.java)) {
                    items.add(RecommendPlaceholder())
                    todayPlaceHolderShown = true
                }
                items.add(item)
            } else if (viewAt > yesterdayStartSeconds) {
                item.dateType = 1
                if (!yesterdayPlaceHolderShown && !containsType(RecommendPlaceholderAlt::class.java)) {
                    items.add(RecommendPlaceholderAlt())
                    yesterdayPlaceHolderShown = true
                }
                items.add(item)
            } else {
                item.dateType = 2
                if (!earlierPlaceHolderShown && !containsType(HistoryEarlierHeader::class.java)) {
                    items.add(HistoryEarlierHeader())
                    earlierPlaceHolderShown = true
                }
                items.add(item)
            }
        }
        return items
    }
}
