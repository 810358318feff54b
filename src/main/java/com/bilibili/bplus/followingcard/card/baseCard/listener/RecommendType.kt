/*
 * The three recommend entry states, one for each ListenerGroup preset.
 */
package com.bilibili.bplus.followingcard.card.baseCard.listener

enum class RecommendType {
    // hide
    HIDE,

    //show
    SHOW,

    REFRESH_HIDE
}
