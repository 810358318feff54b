package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.FollowingViewHolder

/**
 * Static footer card: the layout carries all its content, so binding does nothing and any card
 * payload is ignored.
 */
class NoMoreFooterAdapter(cardContext: CardContext?): BaseCardDelegate<Any>(cardContext) {

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: FollowingViewHolder, payloads: MutableList<Any>) {}

    override fun onCreateViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<Any>>?
    ): FollowingViewHolder {
        return FollowingViewHolder.create(mContext, parent, R.layout.item_following_event_explore_feed_no_more_footer)
    }
}
