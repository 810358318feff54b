/*
 * Card adapter for a FollowingCardFragment. On attach it registers the base card types, then adds
 * extra delegates under their own negative type keys. updateCards replaces the contents of the
 * backing mediaList in place.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.card.topicCard.TopImageCardPresenter

open class FollowingCardAdapter(
    fragment: FollowingCardFragment,
    list: List<FollowingCard<Any>>?
) : FollowingCardAdapter2(fragment, list) {

    override fun onAttachContext(fragment: FollowingCardFragment?) {
        super.initCardTypes(fragment, 31)
        addDelegate(-11036, TopImageCardPresenter(fragment))
        addDelegate(-11037, SectionHeaderAdapter(fragment))
        addDelegate(-11038, SectionFooterAdapter(fragment))
        addDelegate(-11039, RelativeTopicAdapter(fragment))
        addDelegate(-11024, ThickDividerDelegate(fragment))
        addDelegate(-11041, ListEndAdapter(fragment))
    }

    /**
     * A non-empty list replaces the cards and triggers refreshAll, while a null or empty list
     * calls resetData. When mediaList is null, nothing happens.
     */
    fun updateCards(list: List<FollowingCard<*>>?) {
        val cards = mediaList
        if (cards != null) {
            if (list != null && !list.isEmpty()) {
                if (cards.size > 0) {
                    cards.clear()
                }
                cards.addAll(list)
                refreshAll()
            } else {
                resetData()
            }
        }
    }
}
