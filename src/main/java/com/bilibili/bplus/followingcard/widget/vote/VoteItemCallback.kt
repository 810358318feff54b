/*
 * Base for item renderers of a VoteView. Subclasses draw an item in a given state, with or without
 * an animator, and build and refresh the item list layout.
 */
package com.bilibili.bplus.followingcard.widget.vote

import android.animation.ValueAnimator

abstract class VoteItemCallback(private val voteView: VoteView) {

    abstract fun updateItem(item: VoteView.VoteItem, state: ItemState, valueAnimator: ValueAnimator?)

    abstract fun getLayout(): VoteView.VoteItemList

    abstract fun updateLayout(layout: VoteView.VoteItemList)

    abstract fun refreshItems()

    fun getVoteView(): VoteView {
        return voteView
    }


}
