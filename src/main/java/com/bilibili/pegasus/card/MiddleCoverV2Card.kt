/*
 * Registers the middle cover V2 card type and inflates its layout into the shared
 * MiddleCoverV2ViewHolder. That holder also serves MiddleCoverV2NewCard with a different layout
 * and tells the two apart through viewType.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4.LayoutIds
import com.bilibili.pegasus.api.modelv2.MiddleCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class MiddleCoverV2Card : BaseCard<MiddleCoverV2ViewHolder, MiddleCoverItem>() {

    override val viewType: Int get() {
        return CardTypes2.middleCoverV2()
    }

    companion object {

        fun createViewHolder(parent: ViewGroup): MiddleCoverV2ViewHolder {
            return MiddleCoverV2ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.bili_pegasus_list_item_middle_cover_v2, parent, false))
        }
    }

}
