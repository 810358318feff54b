/*
 * Binds a title card for dynamic search results that puts the topic name, shortened if long, into
 * a localized format string. Only the title text depends on the item.
 */
package app.player

import android.view.ViewGroup
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.SearchDynamicCountCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class SearchDynamicTitleDelegate(cardContext: FollowingCardFragment?): BaseCardDelegate<SearchDynamicCountCard>(cardContext) {
    override fun createViewHolder(
        parent: ViewGroup,
        list: List<FollowingCard<SearchDynamicCountCard>>?
    ): CardViewHolder {

        return CardViewHolder.create(context,
            parent,FollowingCardR.FollowingLayout.item_following_card_search_dynamic_title)
    }

    override fun onBindViewHolder(
        item: FollowingCard<SearchDynamicCountCard>?,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {

        // A null item, cardInfo or topicName all fall back to an empty name.
        var topic_name = item?.cardInfo?.topicName?:""

        // Names longer than nine characters keep their first nine plus "...". For example, a
        // 12-character name shows 9 characters and then "...", while a name of exactly 9
        // characters is shown whole.
        if(topic_name.length > 9){

            topic_name = topic_name.substring(0,9) + "..."
        }

        holder.setText(FollowingCardR.FollowingId.tv_search_dynamic_title,
            String.format(context.getString(FollowingCardR.string.following_search_dynamic_title), topic_name))
    }
}
