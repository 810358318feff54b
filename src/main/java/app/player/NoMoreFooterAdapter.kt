/*
 * Creates holders from the explore-feed no-more footer layout and binds nothing. The card's data
 * is ignored, and a recycled holder needs no reset.
 */
package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class NoMoreFooterAdapter(cardContext: FollowingCardFragment?): BaseCardDelegate<Any>(cardContext) {

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {}

    override fun createViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<Any>>?
    ): CardViewHolder {
        return CardViewHolder.create(context, parent, R.layout.item_following_event_explore_feed_no_more_footer)
    }
}
