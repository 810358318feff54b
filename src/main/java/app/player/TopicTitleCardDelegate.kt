package app.player

import android.content.Context
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicTitleCard
import com.bilibili.bplus.followingcard.widget.recyclerView.ViewHolder

/**
 * Binds only a title. The items list is not used when the holder is created.
 */
class TopicTitleCardDelegate(context: Context?) : BaseCardDelegate<TopicTitleCard>(context) {

    override fun createViewHolder(
        parent: ViewGroup,
        items: List<FollowingCard<TopicTitleCard>>,
    ): ViewHolder {
        val holder = ViewHolder.createViewHolder(
            context,
            parent,
            R.layout.item_following_card_topic_title_new
        )
        return holder
    }

    override fun onBindViewHolder(
        item: FollowingCard<TopicTitleCard>,
        holder: ViewHolder,
        payloads: List<Any>
    ) {
        // A card without cardInfo binds nothing.
        if (item.cardInfo == null) {
            return
        }
        holder.setText(R.id.title, item.cardInfo!!.title)
    }
}
