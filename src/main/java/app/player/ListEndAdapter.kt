/*
 * Renders an end-of-list marker from a fixed layout. Creation only inflates the layout through the
 * delegate's context, and binding is empty, so the card's data is never read.
 */
package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class ListEndAdapter(cardContext: FollowingCardFragment?): BaseCardDelegate<Any>(cardContext) {

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {
    }

    override fun createViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<Any>>?
    ): CardViewHolder {
        return CardViewHolder.create(context, parent, R.layout.item_following_event_list_end)
    }
}
