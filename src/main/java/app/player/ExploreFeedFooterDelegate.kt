/*
 * Shows a footer card that asks the owning fragment to refresh when its root view is tapped.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class ExploreFeedFooterDelegate(cardContext: FollowingCardFragment?) : BaseCardDelegate<Any>(cardContext) {

    override fun createViewHolder(parent: ViewGroup,
                                  list: MutableList<FollowingCard<Any>>?): CardViewHolder {
        return CardViewHolder.create(
                context,
                parent,
                R.layout.item_following_event_explore_feed_footer
        )
    }

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        // The listener is set again on every bind, replacing the previous one; when fragment is
        // null the tap does nothing.
        holder.setOnClick(R.id.root, View.OnClickListener {
            val callback = fragment
            callback?.onRefreshAction()
        })
    }
}
