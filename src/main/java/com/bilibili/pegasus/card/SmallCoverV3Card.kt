/*
 * Maps the SmallCoverV3 view type to SmallCoverV3ViewHolder, which does all the binding; this card
 * only supplies the type and inflates the layout.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import bili.R
import com.bilibili.pegasus.api.modelv2.SmallCoverV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * 描述: 使用新布局：bili_pegasus_list_item_small_cover_v3.xml
 */
class SmallCoverV3Card : BaseCard<SmallCoverV3ViewHolder, SmallCoverV3Item>() {
    override val viewType: Int
        get() = CardTypes2.smallCoverV3()

    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverV3ViewHolder {
            // attachToRoot is false: parent only provides layout params, and the list attaches the
            // row itself.
            return SmallCoverV3ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_small_cover_v3, parent, false))
        }
    }
}
