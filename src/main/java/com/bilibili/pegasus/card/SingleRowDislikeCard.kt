/*
 * Declares the single-row dislike card for BasicIndexItem. It uses the CardTypes2.dislike1 view
 * type, and its companion inflates the single-row dislike layout into the shared
 * DislikeV3ViewHolder.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.DislikeV3Card.DislikeV3ViewHolder
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class SingleRowDislikeCard : BaseCard<DislikeV3ViewHolder, BasicIndexItem>() {
    /**
     * The getter runs on every access and returns whatever CardTypes2.dislike1 gives.
     */
    override val viewType: Int get() {
        return CardTypes2.dislike1()
    }

    companion object {
        /**
         * Shares DislikeV3ViewHolder with the other dislike cards. Only the layout and view type
         * differ, and attachToRoot stays false.
         */
        fun createViewHolder(parent: ViewGroup): DislikeV3ViewHolder {
            return DislikeV3ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    AppResources4.LayoutIds.bili_pegasus_single_row_dislike, parent,
                    false
                )
            )
        }
    }
}
