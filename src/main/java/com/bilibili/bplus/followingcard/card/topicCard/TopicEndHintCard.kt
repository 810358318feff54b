/*
 * Shows a fixed end-of-list hint by inflating its own layout; no HotTopic data is ever read.
 */
package com.bilibili.bplus.followingcard.card.topicCard

import android.view.ViewGroup
import app.player.BaseCardDelegate
import app.player.FollowingCardFragment
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class TopicEndHintCard(cardContext: FollowingCardFragment?) : BaseCardDelegate<HotTopic>(cardContext) {

    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<HotTopic>>?): CardViewHolder {
        return CardViewHolder.create(context, parent, R.layout.item_following_topicnew_type_end_hint)
    }

    /**
     * Binding does nothing, so every instance looks the same whatever the card holds.
     */
    override fun onBindViewHolder(card: FollowingCard<HotTopic>?, holder: CardViewHolder, payloads: MutableList<Any>) {
    }
}
