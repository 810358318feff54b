/*
 * Renders a divider card whose Float payload sets the divider's height. The RecyclerView seen
 * while creating holders is kept and, on each bind, used to make the item span every column when
 * the list is staggered.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.helper.StaggeredItemUtils
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class DividerWithRecyclerDelegate(cardContext: FollowingCardFragment?) :
        BaseCardDelegate<Float>(cardContext) {

    /**
     * Last RecyclerView passed as parent to createViewHolder; it stays null if holders were only
     * created under other parents, and then the full-span step is skipped.
     */
    private var recyclerView: RecyclerView? = null

    override fun createViewHolder(parent: ViewGroup,
                                  list: MutableList<FollowingCard<Float>>?): CardViewHolder {
        val holder = CardViewHolder.create(
                context,
                parent,
                R.layout.layout_following_card_divider_thick
        )
        if (parent is RecyclerView) {
            recyclerView = parent
        }
        return holder
    }

    override fun onBindViewHolder(card: FollowingCard<Float>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        val recyclerView = recyclerView
        if (null != recyclerView) {
            with(StaggeredItemUtils) { recyclerView.setFullSpanIfStaggered(holder.itemView) }
        }

        if (card != null && card.cardInfo != null) {
            val divider = holder.findView<View>(R.id.card_divider)
            val dimen = card.cardInfo!!
            // A payload of 0 becomes 10 dp converted by DensityUtils2.dpToPx; any other value is
            // truncated and used as raw pixels, so 24.7 gives 24 px, and a null card or payload
            // leaves the height unchanged.
            divider.layoutParams.height = when (dimen) {
                0F -> DensityUtils2.dpToPx(holder.itemView.context, 10f)
                else -> dimen.toInt()
            }
        }
    }

}
