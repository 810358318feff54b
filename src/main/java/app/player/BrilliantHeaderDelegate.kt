/*
 * Supplies the view holder for a static header card: createViewHolder inflates
 * item_following_card_brilliant_header and onBindViewHolder is empty, so the header shows only
 * what its layout holds and never any card data.
 */
package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class BrilliantHeaderDelegate(cardContext: FollowingCardFragment?) : BaseCardDelegate<Any>(cardContext) {

    override fun createViewHolder(parent: ViewGroup,
                                  list: MutableList<FollowingCard<Any>>?): CardViewHolder {
        return CardViewHolder.create(context, parent,
                R.layout.item_following_card_brilliant_header)
    }

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {

    }
}
