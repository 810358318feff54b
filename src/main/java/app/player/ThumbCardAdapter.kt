package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class ThumbCardAdapter(cardContext: FollowingCardFragment?, list: List<FollowingCard<Any>>?) : FollowingBaseAdapter(cardContext, list) {
    override fun onAttachContext(cardContext: FollowingCardFragment?) {
        // Same holders as DynamicCardAdapter. Only the value passed to initCardTypes differs.
        initCardTypes(cardContext, 9)
        putCardHolder(-10088, TopicTitleCardBinder(cardContext?.context))
        putCardHolder(-11009, CommonFooterAdapter(cardContext))
    }
}
