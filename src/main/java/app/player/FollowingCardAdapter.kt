package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.card.topicCard.TopImageCardPresenter

open class FollowingCardAdapter(
    fragment: FollowingCardFragment,
    list: List<FollowingCard<Any>>?
) : FollowingBaseAdapter(fragment, list) {

    /**
     * Base card types first, then the topic-specific holders under their own negative ids.
     */
    override fun onAttachContext(fragment: FollowingCardFragment?) {
        super.initCardTypes(fragment, 31)
        registerCardHolder(-11036, TopImageCardPresenter(fragment))
        registerCardHolder(-11037, SectionHeaderAdapter(fragment))
        registerCardHolder(-11038, SectionFooterAdapter(fragment))
        registerCardHolder(-11039, RelativeTopicAdapter(fragment))
        registerCardHolder(-11024, ThickDividerDelegate(fragment))
        registerCardHolder(-11041, ListEndAdapter(fragment))
    }

    /**
     * Replaces the cards in place and notifies. A null or empty list clears them instead, and
     * nothing happens while mediaList is null.
     */
    fun updateCards(list: List<FollowingCard<*>>?) {
        val cards = mediaList
        if (cards != null) {
            if (list != null && !list.isEmpty()) {
                if (cards.size > 0) {
                    cards.clear()
                }
                cards.addAll(list)
                notifyChanged()
            } else {
                clearCards()
            }
        }
    }
}
