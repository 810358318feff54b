/*
 * Owns the ordered card list behind a recycler adapter: positions index cards, each card supplies
 * its view type, and binding passes the holder to the card at that position.
 */
package com.bilibili.bilifeed.card

import android.view.ViewGroup

abstract class CardAdapter<T : Card2<*, *>, V : FeedItem, VH : CardViewHolder<V>> {

    val cards: MutableList<T> = mutableListOf()

    val count: Int
        get() = cards.size

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder<*>?

    open fun bindViewHolder(holder: VH, position: Int) {
        // Type arguments are not checked at runtime, so the card's types must match VH and V.
        val card = cards[position] as? Card2<VH, V>
        card?.bindHolder(holder, position)
    }

    open fun recycleHolder(holder: VH) {
        holder.onRecycled()
    }

    open fun getItemViewType(position: Int): Int {
        return cards[position].viewType
    }

    open fun addCard(card: T?) {
        if(card!=null)
            cards.add(card)
    }

    open fun setCard(position: Int, card: T?) {
        if (card != null)
            cards[position] = card
    }

    /**
     * Returns the index removed, or -1 when the card is absent.
     */
    open fun removeCard(card: T): Int {
        val pos = cards.indexOf(card)
        if (pos >= 0) {
            removeCardAt(pos)
        }
        return pos
    }

    open fun removeCardAt(position: Int) {
        if (position >= 0) {
            cards.removeAt(position)
        }
    }

    open fun clearCards() {
        cards.clear()
    }
}
