package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class DynamicCardAdapter(cardContext: FollowingCardFragment?, list: List<FollowingCard<Any>>?) : FollowingBaseAdapter(cardContext, list) {
    override fun onAttachContext(cardContext: FollowingCardFragment?) {
        // Registers the topic title holder (-10088) and the footer (-11009), like ThumbCardAdapter
        // but with 10 passed to initCardTypes.
        initCardTypes(cardContext, 10)
        putCardHolder(-10088, TopicTitleCardBinder(cardContext?.context))
        putCardHolder(-11009, CommonFooterAdapter(cardContext))
    }
}
