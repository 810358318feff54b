/*
 * Declares the small-cover V9 card, pairing the view type from CardTypes2.smallCoverV9() with a
 * companion factory that inflates the small_cover_v9 layout; all binding happens in
 * SmallCoverV9ViewHolder.
 */
package com.bilibili.pegasus.card

import android.view.ViewGroup
import app.player.AppResources4
import app.player.inflateLayout
import com.bilibili.pegasus.api.modelv2.SmallCoverV9Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * 小封面 V9
 */
class SmallCoverV9Card : BaseCard<SmallCoverV9ViewHolder, SmallCoverV9Item>() {
    override val viewType: Int
        get() = CardTypes2.smallCoverV9()

    companion object CardFactory {
        fun createViewHolder(parent: ViewGroup): SmallCoverV9ViewHolder {
            // The layout must contain every view id that SmallCoverV9ViewHolder looks up in its
            // constructor.
            return SmallCoverV9ViewHolder(parent.inflateLayout(AppResources4.LayoutIds.bili_pegasus_list_item_small_cover_v9))
        }
    }
}
