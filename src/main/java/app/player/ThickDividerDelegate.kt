/*
 * Renders a divider whose Float payload is a height in dp. The full-span call happens once, when
 * the holder is created under a RecyclerView, rather than on each bind.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.helper.StaggeredItemUtils
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class ThickDividerDelegate(cardContext: FollowingCardFragment?) : BaseCardDelegate<Float>(cardContext) {

    override fun createViewHolder(parent: ViewGroup,
                                  list: MutableList<FollowingCard<Float>>?): CardViewHolder {
        val holder = CardViewHolder.create(
                context,
                parent,
                R.layout.layout_following_card_divider_thick
        )
        if (parent is RecyclerView) {
            with(StaggeredItemUtils) { parent.setFullSpanIfStaggered(holder.itemView) }
        }
        return holder
    }

    override fun onBindViewHolder(card: FollowingCard<Float>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        if (card != null && card.cardInfo != null) {
            val divider = holder.findView<View>(R.id.card_divider)
            val value = card.cardInfo!!
            // A payload of 0 falls back to 10 dp; any other value goes through
            // DensityUtils2.dpToPx as dp. A null card or payload leaves the layout height
            // unchanged.
            val dimen = if (value == 0f) 10f else value
            val params = divider.layoutParams
            params.height = DensityUtils2.dpToPx(holder.itemView.context, dimen)
        }
    }
}
