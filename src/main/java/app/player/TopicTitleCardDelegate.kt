/*
 * Card delegate that inflates a topic-title layout and, on bind, writes the card's title into its
 * title view. createViewHolder ignores the item list and inflates with the delegate's own context
 * instead of the parent's.
 */
package app.player

import android.content.Context
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicTitleCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class TopicTitleCardDelegate(context: Context?) : BaseCardDelegate<TopicTitleCard>(context) {

    override fun createViewHolder(
        parent: ViewGroup,
        items: MutableList<FollowingCard<TopicTitleCard>>,
    ): CardViewHolder {
        val holder = CardViewHolder.create(
            context,
            parent,
            R.layout.item_following_card_topic_title_new
        )
        return holder
    }

    override fun onBindViewHolder(
        item: FollowingCard<TopicTitleCard>,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        // Returns early when cardInfo is null, and the title view is then left unchanged.
        if (item.cardInfo == null) {
            return
        }
        holder.setText(R.id.title, item.cardInfo!!.title)
    }
}
