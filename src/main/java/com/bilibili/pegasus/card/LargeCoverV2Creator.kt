/*
 * Supplies the view type and holder factory for one card kind. createHolder inflates the large
 * cover v2 layout and wraps the resulting view in a LargeCoverV2Holder.
 */
package com.bilibili.pegasus.card

import app.player.AppResources4
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.LargeCoverV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class LargeCoverV2Creator : BaseCard<LargeCoverV2Holder, LargeCoverV2Item>() {

    override val viewType: Int get() = CardTypes2.largeCoverV2Creator()

    companion object {
        fun createHolder(parent: ViewGroup): LargeCoverV2Holder {
            // Passing false leaves attaching the view to the list. The parent only supplies the
            // layout params.
            val view = LayoutInflater.from(parent.context).inflate(
                AppResources4.LayoutIds.bili_pegasus_list_item_large_cover_v2_new, parent, false)
            return LargeCoverV2Holder(view)
        }
    }
}
