/*
 * Declares the view and presenter pair for a location feed: the view shows a POI picture, receives
 * pages of cards and supplies a Context, and the presenter is notified of POI changes.
 */
package app.player

import android.content.Context
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.LBSPoiPic

class LbsContract {

    interface LbsView : FollowingView {
        fun showPoiPic(lbsPoiPic: LBSPoiPic)

        fun onCardsLoaded(
            isRefresh: Boolean,
            cards: List<FollowingCard<*>>
        )

        fun getHostContext(): Context
    }

    interface LbsPresenter : PresenterBase {
        fun onPoiChanged(poiInfo: com.bilibili.bplus.followingcard.api.entity.PoiInfo)
    }
}
