package com.bilibili.pegasus.card

import android.view.ViewGroup
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

/** The hot page's end card, shown as the feed's end card. */
class HotNoMoreFeedCard : BaseCard<NoMoreFeedCard.NoMoreHolder, BasicIndexItem>() {

    override val viewType: Int get() = CardTypes2.hotNoMoreFeed()

    companion object {
        fun create(parent: ViewGroup) = NoMoreFeedCard.create(parent)
    }
}
