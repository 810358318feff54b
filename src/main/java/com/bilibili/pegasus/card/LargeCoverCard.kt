package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.LargeCoverV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.bili.R

/** The plain large cover card: LargeCoverCardHolder's fields, with no extra lines. */
class LargeCoverCard : BaseCard<LargeCoverCardHolder, LargeCoverV3Item>() {

    override val viewType: Int get() = CardTypes2.largeCover()

    companion object {
        fun create(parent: ViewGroup) = LargeCoverCardHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_large_cover, parent, false))
    }
}
