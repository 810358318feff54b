/*
 * Pairs the topic list view, which receives the built card list, the followed topics and a count
 * of new cards, with the presenter that loads them.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo

class TopicContract {
    interface TopicListView : FollowingView {
        fun showTopics(cards: ArrayList<FollowingCard<*>>, topics: List<TopicInfo>?, totalTopicNewCount: Int)
    }

    interface TopicPresenterContract : PresenterBase {
        fun loadTopicData()
    }
}
