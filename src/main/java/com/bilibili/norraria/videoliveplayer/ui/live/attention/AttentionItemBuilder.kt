/*
 * Builds the adapter's item list for the followed rooms screen. buildAttentionItems rebuilds the
 * live part at the top, optionally headed by a filter text, and re-appends any offline items
 * already loaded. buildCloseItems adds offline pages, with a counts header on refresh and a footer
 * on the last page. Order matters because a refresh finds the old offline section by the position
 * of its AttentionCounts header.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

import app.player.R
import com.bilibili.base.BiliContext
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionClose
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig
import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttentionClose

class AttentionItemBuilder : LoadMoreAdapter() {
    /**
     * These are the offline section's item types, re-added in this order after the live part.
     */
    private val liveTypes: Array<Class<out Any>> = arrayOf(
            AttentionCounts::class.java,
            LiveAttentionClose::class.java,
            NeverLiveCount::class.java
    )

    fun buildAttentionItems(data: NorraRiaAttention, config: NorraRiaAttentionConfig.Config?) {
        val items = mutableListOf<Any>()

        val attentions = data.attentions
        // Filter text appears only for a non-default rule: an empty or null list gives
        // EmptyDescription, and otherwise FilterDescription carries the title and total count.
        if (config != null && config.id != NorraRiaAttention.DEFAULT_SORT_RULE) {
            val application = BiliContext.getApplication()
            if (attentions.isNullOrEmpty()) {
                application?.getString(R.string.live_attention_filter_empty, config.title)?.let {
                    items.add(EmptyDescription(it))
                }
            } else {
                application?.getString(R.string.live_attention_filter_desc, config.title, data.count)?.let {
                    items.add(FilterDescription(it))
                }
            }
        }

        if (!attentions.isNullOrEmpty()) {
            // attentionTestType picks the wrapper class; values other than 0, 1 or 2 add no rooms.
            when (data.attentionTestType) {
                0 -> items.addAll(attentions.map { AttentionEmptyItem(it, data.attentionTestType) })

                1 -> items.addAll(attentions.map { AttentionLiveItem(it, data.attentionTestType) })

                2 -> items.addAll(attentions.map { AttentionRecommendItem(it, data.attentionTestType) })
            }
        }

        // Keep the already loaded offline part behind the live rooms
        for (type in liveTypes) {
            items.addAll(getItemsOfType(type))
        }
        // The whole list is replaced at once, live part first, then the kept offline items.
        setItems(items)
    }

    fun buildCloseItems(data: NorraRiaAttentionClose, isRefresh: Boolean, hasMore: Boolean) {
        val list = ArrayList<Any>()
        if (isRefresh) {
            val countIndex = indexOfType(AttentionCounts::class.java)
            // removeItems gets the counts header's index and itemCount, so the old offline section
            // from the header on is cleared before the new header goes in.
            if (countIndex >= 0) {
                removeItems(countIndex, itemCount)
            }
            // The flag is true only when no items are left, meaning no live part precedes the
            // header.
            list.add(AttentionCounts(data.mCount, itemCount == 0))
        }
        val attentions = data.mAttentions
        if (!attentions.isNullOrEmpty()) {
            val offset = getItemsOfType(LiveAttentionClose::class.java).size
            // Report positions continue after rooms already shown: with 20 loaded, the new page's
            // first room gets 21.
            attentions.forEachIndexed { index, attention ->
                attention.reportPosition = index + offset + 1
            }
            list.addAll(attentions)
        }
        if (!hasMore) {
            // The NeverLiveCount footer is added only on the last page.
            list.add(NeverLiveCount(data.mNoRoomCount))
        }

        appendPage(list, hasMore)
    }
}
