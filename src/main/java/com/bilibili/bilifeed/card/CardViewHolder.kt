/*
 * Base holder that keeps its bound FeedItem and passes Actions to one optional listener.
 */
package com.bilibili.bilifeed.card

import android.support.annotation.UiThread
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class CardViewHolder<T : FeedItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var data: T
    private var actionListener: ActionListener<Action>? = null
    private var nullAllowed: Boolean = false

    open fun bindData(data: T?): Boolean {
        // nullAllowed is private and only ever false in this class, so a null item returns false
        // and leaves data unchanged.
        if (data == null && !nullAllowed) {
            return false
        }
        this.data = data!!
        return true
    }

    open fun onRecycled() {

    }

    open fun setOnActionListener(listener: ActionListener<Action>?) {
        actionListener = listener
    }

    @UiThread
    open fun dispatchAction(action: Action) {
        // With no listener set, the action is dropped.
        actionListener?.onAction(action)
    }
}
