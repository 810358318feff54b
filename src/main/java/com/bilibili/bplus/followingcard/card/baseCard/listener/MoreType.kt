/*
 * The two states of a card's "more" entry, held by ActionListeners.
 */
package com.bilibili.bplus.followingcard.card.baseCard.listener

enum class MoreType {
    // hide
    HIDE,

    //show
    SHOW
}
