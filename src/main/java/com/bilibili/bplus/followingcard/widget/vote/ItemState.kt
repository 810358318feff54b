package com.bilibili.bplus.followingcard.widget.vote

/**
 * The display states a vote item can be drawn in.
 */
enum class ItemState {
    OVERDUE_HAS_VOTE,//投票已过期，当前有投票
    OVERDUE_NO_VOTE,//投票已过期，当前无投票
    HAS_VOTE,
    HAS_SELECTED_VOTE,
    NO_SELECTED_VOTE
}
