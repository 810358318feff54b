package com.bilibili.bplus.followingcard.widget.vote

/**
 * Vote state listener that ignores every state change it receives.
 */
class IdleState : VoteView.VoteStateListener {

    override fun onStateChanged(state: ItemState) {

    }

}
