/*
 * Parses event topics the same way as its parent, but leaves out the gap dividers between modules.
 */
package com.bilibili.bplus.following.event.api

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class NoDividerEventTopicParser : EventTopicResponseParser() {
    override fun addDivider(cardList: ArrayList<FollowingCard<*>?>) {
        // do nothing
    }
}
