/*
 * Passes a new state to the first two picture vote items, with no animator. The list comes from
 * the picture layout's view tag, which must hold a VoteItemList.
 */
package com.bilibili.bplus.followingcard.widget.vote

class PicVoteState(private val voteView: VoteView): VoteView.VoteStateListener{

    override fun onStateChanged(state: ItemState) {
        val picList = voteView.ll_pic_vote.tag as VoteView.VoteItemList
        voteView.picVoteItemCallback.updateItem(picList.items[0],state,null)
        voteView.picVoteItemCallback.updateItem(picList.items[1],state,null)
    }

}
