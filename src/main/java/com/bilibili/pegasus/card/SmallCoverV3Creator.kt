/*
 * Registers the V3 small-cover card under CardTypes2.smallCoverV3Creator(), pairing
 * SmallCoverV3Item data with SmallCoverV3ViewHolder, whose view is inflated from the
 * bili_pegasus_list_item_small_cover_v3_new layout.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.SmallCoverV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class SmallCoverV3Creator : BaseCard<SmallCoverV3ViewHolder, SmallCoverV3Item>() {

    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverV3ViewHolder {
            // The parent only supplies layout params here; with attachToRoot false the inflated
            // view is returned unattached.
            val itemView = LayoutInflater.from(parent.context)
                .inflate(
                    AppResources4.LayoutIds.bili_pegasus_list_item_small_cover_v3_new,
                    parent,
                    false
                )
            return SmallCoverV3ViewHolder(itemView)
        }
    }

    override val viewType: Int get() = CardTypes2.smallCoverV3Creator()
}
