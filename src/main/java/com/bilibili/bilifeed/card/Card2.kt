/*
 * Pairs a FeedItem with the holder showing it; set data before bindHolder, which records the
 * holder and binds data to it.
 */
package com.bilibili.bilifeed.card

abstract class Card2<VH : CardViewHolder<T>, T: FeedItem> {
    var holder: VH? = null
        private set
    lateinit var data: T
    abstract val viewType: Int

    open fun bindHolder(holder: VH, position: Int) {
        if (holder.itemView != null) {
            this.holder = holder
            holder.bindData(data)
        }
    }
}
