/*
 * Opens a topic page through CardRouter.openTopicWithName, which every overload ends at. Callers
 * pass a card plus topic name, a TopicInfo, or a name with an activity URL. The link comes from
 * the card's topic list or from the TopicInfo, and overloads without from pass
 * TrackSource.FROM_DEFAULT.
 */
package com.bilibili.bplus.followingcard.helper

import android.content.Context
import app.player.CardRouter
import app.player.TrackSource
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo

public class TopicRouter {
    companion object {
        /**
         * open topic
         * @param card    the parent card
         * @param topic   the name of topic, use the param to match on detail page
         */
        @JvmStatic
        public fun openTopic(context: Context, card: FollowingCard<*>?, topic: String) {
            openTopic(context, card, topic, TrackSource.FROM_DEFAULT)
        }

        @JvmStatic
        fun openTopic(context: Context, card: FollowingCard<*>?, topic: String, from: String) {
            // Any null along this chain leaves topicLink null, and the topic still opens by name.
            val content = card?.display?.topicCollection()?.topicDetails
            val topicLink = content?.getTopicLink(topic)
            openTopicName(context, topic, topicLink, from)
        }

        @JvmStatic
        fun openTopicInfo(context: Context, info: TopicInfo?) {
            // A null info opens nothing.
            if (info != null) {
                openTopicName(context, info.name, info.getActivityTopicLink())
            }
        }

        @JvmStatic
        fun openTopicInfo(context: Context, info: TopicInfo?, from: String) {
            if (info != null) {
                // Makes the same call as openTopicName with from, but directly.
                CardRouter.openTopicWithName(context, info.name, info.getActivityTopicLink(), from)
            }
        }

        @JvmStatic
        fun openTopicName(context: Context, name: String?, activityUrl: String?) {
            openTopicName(context, name, activityUrl, TrackSource.FROM_DEFAULT)
        }

        @JvmStatic
        fun openTopicName(context: Context, name: String?, activityUrl: String?, from: String) {
            CardRouter.openTopicWithName(context, name, activityUrl, from)
        }
    }
}
