/*
 * Pairs the surrounding-feed view, which receives each card page with a first-page flag, with its
 * presenter contract.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class SurroundingPoiContract {
    interface SurroundingPoiView : FollowingView {
        fun onCardsLoaded(isFirstPage: Boolean, cards: List<FollowingCard<*>>)
    }

    interface SurroundingPoiPresenter : FollowingCardActionListener
}
