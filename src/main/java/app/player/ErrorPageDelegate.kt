/*
 * Creates a full-page error item whose height is taken once, at creation, from the view with id
 * matchParentId under the parent's root view.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class ErrorPageDelegate(cardContext: FollowingCardFragment?, private val matchParentId: Int) : BaseCardDelegate<Any>(cardContext) {

    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<Any>>?): CardViewHolder {
        val vh = CardViewHolder.create(context, parent, R.layout.item_following_error_page)
        // The try-again button calls retry3 only when the delegate's fragment implements
        // ErrorRetryCallback; otherwise the tap does nothing.
        vh.setOnClick(R.id.try_again, View.OnClickListener {
            val callback = fragment
            if (callback is ErrorRetryCallback) {
                (callback as ErrorRetryCallback).retry3()
            }
        })
        val lp = vh.itemView.getLayoutParams()
        lp.height = parent.getRootView().findViewById<View>(matchParentId).getHeight()
        return vh
    }

    override fun onBindViewHolder(card: FollowingCard<Any>?, holder: CardViewHolder, payloads: MutableList<Any>) {
    }
}
