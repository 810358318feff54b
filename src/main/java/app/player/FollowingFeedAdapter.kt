package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class FollowingFeedAdapter(fragment: FollowingCardFragment?, list: List<FollowingCard<Any>>?) :
    FollowingBaseAdapter(fragment, list) {

    /**
     * Base card types are set up first, then two extra holders are registered under negative type
     * ids.
     */
    override fun onAttachContext(fragment: FollowingCardFragment?) {
        initCardTypes(fragment, 13)
        registerCardHolder(-11017, BrilliantHeaderDelegate(fragment))
        registerCardHolder(-11009, CommonFooterAdapter(fragment))
    }
}
