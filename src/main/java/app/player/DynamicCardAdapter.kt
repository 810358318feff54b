/*
 * Card adapter that initializes card types with 10 and registers a topic title binder and a common
 * footer delegate.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class DynamicCardAdapter(cardContext: FollowingCardFragment?, list: List<FollowingCard<Any>>?) : FollowingCardAdapter2(cardContext, list) {
    override fun onAttachContext(cardContext: FollowingCardFragment?) {
        initCardTypes(cardContext, 10)
        // Throws if cardContext or its context is null.
        addDelegate(-10088, TopicTitleCardBinder(cardContext?.context!!))
        addDelegate(-11009, CommonFooterAdapter(cardContext))
    }
}
