package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.LargeCoverV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.bili.R

/** The full-width live or up card (large_cover_v2) on LargeCoverV2Holder, in the list's first style. */
class LargeCoverV2Card : BaseCard<LargeCoverV2Holder, LargeCoverV2Item>() {

    override val viewType: Int get() = CardTypes2.largeCoverV2()

    companion object {
        fun create(parent: ViewGroup) = LargeCoverV2Holder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_large_cover_v2, parent, false))
    }
}
