/*
 * Groups the holder factories for the three-item card. createV1, createV2 and createV2New each
 * pass a different layout to createCard, which inflates it unattached and wraps it in a
 * ThreeItemCardViewHolder. The class is abstract, so subclasses supply the view type while sharing
 * these factories.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup

import app.player.AppResources4.LayoutIds

import com.bilibili.pegasus.api.modelv2.ThreeItemCardItem
import com.bilibili.pegasus.card.base.BaseCard

abstract class ThreeItemCard : BaseCard<ThreeItemCardViewHolder, ThreeItemCardItem>() {
    companion object {
        fun createV1(parent: ViewGroup): ThreeItemCardViewHolder = createCard(
            parent,
            LayoutIds.bili_pegasus_three_item_v1
        )

        fun createV2(parent: ViewGroup): ThreeItemCardViewHolder = createCard(
            parent,
            LayoutIds.bili_pegasus_three_item_v2
        )

        fun createV2New(parent: ViewGroup): ThreeItemCardViewHolder = createCard(
            parent,
            LayoutIds.bili_pegasus_three_item_v2_new
        )

        /**
         * All three variants share this holder class, so only the layout differs between them.
         */
        fun createCard(parent: ViewGroup, layoutId: Int): ThreeItemCardViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ThreeItemCardViewHolder(root)
        }
    }
}
