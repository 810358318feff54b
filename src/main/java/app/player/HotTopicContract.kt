/*
 * Contract for a hot topic screen: the view shows the topic intro and pages of cards, and supplies
 * the topic id.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic

class HotTopicContract {
  interface Presenter : PresenterBase

  interface View : FollowingView {
    /**
     * 展示hot话题简介
     */
    fun showHotTopic(topic: HotTopic?)

    /**
     * 显示卡片列表
     */
    fun showCards(isRefresh: Boolean, cards: List<FollowingCard<*>>)

    /**
     * Read inside the card request, which runs on an IO thread.
     */
    val topicId: Long
  }

}
