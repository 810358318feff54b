/*
 * Supplies a footer card that looks the same for every item: each holder is created from the
 * common footer layout, and binding does nothing with the card or payloads.
 */
package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class CommonFooterAdapter(cardContext: FollowingCardFragment?) : BaseCardDelegate<Any>(cardContext) {

    /**
     * Nothing is bound, so a recycled holder needs no reset between cards.
     */
    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {}

    override fun createViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<Any>>?
    ): CardViewHolder = CardViewHolder.create(context, parent, R.layout.following_card_common_footer)
}
