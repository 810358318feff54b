/*
 * Forwards each RecyclerView.Adapter callback to a CardAdapter, so the card list decides count,
 * view types, binding and recycling.
 */
package com.bilibili.bilifeed.card

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

open class CardRecyclerAdapter<T: CardViewHolder<*>> constructor(private val mCardManager: CardAdapter<*, *, in T>): RecyclerView.Adapter<T>(){

    override fun onViewRecycled(holder: T) {
        super.onViewRecycled(holder)
        // After super, the CardAdapter runs the holder's recycle step.
        mCardManager.recycleHolder(holder)
    }

    override fun onBindViewHolder(holder: T, position: Int) {
        mCardManager.bindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        // The cast to T is unchecked, so the CardAdapter must create holders of this adapter's
        // holder type.
        return mCardManager.createViewHolder(parent, viewType) as T
    }

    override fun getItemViewType(position: Int): Int {
        return mCardManager.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return mCardManager.count
    }
}
