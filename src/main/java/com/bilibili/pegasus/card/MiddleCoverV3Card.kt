/*
 * Registers the middle cover V3 card type and inflates its layout into MiddleCoverV3ViewHolder. It
 * binds a MiddleCoverV3Item rather than the MiddleCoverItem used by the V1 and V2 cards.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4.LayoutIds
import com.bilibili.pegasus.api.modelv2.MiddleCoverV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class MiddleCoverV3Card : BaseCard<MiddleCoverV3ViewHolder, MiddleCoverV3Item>() {

    override val viewType: Int get() {
        return CardTypes2.middleCoverV3()
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): MiddleCoverV3ViewHolder {
            return MiddleCoverV3ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.bili_pegasus_list_item_middle_cover_v3, parent, false))
        }
    }

}
