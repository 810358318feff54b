/*
 * Decides, per card type, whether a feed card is available, full-span, ad-visible or rank-visible.
 * It combines bypass checks in CardTypes2 with the FeedEngine template that FeedManager returns
 * for this item's card key. Each of the four template-based checks returns true on a bypass.
 * Otherwise it fetches the template again and needs it to be non-null and to report both
 * hasCardInfo and one style flag. The full-span check also drives trimIncompleteRow, which evens
 * out the items after the last full-span card.
 */
package com.bilibili.pegasus.card.base

import app.player.FeedEngine
import com.bilibili.bilifeed.FeedManager
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.promo.PromoCardInfo

class FeedCardItem(
        private val cardCreator: CardCreator,
        private val pageIndex: Int,
        private val promoInfo: PromoCardInfo? = null
) : CardManager(cardCreator, pageIndex) {

    fun getCardKey(): String? {
        return cardCreator.getCardKey()
    }

    /**
     * Builds a new CardActionHelper on every call, carrying the page index and the promo info,
     * which is null unless it was given at construction.
     */
    override fun createItem(): CardActionHelper {
        return CardActionHelper(pageIndex, promoInfo)
    }

    override fun isAvailable(cardType: Int): Boolean {
        if (CardTypes2.isBypassAvailable(cardType)) {
            return true
        }
        // The template is fetched on every call, keyed by the possibly null card key. A null
        // template makes both == true comparisons false, so the card counts as unavailable.
        val feedEngine: FeedEngine? = FeedManager.instance.getTemplate(getCardKey())
        return feedEngine?.hasCardInfo(cardType) == true && feedEngine?.isCardV1Style(cardType) == true
    }

    override fun isSpecialCard(cardType: Int): Boolean {
        return CardTypes2.isSpecialType(cardType)
    }

    override fun isVisibleCard(cardType: Int): Boolean {
        if (CardTypes2.isBypassVisible(cardType)) {
            return true
        }
        val feedEngine: FeedEngine? = FeedManager.instance.getTemplate(getCardKey())
        // Unlike the other checks, this one asks isCardFullSpan, and countTrailingItems treats a
        // true result as the point where counting stops.
        return feedEngine?.hasCardInfo(cardType) == true &&
                feedEngine?.isCardFullSpan(cardType) == true
    }

    fun isAdVisible(cardType: Int): Boolean {
        if (CardTypes2.isBypassAd(cardType)) {
            return true
        }
        val feedEngine: FeedEngine? = FeedManager.instance.getTemplate(getCardKey())
        // This uses the same template test as isAvailable; only the bypass set differs.
        return feedEngine?.hasCardInfo(cardType) == true && feedEngine?.isCardV1Style(cardType) == true
    }

    fun isRankVisible(cardType: Int): Boolean {
        if (CardTypes2.isBypassRank(cardType)) {
            return true
        }
        val feedEngine: FeedEngine? = FeedManager.instance.getTemplate(getCardKey())
        return feedEngine?.hasCardInfo(cardType) == true && feedEngine?.isCardV1Style(cardType) == true
    }

    fun isLoginCardType(cardType: Int): Boolean {
        return CardTypes2.isLoginType(cardType)
    }

    // Drops the last item when the trailing non-full-span items leave an odd count.
    fun trimIncompleteRow(items: MutableList<BasicIndexItem>) {
        if (items.isEmpty()) {
            return
        }
        val missingNum = countTrailingItems(items)
        // Example: [full-span, a, b, c] gives 3, which is odd, so c is removed. [a, b] with no
        // full-span card gives 2, and nothing changes.
        if (missingNum % 2 != 0) {
            items.removeAt(items.size - 1)
        }
    }

    // Counts the items after the last full-span card.
    private fun countTrailingItems(items: List<BasicIndexItem>): Int {
        var num = 0
        // Walks from the end and stops at the first item whose viewType passes isVisibleCard. If
        // no item passes, the whole list is counted, and each step repeats the template lookup.
        for (i in items.indices.reversed()) {
            if (!isVisibleCard(items[i].viewType)) {
                num++
            } else {
                break
            }
        }
        return num
    }
}
