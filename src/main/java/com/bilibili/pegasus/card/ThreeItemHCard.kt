/*
 * Groups the holder factories for the three-item H card. createH1, createH2 and createH2New each
 * pass their own layout to createCard, which inflates it unattached and wraps it in a
 * ThreeItemHViewHolder. Subclasses of this abstract class only supply the view type.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup

import app.player.AppResources4.LayoutIds

import com.bilibili.pegasus.api.modelv2.ThreeItemHItem
import com.bilibili.pegasus.card.base.BaseCard

abstract class ThreeItemHCard : BaseCard<ThreeItemHViewHolder, ThreeItemHItem>() {
    companion object {
        fun createH1(parent: ViewGroup): ThreeItemHViewHolder = createCard(
            parent,
            LayoutIds.bili_card_v2_three_item_h_v1
        )

        fun createH2(parent: ViewGroup): ThreeItemHViewHolder = createCard(
            parent,
            LayoutIds.bili_card_v2_three_item_h_v2
        )

        fun createH2New(parent: ViewGroup): ThreeItemHViewHolder = createCard(
            parent,
            LayoutIds.bili_card_v2_three_item_h_v2_new
        )

        /**
         * Every H variant goes through this method, so the layouts differ but the holder class
         * stays the same.
         */
        fun createCard(parent: ViewGroup, layoutId: Int): ThreeItemHViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ThreeItemHViewHolder(root)
        }
    }
}
