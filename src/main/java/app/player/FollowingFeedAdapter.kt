/*
 * Feed adapter that registers the base card types through initCardTypes with 13, then adds a
 * header delegate and a common footer delegate under their own type keys.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class FollowingFeedAdapter(fragment: FollowingCardFragment?, list: List<FollowingCard<Any>>?) :
    FollowingCardAdapter2(fragment, list) {

    override fun onAttachContext(fragment: FollowingCardFragment?) {
        initCardTypes(fragment, 13)
        addDelegate(-11017, BrilliantHeaderDelegate(fragment))
        addDelegate(-11009, CommonFooterAdapter(fragment))
    }
}
