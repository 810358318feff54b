package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class IndexFeedDislikeV2Card : BaseCard<DislikeV3Holder, BasicIndexItem>() {
    override val viewType: Int get() {
        return CardTypes2.CardTypeIds.indexFeedDislikeV2()
    }

    companion object {
        /**
         * Shares DislikeV3Holder with the other dislike cards. Only the layout and view type
         * differ, and attachToRoot stays false.
         */
        fun createViewHolder(parent: ViewGroup): DislikeV3Holder {
            return DislikeV3Holder(
                LayoutInflater.from(parent.context).inflate(
                    AppResources4.LayoutIds.bili_app_list_item_index_feed_dislike_v2, parent,
                    false
                )
            )
        }
    }
}
