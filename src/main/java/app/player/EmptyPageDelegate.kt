/*
 * Creates a full-page empty-state item. Its height is copied once, at creation, from the view with
 * id matchParentId found under the parent's root view; binding does nothing, so a recycled holder
 * keeps that first height.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class EmptyPageDelegate(cardContext: FollowingCardFragment?, private val matchParentId: Int) : BaseCardDelegate<Any>(cardContext) {


    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<Any>>?): CardViewHolder {
        val vh = CardViewHolder.create(context, parent, R.layout.item_following_empty_page)
        val lp = vh.itemView.getLayoutParams()
        lp.height = parent.getRootView().findViewById<View>(matchParentId).getHeight()
        return vh
    }

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {
    }
}
