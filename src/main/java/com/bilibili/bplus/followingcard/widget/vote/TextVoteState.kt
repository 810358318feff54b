/*
 * Passes a new state to the first two text vote items, with no animator. The list comes from the
 * text layout's view tag, which must hold a VoteItemList.
 */
package com.bilibili.bplus.followingcard.widget.vote

class TextVoteState(private val voteView: VoteView):VoteView.VoteStateListener {

    override fun onStateChanged(state: ItemState) {
        val textList = voteView.ll_text_vote.tag as VoteView.VoteItemList
        voteView.textVoteItemCallback.updateItem(textList.items[0],state,null)
        voteView.textVoteItemCallback.updateItem(textList.items[1],state,null)
    }

}
