/*
 * Renders a section footer with a title and routes taps to the footer's uri. onBindViewHolder
 * stores the SectionFooterCard, not the wrapping FollowingCard, in the item view's tag. The
 * listener set once in createViewHolder reads that tag back, so a tap before any bind, or on a
 * card without a uri, does nothing.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionFooterCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.lib.router.Router

class SectionFooterAdapter(cardContext: FollowingCardFragment?): BaseCardDelegate<SectionFooterCard>(cardContext) {

    override fun createViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<SectionFooterCard>>?
    ): CardViewHolder {
        val viewHolder = CardViewHolder.create(
            context,
            parent,
            R.layout.item_following_event_section_footer
        )
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val card: SectionFooterCard? = v?.getTag() as? SectionFooterCard
                card?.let {
                    card.uri?.let { uri ->
                        if (card.needResult()) {
                            // Cards that need a result go through the global router with the
                            // delegate's fragment, a bili_only extra of 1 and request code 100.
                            // All other cards open the uri directly through CardRouter.
                            val extras = Bundle()
                            extras.putInt("bili_only",1)
                            Router.getGlobal()
                                .withFragment(fragment as Fragment?)
                                .withExtras(extras)
                                .withRequestCode(100)
                                .getInstance(uri)
                        } else {
                            CardRouter.openUriForFragment(fragment as Fragment?, uri)
                        }
                    }
                }
            }
        })

        return viewHolder
    }

    override fun onBindViewHolder(card: FollowingCard<SectionFooterCard>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        val cardInfo: SectionFooterCard? = card?.cardInfo
        holder.setText(R.id.title, cardInfo?.title)
        holder.itemView.setTag(cardInfo)
    }
}
