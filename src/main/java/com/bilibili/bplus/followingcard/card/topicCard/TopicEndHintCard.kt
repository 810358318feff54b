package com.bilibili.bplus.followingcard.card.topicCard

import android.view.ViewGroup
import app.BaseCardDelegate
import app.CardContext
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic
import com.bilibili.bplus.followingcard.widget.recyclerView.FollowingViewHolder

/**
 * Static end-of-list hint. Its layout shows no card data.
 */
class TopicEndHintCard(cardContext: CardContext?) : BaseCardDelegate<HotTopic>(cardContext) {

    override fun onCreateViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<HotTopic>>?): FollowingViewHolder {
        return FollowingViewHolder.create(mContext, parent, R.layout.item_following_topicnew_type_end_hint)
    }

    /**
     * Nothing to bind, since the HotTopic payload is not shown.
     */
    override fun onBindViewHolder(card: FollowingCard<HotTopic>?, holder: FollowingViewHolder, payloads: MutableList<Any>) {
    }
}
