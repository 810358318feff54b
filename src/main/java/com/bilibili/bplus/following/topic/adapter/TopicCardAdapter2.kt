/*
 * Adapter for topic cards. On attach, it runs the base card-type setup and then registers six
 * delegates, each keyed by a fixed negative integer view type. Those delegates cover the header,
 * the topic body, the footer, the end hint, the hot-topic card and the thick divider, all bound to
 * the same fragment.
 */
package com.bilibili.bplus.following.topic.adapter

import app.player.FollowingCardAdapter2
import app.player.FollowingCardFragment
import app.player.ThickDividerDelegate
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.card.topicCard.HotTopicCardPresenter
import com.bilibili.bplus.followingcard.card.topicCard.TopicAllHeaderCard
import com.bilibili.bplus.followingcard.card.topicCard.TopicCardFactory
import com.bilibili.bplus.followingcard.card.topicCard.TopicEndHintCard
import com.bilibili.bplus.followingcard.card.topicCard.TopicFooterCard

class TopicCardAdapter2(base: FollowingCardFragment?, list: List<FollowingCard<Any?>?>?) :
    FollowingCardAdapter2(base, list) {

    public override fun onAttachContext(fragment: FollowingCardFragment?) {
        // The base setup runs first, and the topic delegates below are added after it for the same
        // fragment.
        super.initCardTypes(fragment, 28)
        addDelegate(-11023, TopicAllHeaderCard(fragment))
        addDelegate(-11020, TopicCardFactory(fragment))
        addDelegate(-11021, TopicFooterCard(fragment))
        addDelegate(-11022, TopicEndHintCard(fragment))
        // This presenter gets the same 28 that was passed to initCardTypes above.
        addDelegate(-10089, HotTopicCardPresenter(fragment, 28))
        addDelegate(-11024, ThickDividerDelegate(fragment))
    }
}
