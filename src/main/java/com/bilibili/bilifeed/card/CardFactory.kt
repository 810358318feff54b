/*
 * Builds a card, or null, from a FeedItem, and builds holders per view type and card type.
 */
package com.bilibili.bilifeed.card

import android.view.ViewGroup

interface CardFactory {
    fun createCard(item: FeedItem, position: Int): Card2<*,*>?
    fun createViewHolder(parent: ViewGroup, viewType: Int, cardType: Int): CardViewHolder<*>
}
