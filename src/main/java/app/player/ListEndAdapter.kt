package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.FollowingViewHolder

/**
 * End-of-list marker: the layout is static, so nothing is bound and the card is never read.
 */
class ListEndAdapter(cardContext: CardContext?): BaseCardDelegate<Any>(cardContext) {

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: FollowingViewHolder, payloads: MutableList<Any>) {
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<Any>>?
    ): FollowingViewHolder {
        return FollowingViewHolder.create(mContext,parent, R.layout.item_following_event_list_end)
    }
}
