/*
 * Routes a tap on the card at position to the navigator's link handling and a ranking
 * complete-click event, ignoring positions outside the list.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.EntranceView

class CardClickHandler(private var cards: List<CommonCard>?, private val navigator: EntranceView, private val pageName: String?) {
    var position = 0

    fun onCardClick() {

        // A null card list counts as size zero, so nothing is sent.
        if (position >= 0 && position < (cards?.size ?: 0)) {
            val link = cards?.get(position)?.link ?: ""
            navigator.reportAction(link)

            val targetId = cards?.get(position)?.itemId?.toString() ?: ""
            RankingTracker.reportCompleteClick(pageName, targetId)
        }
    }
}
