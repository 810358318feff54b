/*
 * Declares the small-cover card: its view type comes from CardTypes2.smallCoverV8(), and its
 * companion factory inflates the small_cover_v7_new layout into a SmallCoverViewHolder.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * 小封面
 */
class SmallCoverCard2 : BaseCard<SmallCoverViewHolder, SmallCoverItem>() {
    override val viewType: Int
        get() = CardTypes2.smallCoverV8()

    companion object CardFactory {
        fun createViewHolder(viewParent: ViewGroup): SmallCoverViewHolder {
            // Passing the parent with attachToRoot false applies the parent's layout params but
            // returns the view unattached, for the list to add itself.
            return SmallCoverViewHolder(LayoutInflater.from(viewParent.context).inflate(
                AppResources4.LayoutIds.bili_pegasus_list_item_small_cover_v7_new, viewParent, false))
        }
    }
}
