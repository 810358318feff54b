/*
 * Creates SectionHeaderHolder instances from the section header layout. Each bind is handed to the
 * holder's bindCard, which does the image loading and manages the reload hint.
 */
package app.player

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionHeaderCard
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class SectionHeaderAdapter(cardContext: FollowingCardFragment?): BaseCardDelegate<SectionHeaderCard>(cardContext) {

    override fun createViewHolder(
        parent: ViewGroup,
        parameter: List<FollowingCard<SectionHeaderCard>>?
    ): CardViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_following_event_section_header, parent, false)
        return SectionHeaderHolder(context, view)
    }

    override fun onBindViewHolder(card: FollowingCard<SectionHeaderCard>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        // If the holder is of any other type, the bind is skipped silently instead of throwing.
        val headerHolder: SectionHeaderHolder? =  holder as? SectionHeaderHolder
        headerHolder?.bindCard(card)
    }
}
