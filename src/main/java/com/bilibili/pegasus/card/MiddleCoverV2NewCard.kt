/*
 * Registers the middle cover V2 new card type with its own layout but the same
 * MiddleCoverV2ViewHolder. The holder compares viewType with CardTypes2.middleCoverV2New() to
 * place the badge differently for ratio 27.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4.LayoutIds
import com.bilibili.pegasus.api.modelv2.MiddleCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class MiddleCoverV2NewCard : BaseCard<MiddleCoverV2ViewHolder, MiddleCoverItem>() {

    override val viewType: Int get() {
        return CardTypes2.middleCoverV2New()
    }

    companion object {

        fun createViewHolder(parent: ViewGroup): MiddleCoverV2ViewHolder {
            return MiddleCoverV2ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.bili_pegasus_list_item_middle_cover_v2_new, parent, false))
        }
    }

}
