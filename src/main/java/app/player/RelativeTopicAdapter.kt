/*
 * Displays related-topic cards with a cover, a title and a description. createViewHolder sets the
 * cover's scale type and attaches the shared RelativeTopicClickListener once per holder.
 * onBindViewHolder fills the views, sets vertical padding from the card's position flags, and
 * stores the card in the item view's tag for the listener to read.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.EventRelationTopicCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView

class RelativeTopicAdapter(cardContext: FollowingCardFragment?):BaseCardDelegate<EventRelationTopicCard>(cardContext) {

    override fun onBindViewHolder(
        card: FollowingCard<EventRelationTopicCard>?,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        val view = holder.itemView
        val coverView = holder.findView<ScalableImageView>(R.id.cover)
        val relativeTopicCard: EventRelationTopicCard? = card?.cardInfo

        // Runs on every bind because holders are recycled. A holder last used for the first item
        // must lose its large top padding when it is rebound to a middle item.
        applyPadding(view, relativeTopicCard)

        ImageLoader.getInstance().loadImage(relativeTopicCard?.cover, coverView)
        holder.setText(R.id.title, relativeTopicCard?.title)
        holder.setText(R.id.desc, relativeTopicCard?.desc)

        // The listener casts this tag to FollowingCard, so the tag must be the card itself and not
        // its cardInfo.
        view.tag = card
    }

    private fun applyPadding(view: View?, card: EventRelationTopicCard?) {
        if (card != null && view != null) {
            // For example, isFirst true and isLast false give the large offset on top and the
            // small one at the bottom. A lone item with both flags true gets the large offset on
            // both edges.
            val top = paddingForPosition(card.isFirst)
            val bottom = paddingForPosition(card.isLast)
            view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
        }
    }

    // First and last items get the larger padding on their outer edge
    private fun paddingForPosition(first: Boolean): Int {
        val resources = context.resources
        return if (first) resources.getDimensionPixelOffset(R.dimen.topic_event_relative_topic_large)
            else resources.getDimensionPixelOffset(R.dimen.topic_event_relative_topic_small)
    }

    override fun createViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<EventRelationTopicCard>>?
    ): CardViewHolder {
        val vh = CardViewHolder.create(context, parent, R.layout.item_following_card_event_relative_topic)
        val coverView = vh.findView<ScalableImageView>(R.id.cover)
        coverView?.setScaleViewType(2)
        vh.itemView.setOnClickListener(RelativeTopicClickListener)
        return vh
    }
}
