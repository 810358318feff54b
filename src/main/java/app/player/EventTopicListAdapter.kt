/*
 * Extends the card adapter for event topic lists with two footer delegates and lets callers
 * replace all its items. setCards does nothing while mediaList is null. Otherwise it resets the
 * data and appends the new list, and a null list leaves the adapter empty.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class EventTopicListAdapter(fragment: FollowingCardFragment, list: List<FollowingCard<Any>>?)
    : FollowingCardAdapter(fragment, list) {
    override fun onAttachContext(cardContext: FollowingCardFragment?) {
        super.initCardTypes(cardContext, 32)
        addDelegate(-11040,
                ExploreFeedFooterDelegate(cardContext))
        addDelegate(-11042,
                NoMoreFooterAdapter(cardContext))
    }

    fun setCards(list: List<FollowingCard<*>>?) {
        if (mediaList != null) {
            resetData()
            list?.let { appendItems(it) }
        }
    }

}
