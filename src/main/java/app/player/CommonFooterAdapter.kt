package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.FollowingViewHolder

/**
 * Footer whose content is all in the layout. Binding does nothing and the card is never read.
 */
class CommonFooterAdapter(cardContext: CardContext?) : BaseCardDelegate<Any>(cardContext) {

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: FollowingViewHolder, payloads: MutableList<Any>) {}

    override fun onCreateViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<Any>>?
    ): FollowingViewHolder = FollowingViewHolder.create(mContext, parent, R.layout.following_card_common_footer)
}
